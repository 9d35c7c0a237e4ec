-- Stand-in for the app server's answer to a failed login, a module of the local prosody
-- (stubs/xmpp): a bare SASL <failure/>, which Smack reports as "SASL authentication failed using
-- mechanism ...", the text ReconnectTask and XmppErrorHelper look for.
local st = require "util.stanza";
local filters = require "util.filters";
local xmlns_sasl = "urn:ietf:params:xml:ns:xmpp-sasl";

local function bare(stanza)
	if stanza.name == "failure" and stanza.attr.xmlns == xmlns_sasl then
		return st.stanza("failure", { xmlns = xmlns_sasl });
	end
	return stanza;
end

module:hook("authentication-failure", function(event)
	filters.add_filter(event.session, "stanzas/out", bare);
end);

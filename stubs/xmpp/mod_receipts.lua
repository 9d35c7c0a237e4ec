-- Stand-in for the app server's own receipts, a module of the local prosody (stubs/xmpp).
-- msgType travels as a Smack 3.x packet property. The server answers a "msg" or "qmsg" to its
-- sender with a "recv" of the same id (the row turns sent), and hands the recipient's "ack" on to
-- the sender as "acked". The "recv" leaves a quarter second later: the app writes its own
-- "sending" mark on the row just after it sends, and a receipt on the loopback could come first.
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;
local PROPS = "http://www.jivesoftware.com/xmlns/xmpp/properties";

local function get_msgtype(stanza)
	local props = stanza:get_child("properties", PROPS);
	if not props then return nil; end
	for prop in props:childtags("property") do
		if prop:get_child_text("name") == "msgType" then
			local v = prop:get_child("value");
			return v and v:get_text(), v;
		end
	end
end

local function receipt(orig, kind)
	return st.message({ from = jid_bare(orig.attr.to), type = "chat", id = orig.attr.id })
		:tag("properties", { xmlns = PROPS }):tag("property")
		:text_tag("name", "msgType"):tag("value", { type = "string" }):text(kind):up():up():up();
end

local function on_outgoing(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or stanza.attr.type == "error" then return; end
	local mt, value_el = get_msgtype(stanza);
	if mt == "msg" or mt == "qmsg" then
		local r = receipt(stanza, "recv");
		r.attr.to = origin.full_jid;
		module:add_timer(0.25, function() origin.send(r); end);
	elseif mt == "ack" and value_el then
		value_el[1] = "acked";
	end
end
module:hook("pre-message/full", on_outgoing, 10);
module:hook("pre-message/bare", on_outgoing, 10);

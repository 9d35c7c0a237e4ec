-- Stand-in for the app server's second name for its users, a module of the local prosody
-- (stubs/xmpp): the app writes some jids with the domain im.example (adding a buddy, the
-- recommendations) and all others with chat.example, the same users. A stanza a client sends to
-- im.example goes to the same user at chat.example.
local jid = require "util.jid";

local function to_chat_example(event)
	local to = event.stanza.attr.to;
	local node, host, resource = jid.split(to);
	if host == "im.example" then
		event.stanza.attr.to = jid.join(node, "chat.example", resource);
	end
end

for _, kind in ipairs({ "presence", "message", "iq" }) do
	module:hook("pre-" .. kind .. "/bare", to_chat_example, 1000);
	module:hook("pre-" .. kind .. "/full", to_chat_example, 1000);
end

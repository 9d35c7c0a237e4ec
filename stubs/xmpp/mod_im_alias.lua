-- Stand-in for the app server's second name for its users, a module of the local prosody
-- (stubs/xmpp): the app writes some jids with the domain im.example (adding a buddy, the
-- recommendations) and all others with chat.example, the same users. A stanza a client sends to
-- im.example goes to the same user at chat.example; one sent to a registered mobile number at
-- im.example goes to its user, found by the mobile in the vCard that registration gives each user.
local jid = require "util.jid";
local st = require "util.stanza";
local usermanager = require "core.usermanager";
local vcards = module:open_store("vcard");

local function user_of(node)
	if not node or usermanager.user_exists(node, module.host) then return node; end
	for user in vcards:users() do
		local card = vcards:get(user);
		local tel = card and st.deserialize(card):get_child("TEL");
		if tel and tel:get_child_text("NUMBER") == node then return user; end
	end
	return node;
end

local function to_chat_example(event)
	local to = event.stanza.attr.to;
	local node, host, resource = jid.split(to);
	if host == "im.example" then
		event.stanza.attr.to = jid.join(user_of(node), "chat.example", resource);
	end
end

for _, kind in ipairs({ "presence", "message", "iq" }) do
	module:hook("pre-" .. kind .. "/bare", to_chat_example, 1000);
	module:hook("pre-" .. kind .. "/full", to_chat_example, 1000);
end

-- Stand-in for the app server's buddies, a module of the local prosody (stubs/xmpp): a buddy is
-- both ways. When a user accepts a request (the app sends "subscribed" and nothing more), both
-- roster items become "both", each named with the other's vCard nickname, both users get the
-- roster push, and each gets the other's presence.
local rm = require "core.rostermanager";
local st = require "util.stanza";
local jid = require "util.jid";
local vcards = module:open_store("vcard");

local function nickname(user)
	local card = vcards:get(user);
	local nick = card and st.deserialize(card):get_child_text("NICKNAME");
	if nick and nick ~= "" then return nick; end
	return user;
end

local function befriend(user, other_user)
	local host = module.host;
	local roster = rm.load_roster(user, host);
	local other = jid.join(other_user, host);
	local item = roster[other] or { groups = {} };
	item.subscription = "both";
	item.ask = nil;
	item.name = item.name or nickname(other_user);
	roster[other] = item;
	if roster.pending then roster.pending[other] = nil; end
	rm.save_roster(user, host, roster, other);
	rm.roster_push(user, host, other);
end

module:hook("pre-presence/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or stanza.attr.type ~= "subscribed" then return; end
	local requester, host = jid.split(jid.bare(stanza.attr.to));
	if host ~= module.host or not requester then return; end
	local accepter = origin.username;
	-- After prosody has handled the "subscribed" itself.
	module:add_timer(0, function()
		befriend(accepter, requester);
		befriend(requester, accepter);
		local a, b = jid.join(accepter, host), jid.join(requester, host);
		module:send(st.presence({ type = "probe", from = a, to = b }));
		module:send(st.presence({ type = "probe", from = b, to = a }));
	end);
end, 1000);

-- Loaded on a school's MUC component (prosody.cfg.lua), it makes Prosody serve SmartGate as the
-- school's Openfire did:
-- * at start, the school's accounts and rooms from stubs/server/seed.json (smartgate_seed): user
--   "login_name#SubDomain" with the school's CustomPwd; persistent, members-only, non-anonymous
--   rooms "name@<this host>" named naturalName, with their members; then it creates the log (below),
--   which tells the starter (ChatCalls) that the seed is in;
-- * the member list gives the role of the members who are in the room, as Openfire does
--   (ChatUsersActivity shows them online);
-- * each message said in a room is appended to smartgate_log as a JSON line {room (its JID), body, time},
--   as Openfire logs conversations for the school server (the stand-in's getMucChatHistory).
local json = require "util.json";
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;
local now = require "util.time".now;
local usermanager = require "core.usermanager";
local muc = module:depends "muc";

local function seed()
	local file = assert(io.open(module:get_option_string("smartgate_seed")));
	local schools = json.decode(file:read("*a")).schools;
	file:close();
	for _, school in ipairs(schools) do
		local chat = school.chat;
		if type(chat) == "table" and chat.SubDomain .. "." .. chat.Domain == module.host then
			local function account(login_name)
				return login_name .. "#" .. chat.SubDomain;
			end
			for _, user in ipairs(school.users) do
				usermanager.create_user(account(user.login_name), chat.CustomPwd, chat.Domain);
			end
			for _, r in ipairs(school.rooms or {}) do
				local room_jid = r.name .. "@" .. module.host;
				local room = muc.get_room_from_jid(room_jid) or muc.create_room(room_jid);
				room:set_name(r.naturalName);
				room:set_public(true);
				room:set_persistent(true);
				room:set_members_only(true);
				room:set_whois("anyone");
				for _, member in ipairs(r.members) do
					room:set_affiliation(true, account(member) .. "@" .. chat.Domain, "member");
				end
				room:save(true);
			end
		end
	end
	assert(io.open(module:get_option_string("smartgate_log"), "a")):close();
end
module:hook_global("server-started", seed);

module:hook("iq-get/bare/http://jabber.org/protocol/muc#admin:query", function (event)
	local origin, stanza = event.origin, event.stanza;
	local item = stanza.tags[1].tags[1];
	local room = muc.get_room_from_jid(jid_bare(stanza.attr.to));
	if not (room and item and item.attr.affiliation == "member" and room:get_affiliation(stanza.attr.from)) then
		return; -- Prosody answers
	end
	local reply = st.reply(stanza):query("http://jabber.org/protocol/muc#admin");
	for member in room:each_affiliation("member") do
		local role;
		for _, occupant in room:each_occupant() do
			if occupant.bare_jid == member then
				role = occupant.role;
			end
		end
		reply:tag("item", { affiliation = "member", jid = member, role = role }):up();
	end
	origin.send(reply);
	return true;
end, 1);

module:hook("muc-broadcast-message", function (event)
	local body = event.stanza:get_child_text("body");
	if body then
		local file = assert(io.open(module:get_option_string("smartgate_log"), "a"));
		file:write(json.encode({ room = event.room.jid, body = body, time = math.floor(now() * 1000) }), "\n");
		file:close();
	end
end);

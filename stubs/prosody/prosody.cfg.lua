-- Prosody, Debian's XMPP server, standing in for the school's Openfire: the group chat that the
-- login reply's inkey[2] names (127.0.0.1:15222, domain im.example, the MUC service of school
-- 10001 at 10001.im.example). .ci/run and the tests (stubs/server/.../ChatCalls) start it when
-- nothing listens on its port: prosody -F --config <absolute path of this file>.
-- Its data (accounts, rooms, log) lives in target/prosody.
local here = debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$")
local data = here .. "/../../target/prosody"

data_path = data
pidfile = data .. "/prosody.pid"
plugin_paths = { here }
certificates = data -- none: c2s is plain
log = { info = data .. "/prosody.log" }
run_as_root = true

-- plain login without TLS, which Smack 3.2.1 can do (SASL PLAIN)
c2s_ports = { 15222 }
c2s_interfaces = { "127.0.0.1" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
modules_enabled = { "roster", "saslauth", "disco", "ping" }
modules_disabled = { "s2s" }

VirtualHost "im.example"

-- the MUC service of school 10001 (SubDomain 10001), with its seed accounts and rooms (mod_smartgate)
Component "10001.im.example" "muc"
	modules_enabled = { "smartgate" }
	smartgate_seed = here .. "/../server/seed.json"
	smartgate_log = data .. "/muc_log.jsonl"

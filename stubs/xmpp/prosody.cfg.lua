-- Stand-in for the app's XMPP server: Debian's prosody on the loopback, started by stubs/start.
-- PLAIN over plain c2s (Smack 3.2.1 has no SCRAM), no TLS, no s2s. STUB_DATA names the data folder.
local data = os.getenv("STUB_DATA") or "/tmp/kouxin-stubs"
local here = debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$") or "."

daemonize = false
run_as_root = true
pidfile = data .. "/prosody.pid"
certificates = data
data_path = data .. "/xmpp"
plugin_paths = { here }
admins = { }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { }
https_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
log = { info = data .. "/prosody.log" }
modules_enabled = {
	"roster"; "saslauth"; "disco"; "ping"; "vcard"; "offline"; "posix";
	"presence"; "message"; "iq"; "lastactivity"; "private"; "register"; "receipts"; "login_failure"; "im_alias"; "mutual_buddies";
}
modules_disabled = { "s2s"; "tls"; }

VirtualHost "chat.example"
VirtualHost "feedback.example"

-- The XMPP server the app talks to (Prosody, Debian package): users <number>@localhost, rooms <id>@conference.localhost, port 5222.
-- xmpp/prosody.sh copies this file into a temporary folder, putting that folder for @DIR@ and the listen address for @HOST@.
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
log = { info = "@DIR@/prosody.log"; error = "@DIR@/prosody.err" }
run_as_root = true
interfaces = { "@HOST@" }
c2s_ports = { 5222 }
s2s_ports = { }
-- Smack 3.2.1 logs in with SASL PLAIN over an unencrypted stream and creates accounts by in-band registration.
authentication = "internal_plain"
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
modules_enabled = { "roster"; "saslauth"; "disco"; "private"; "vcard"; "ping"; "register"; "lastactivity"; "offline"; "posix" }
modules_disabled = { "s2s"; "tls" }
VirtualHost "localhost"
Component "conference.localhost" "muc"

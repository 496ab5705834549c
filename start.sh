#!/bin/bash
# Starts the program: Prosody (xmpp/prosody.sh), then the launcher under Robolectric, which starts
# the backend replacement in-process, runs net.calbenor.Splash and saves every screen under
# target/screens/; Prosody is stopped at the end. Settings: CALBENOR_HOST (127.0.0.1),
# CALBENOR_WEB_PORT (8580); further -D options are passed on, for example
#   ./start.sh -Dcalbenor.contacts="Ann:5550001111" -Dcalbenor.steps="phone_number=5550009999;submit;ok;otp=?"
cd "$(dirname "$0")" || exit 1
export CALBENOR_HOST=${CALBENOR_HOST:-127.0.0.1}
if (exec 3<>"/dev/tcp/$CALBENOR_HOST/5222") 2>/dev/null; then
  echo "start: an XMPP server already answers on $CALBENOR_HOST:5222; using it"
else
  bash xmpp/prosody.sh start || exit 1
  trap 'bash xmpp/prosody.sh stop' EXIT
fi
mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dcalbenor.host="$CALBENOR_HOST" -Dcalbenor.web.port="${CALBENOR_WEB_PORT:-8580}" "$@"

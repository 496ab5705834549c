#!/bin/bash
# Starts and stops the XMPP server for the app (Prosody from Debian's packages) with its config,
# data, pid and logs in a temporary folder. Usage: xmpp/prosody.sh start|stop
# CALBENOR_PROSODY_DIR sets the folder (default /tmp/calbenor-prosody), CALBENOR_HOST the address it listens on (default 127.0.0.1).
DIR=${CALBENOR_PROSODY_DIR:-${TMPDIR:-/tmp}/calbenor-prosody}
HOST=${CALBENOR_HOST:-127.0.0.1}
HERE=$(cd "$(dirname "$0")" && pwd)

answers() { (exec 3<>"/dev/tcp/$HOST/5222") 2>/dev/null; }

case "$1" in
start)
  if answers; then echo "prosody: port 5222 on $HOST already answers"; exit 0; fi
  rm -rf "$DIR" && mkdir -p "$DIR/data" "$DIR/certs" || exit 1
  sed -e "s|@DIR@|$DIR|g" -e "s|@HOST@|$HOST|g" "$HERE/prosody.cfg.lua" > "$DIR/prosody.cfg.lua"
  nohup prosody --config "$DIR/prosody.cfg.lua" -F > "$DIR/console.log" 2>&1 &
  echo $! > "$DIR/run.pid"
  for i in $(seq 1 60); do
    if answers; then echo "prosody: started on $HOST:5222, folder $DIR"; exit 0; fi
    kill -0 "$(cat "$DIR/run.pid")" 2>/dev/null || break
    sleep 0.5
  done
  echo "prosody: did not start; see $DIR/console.log and $DIR/prosody.err" >&2
  cat "$DIR/console.log" "$DIR/prosody.err" >&2 2>/dev/null
  exit 1
  ;;
stop)
  if [ -f "$DIR/run.pid" ]; then
    PID=$(cat "$DIR/run.pid")
    kill "$PID" 2>/dev/null
    for i in $(seq 1 20); do kill -0 "$PID" 2>/dev/null || break; sleep 0.5; done
    kill -9 "$PID" 2>/dev/null
    rm -rf "$DIR"
    echo "prosody: stopped"
  else
    echo "prosody: not started by this script ($DIR/run.pid missing)"
  fi
  ;;
*)
  echo "usage: $0 start|stop" >&2; exit 2
  ;;
esac

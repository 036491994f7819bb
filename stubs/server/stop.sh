#!/bin/sh
# Stops the stand-in backend started by start.sh (pid in target/stub-server.pid).
cd "$(dirname "$0")/../.." || exit 1
PID_FILE=target/stub-server.pid
[ -f "$PID_FILE" ] || { echo "stub server not running"; exit 0; }
PID=$(cat "$PID_FILE")
kill "$PID" 2>/dev/null
i=0
while kill -0 "$PID" 2>/dev/null && [ $i -lt 20 ]; do
	sleep 0.5
	i=$((i + 1))
done
kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
rm -f "$PID_FILE"
echo "stub server stopped"

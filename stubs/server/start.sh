#!/bin/sh
# Starts the stand-in backend (StubServer.java) in the background, waits until it answers and
# leaves its pid in target/stub-server.pid (log: target/stub-server.log). Run from anywhere.
# Ports: STUB_HTTP_PORT (80) and STUB_HTTPS_PORT (443); extra JVM options in STUB_OPTS.
cd "$(dirname "$0")/../.." || exit 1
HTTP_PORT=${STUB_HTTP_PORT:-80}
HTTPS_PORT=${STUB_HTTPS_PORT:-443}
PID_FILE=target/stub-server.pid
mkdir -p target
if [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
	echo "stub server already running, pid $(cat "$PID_FILE")"
	exit 0
fi
[ -f stubs/stub.p12 ] || stubs/make-cert.sh || exit 1
rm -f "$PID_FILE"
nohup java -Dstub.httpPort="$HTTP_PORT" -Dstub.httpsPort="$HTTPS_PORT" -Dstub.pidFile="$PID_FILE" $STUB_OPTS \
	stubs/server/StubServer.java >target/stub-server.log 2>&1 &
JAVA_PID=$!
i=0
while [ $i -lt 60 ]; do
	if curl -s -o /dev/null --max-time 2 "http://127.0.0.1:$HTTP_PORT/index.php?option=com_m_wallpaper_community&task=get_time" \
		&& [ -f "$PID_FILE" ]; then
		echo "stub server running, pid $(cat "$PID_FILE"), http $HTTP_PORT, https $HTTPS_PORT"
		exit 0
	fi
	if ! kill -0 $JAVA_PID 2>/dev/null; then
		echo "stub server did not start:" >&2
		cat target/stub-server.log >&2
		exit 1
	fi
	sleep 0.5
	i=$((i + 1))
done
echo "stub server did not answer in 30 s" >&2
kill $JAVA_PID 2>/dev/null
exit 1

#!/usr/bin/env bash
# Starts the app under Robolectric, its host here: builds if needed, starts the service stand-in on
# loopback with the setting pointing the app at it, then runs the start example, which opens the
# launcher activity and takes commands one a line from the file given (or standard input).
# Usage: build/start.sh [commands file|-] [photos folder]
set -euo pipefail
cd "$(dirname "$0")/.."
port=${STUB_PORT:-18766}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
java stubs/server/StubServer.java "$port" > target/stub-server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
until grep -qs listening target/stub-server.log; do sleep 0.2; done
java -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -Dcreationphoto.server="http://127.0.0.1:$port" -Dstart.commands="${1:--}" -Dstart.photos="${2:-}" \
  org.junit.runner.JUnitCore com.pelvenia.color.paint.creationphoto.StartExample

#!/usr/bin/env bash
# Starts the app: the schedule service's stand-in (stubs/) on 127.0.0.1, then a Robolectric run
# of the launch (AppRun) pointed at it, which prints what the Home screen shows.
set -e
cd "$(dirname "$0")"
port=${PORT:-8765}
stubs/schedule-service/serve.sh "$port" > /dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
for i in $(seq 50); do (echo > "/dev/tcp/127.0.0.1/$port") 2> /dev/null && break; sleep 0.1; done
mvn -B -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dradiolite.api.url="http://127.0.0.1:$port/"

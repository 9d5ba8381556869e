#!/usr/bin/env bash
# Starts the app the way its host does: the server stand-in up on this machine, then, under
# Robolectric, the application and the manifest's launcher activity on a device with network
# whose Server URL setting points at the stand-in. Prints the screen the app reaches on its own.
#     bash start.sh [port]
set -euo pipefail
cd "$(dirname "$0")"
port="${1:-8765}"
mkdir -p target
python3 stubs/server/server.py "$port" > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
sleep 1
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapp.server.url="http://127.0.0.1:$port/imsg/" | { grep -v 'Robolectric\] WARN' || true; }

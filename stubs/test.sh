#!/bin/bash
# Builds the app, starts the backend stand-in and runs all tests against it.
set -e
cd "$(dirname "$0")/.."
bash stubs/backend/setup.sh target/backend
python3 stubs/backend/server.py target/backend/server.pem target/backend/server.key > target/backend/server.log 2>&1 &
BACKEND=$!
trap 'kill $BACKEND 2>/dev/null' EXIT
for i in $(seq 50); do
    grep -q listening target/backend/server.log 2>/dev/null && break
    kill -0 $BACKEND 2>/dev/null || { cat target/backend/server.log; exit 1; }
    sleep 0.2
done
mvn -B test "$@"

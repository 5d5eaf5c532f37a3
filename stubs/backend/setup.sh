#!/bin/bash
# Prepares the backend stand-in in the folder given (default target/backend): a self-signed
# certificate for every host name the app calls, a PKCS12 trust store holding it for the test
# JVM (-Djavax.net.ssl.trustStore), and a hosts file mapping every name to 127.0.0.1
# (-Djdk.net.hosts.file). Made once; delete the folder to make them again.
set -e
OUT="${1:-target/backend}"
HOSTS="timeclock.example service.example api.example api.acmetime.example timekeeper.example
worktime.example timetracker.example shiftapp.example timecard-host.example timeclock-service.example
reports.example app.example prisanix.com"
mkdir -p "$OUT"
[ -f "$OUT/truststore.p12" ] && exit 0
SAN="$(for h in $HOSTS; do printf 'DNS:%s,' "$h"; done)IP:127.0.0.1"
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=backend stand-in" \
    -addext "subjectAltName=$SAN" -keyout "$OUT/server.key" -out "$OUT/server.pem" 2>/dev/null
keytool -importcert -noprompt -alias backend -file "$OUT/server.pem" \
    -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
echo "127.0.0.1 localhost $(echo $HOSTS)" > "$OUT/hosts"

#!/usr/bin/env bash
# Starts the Twitter API stand-in (server.js) on https://127.0.0.1:443, as root. It makes its
# certificate (SAN api.twitter.com) and the app JVM's trust store in run/ at each start, and is
# given the app's consumer credentials from OAuthHandler, where they are kept, and the account of the
# seed's player Chen (token:secret), which the tests and the screen launcher sign in with.
set -eu
cd "$(dirname "$0")"
if curl -s --cacert run/server.crt --resolve api.twitter.com:443:127.0.0.1 https://api.twitter.com/ >/dev/null 2>&1; then
  exit 0
fi
rm -rf run && mkdir run
keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.twitter.com \
  -ext SAN=dns:api.twitter.com -storetype PKCS12 -keystore run/server.p12 -storepass changeit
keytool -exportcert -rfc -alias api -keystore run/server.p12 -storepass changeit -file run/server.crt
keytool -importcert -noprompt -alias api -file run/server.crt -storetype PKCS12 \
  -keystore run/truststore.p12 -storepass changeit
credential() { sed -n "s/.*$1 = \"\(.*\)\";/\1/p" ../../src/main/java/com/evnoza/staystrong/util/OAuthHandler.java; }
nohup node server.js "$(credential CONSUMER_KEY)" "$(credential CONSUMER_SECRET)" \
  chen-twitter-token:chen-twitter-token-secret >run/server.log 2>&1 &
for _ in $(seq 30); do grep -q listening run/server.log 2>/dev/null && exit 0; sleep 0.5; done
cat run/server.log; exit 1

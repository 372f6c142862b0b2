#!/bin/sh
# Makes the backend stand-in's self-signed certificate for every name in stubs/server/hosts (SAN) into target/:
# target/backend-stub.p12 (server key store, password changeit) and target/backend-truststore.p12 (for
# -Djavax.net.ssl.trustStore, readable without a password). Does nothing when both exist.
set -e
cd "$(dirname "$0")/../.."
KS=target/backend-stub.p12 TS=target/backend-truststore.p12 PW=changeit
[ -f "$KS" ] && [ -f "$TS" ] && exit 0
mkdir -p target
rm -f "$KS" "$TS" target/backend-stub.crt
SAN=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/server/hosts)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
  -ext "SAN=$SAN" -keystore "$KS" -storetype PKCS12 -storepass $PW -keypass $PW
keytool -exportcert -rfc -alias backend -keystore "$KS" -storepass $PW -file target/backend-stub.crt
keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE -importcert -noprompt \
  -alias backend -file target/backend-stub.crt -keystore "$TS" -storetype PKCS12 -storepass $PW

#!/bin/sh
# Makes the backend stand-in's self-signed certificate for every name in stubs/server/hosts (SAN) into target/:
# target/backend-stub.p12 (server key store, password changeit) and target/backend-truststore.p12 (for
# -Djavax.net.ssl.trustStore, readable without a password). Argument: the build directory (default target).
# Does nothing when both exist.
set -e
cd "$(dirname "$0")/../.."
T=${1:-target}
KS=$T/backend-stub.p12 TS=$T/backend-truststore.p12 PW=changeit
[ -f "$KS" ] && [ -f "$TS" ] && exit 0
mkdir -p "$T"
rm -f "$KS" "$TS" "$T/backend-stub.crt"
SAN=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/server/hosts)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
  -ext "SAN=$SAN" -keystore "$KS" -storetype PKCS12 -storepass $PW -keypass $PW
keytool -exportcert -rfc -alias backend -keystore "$KS" -storepass $PW -file "$T/backend-stub.crt"
keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE -importcert -noprompt \
  -alias backend -file "$T/backend-stub.crt" -keystore "$TS" -storetype PKCS12 -storepass $PW

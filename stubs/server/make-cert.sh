#!/bin/bash
# Makes the self-signed certificate of the API stand-in (stubserver.ApiServer, the replacement of the
# app's backend): OUT/stub-server.p12 (its key, for -Dstubserver.keystore) and OUT/stub-trust.p12 (the
# certificate alone, for -Djavax.net.ssl.trustStore). Every name in ./hosts is a subjectAltName.
# Usage: make-cert.sh OUT_DIR   (does nothing when both files are there already)
set -euo pipefail
out="$1"
key="$out/stub-server.p12" trust="$out/stub-trust.p12"
[ -f "$key" ] && [ -f "$trust" ] && exit 0
mkdir -p "$out"
rm -f "$key" "$trust"
san=$(grep -v '^#' "$(dirname "$0")/hosts" | awk 'NF { printf "%sdns:%s", sep, $2; sep = "," }')
keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubserver \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$key" -storepass changeit -keypass changeit
keytool -exportcert -alias stubserver -keystore "$key" -storepass changeit |
    keytool -importcert -noprompt -alias stubserver -storetype PKCS12 -keystore "$trust" -storepass changeit

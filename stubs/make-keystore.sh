#!/usr/bin/env bash
# Makes the stand-in server's key and certificate (one SAN per host in stubs/hosts) and a trust
# store holding that certificate; surefire's argLine points the JVM at both with stubs/hosts.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
[ -f "$target/standin-trust.p12" ] && exit 0
mkdir -p "$target"
san=$(awk '!/^#/ && NF > 1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stand-in" -ext "san=$san" -storetype PKCS12 \
  -keystore "$target/standin.p12" -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore "$target/standin.p12" -storepass standin \
  -file "$target/standin.cer"
keytool -importcert -noprompt -alias standin -file "$target/standin.cer" -storetype PKCS12 \
  -keystore "$target/standin-trust.p12" -storepass standin

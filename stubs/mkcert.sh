#!/bin/sh
# Makes the stand-in server's self-signed certificate, with every host of stubs/hosts as a
# subjectAltName, and a trust store holding it for the app's JVM. Usage: mkcert.sh DIR
set -e
dir=$1
[ -f "$dir/truststore.p12" ] && exit 0
san=$(awk '/^127/{printf "%sdns:%s", (n++?",":""), $2}' "$(dirname "$0")/hosts")
keytool -genkeypair -keystore "$dir/keystore.p12" -storetype PKCS12 -storepass gumibus -alias stub \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs -ext "SAN=$san"
keytool -exportcert -keystore "$dir/keystore.p12" -storepass gumibus -alias stub -file "$dir/stub.cer"
keytool -importcert -noprompt -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass gumibus \
  -alias stub -file "$dir/stub.cer"

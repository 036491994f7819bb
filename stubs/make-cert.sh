#!/bin/sh
# Remakes stubs/stub.p12: the self-signed certificate (PKCS12, password changeit, alias stub) of
# the stand-in backend stubs/server/StubServer.java, for every host name in stubs/hosts.
# The app JVM trusts it with -Djavax.net.ssl.trustStore=stubs/stub.p12 (the certificate is stored
# unencrypted, so no trustStorePassword is needed).
cd "$(dirname "$0")" || exit 1
rm -f stub.p12
keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 -keystore stub.p12 -storepass changeit -keypass changeit -dname "CN=api.example" -ext "SAN=dns:api.example,dns:www.backup-host.example,dns:service.example,dns:www.vendor.example"

#!/bin/bash
# Maven runs this at generate-sources, after copying the AAR dependencies to target/aar-files:
# unpacks each AAR's classes into target/classes, compiles the app's and the AARs' resources with
# Debian's aapt into R sources and the resource package Robolectric loads, and makes the
# certificate of the catalog and market stand-in (stubs/CatalogServer) and a trust store for it.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/aar target/classes target/generated-sources/r
res=()
packages=com.bravimex.apps.library
for aar in target/aar-files/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d target/classes; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J target/generated-sources/r -F target/resources.ap_
if [ ! -f target/stub-trust.jks ]; then
    keytool -genkeypair -keystore target/stub-server.jks -storepass changeit -alias stub -keyalg RSA \
        -dname CN=catalog.example -ext SAN=dns:catalog.example,dns:market.store.example -validity 3650
    keytool -exportcert -keystore target/stub-server.jks -storepass changeit -alias stub -file target/stub.cer
    keytool -importcert -noprompt -keystore target/stub-trust.jks -storepass changeit -alias stub -file target/stub.cer
fi

#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AAR dependencies that Maven copied to target/aar, puts
# their classes into target/classes (Maven puts no AAR on a class path), makes R and the resource
# APK with Debian's aapt, writes Robolectric's test_config.properties and makes the self-signed key
# of the stand-in plan server (stubs/).
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
rm -rf "$t/aar-unpacked" "$t/generated-sources/aapt"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/generated-sources/aapt" "$t/assets" "$t/test-classes/com/android/tools"

res=()
packages=()
for aar in $(find "$t/aar" -name '*.aar' | sort); do
    # group and artifact, from the repository layout: target/aar/<group path>/<artifact>/<version>/
    name=$(dirname "$(dirname "${aar#$t/aar/}")" | tr / .)
    dir="$t/aar-unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/aapt" \
    -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_merged_assets=$base/$t/assets
android_custom_package=me.jonas.vertretungsplan
PROPS

if [ ! -f "$t/stub-server.p12" ]; then
    keytool -genkeypair -alias plan -keyalg RSA -keysize 2048 -validity 3650 -dname CN=plan-server.example \
        -ext SAN=dns:plan-server.example,dns:plan-backend.example,dns:plan-api.example \
        -storetype PKCS12 -keystore "$t/stub-server.p12" -storepass changeit -keypass changeit
    keytool -exportcert -alias plan -keystore "$t/stub-server.p12" -storepass changeit -file "$t/stub-server.cer"
    keytool -importcert -noprompt -alias plan -file "$t/stub-server.cer" \
        -storetype PKCS12 -keystore "$t/stub-trust.p12" -storepass changeit
fi

#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and runs aapt over the app's and the libraries' resources
# (GUIDE.md §1). Called by Maven (exec-maven-plugin, generate-sources) with the project folder as $1.
set -euo pipefail
cd "$1"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
unpack() { # $1 folder of AARs, $2 classes folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aar/$(basename "$a" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*' >/dev/null
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*' >/dev/null; done
    echo "$(basename "$a")" >> $T/aar/.$(basename "$2")
  done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes
# aapt v1 does not take three aapt2 forms found in AAR resources
RES=() PKGS=()
for d in $T/aar/*/; do
  grep -qx "$(basename "$d").aar" $T/aar/.classes || continue
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="\1"/>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != androidx.cardview ] && [ -d "$d/res" ] && PKGS+=("$p")
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -J $T/generated-sources/r \
  -F $T/resources.ap_ -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}"):io.selvedex.sdk"
# androidx.cardview.R is a first-commit source file; aapt makes none (its package is left out above)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=fenralix.app
PROPS
# TLS for the stand-in server: one certificate for every host in stubs/server/hosts, and a trust store holding it
if [ ! -f $T/stub-trust.p12 ]; then
  SAN=$(awk '!/^#/ && NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/server/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$SAN" \
    -keystore $T/stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore $T/stub.p12 -storepass changeit -file $T/stub.cer
  keytool -importcert -noprompt -alias stub -file $T/stub.cer -keystore $T/stub-trust.p12 -storetype PKCS12 -storepass changeit
fi

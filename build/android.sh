#!/bin/bash
# Android steps of the Maven build (generate-sources): unpacks each AAR's classes onto the class path,
# gathers their resources, makes R with Debian's aapt for the app and every library package, packages the
# resources and tells Robolectric where they are.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res
overlays=()
packages=(com.valrato.cc.base com.meizu.flyme.indpay.process com.almefen.cece_live_plugin io.rong.imlib)
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -f "$dir/AndroidManifest.xml" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml classes.jar -d "$dir" 2>/dev/null || true
  fi
  if [ -f "$dir/classes.jar" ] && [ ! -f "$T/classes/.aar-$name" ]; then
    unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d $T/classes 2>/dev/null || [ $? = 11 ]
    touch "$T/classes/.aar-$name"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    overlays+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I $FRAMEWORK --extra-packages "$extra" -F $T/resources.ap_
root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.valrato.cc5
EOF

#!/bin/bash
# Puts each unpacked AAR's classes with the app's, as an APK carries them, and links the app's resources with those of every unpacked AAR (Debian's aapt v1), writes R.java for
# the app and each library package, the resource apk, and the config that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
res=(); pkgs=()
mkdir -p "$T/classes"
for f in "$T"/aar/*.aar; do
  d="${f%.aar}"
  [ -f "$d/classes.jar" ] || unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$T/classes"
  [ -d "$d/res" ] || continue
  # aapt v1 does not read <id name="x"/>
  [ -f "$d/res/values/values.xml" ] && sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$T/generated-sources/r" "$T/generated-test-resources/aapt/com/android/tools"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$T/resources.ap_"
cat > "$T/generated-test-resources/aapt/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.hungthinhsoft.mysmspc
P

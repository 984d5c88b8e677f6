#!/usr/bin/env bash
# Android resources and AARs for a Maven build (run by exec-maven-plugin at generate-sources).
#  in : target/aars.txt  (maven-dependency-plugin:list of the AAR dependencies, with scope and path)
#  out: target/generated-sources/aapt/**/R.java  app R + one R per library package that has res/
#       target/app.ap_                           resource APK that Robolectric loads
#       target/classes, target/test-classes      classes.jar of each compile/runtime, test AAR
#       target/test-classes/com/android/tools/test_config.properties  tells Robolectric where both are
set -euo pipefail
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
have() { command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FW" ]; }
if ! have; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "android-res: installing aapt android-framework-res unzip with apt-get" >&2
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
  fi
  have || { echo "android-res: ERROR: needs aapt, unzip and $FW; run: sudo apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
fi
T=$PWD/target; X=$T/aar; GEN=$T/generated-sources/aapt
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
res=(); pkgs=()
while read -r scope aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$d" >/dev/null 2>&1 || [ $? = 11 ]  # 11: no res/ in it
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$out"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    grep -rlZ '<id ' "$d/res" | xargs -0r sed -i 's|<id |<item type="id" |g; s|</id>|</item>|g' || true  # aapt2-only form (androidx.lifecycle 2.3+)
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done < <(awk -F: '/:aar:/ { sub(/ .*/, "", $NF); print $(NF-1), $NF }' "$T/aars.txt")
extra=(); [ ${#pkgs[@]} = 0 ] || extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
[ ! -d src/main/assets ] || extra+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FW" -J "$GEN" "${extra[@]}" -F "$T/app.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/app.ap_" > "$T/test-classes/com/android/tools/test_config.properties"

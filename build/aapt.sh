#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aar, puts their classes on the class path, and runs
# Debian's aapt over the app's and the AARs' resources: R classes and the resource apk for Robolectric.
set -euo pipefail
base=$1
t=$base/target
packages=com.soto.sdk
libres=()
for scope in main test; do
  classes=$t/classes
  [ $scope = test ] && classes=$t/test-classes
  mkdir -p "$classes"
  for aar in "$t"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$j" ] && (cd "$classes" && jar xf "$j")
    done
    [ -d "$dir/res" ] && libres+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages=$packages:$package
  done
done
mkdir -p "$t/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${libres[@]}" "${assets[@]}" \
  --extra-packages "$packages" -J "$t/generated-sources/r" -F "$t/app.ap_"
config=$t/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$config")"
{
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$t/app.ap_"
  echo "android_custom_package=com.weltenia.smarthome.youshang"
} > "$config"

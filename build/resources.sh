#!/usr/bin/env bash
# Compiles the app's res/ and every AndroidX aar's res/ with Debian's aapt into R classes
# (one per package) and a resource package that Robolectric loads; unpacks the aars' classes
# (the tests' own aars into test-classes).
# Usage: build/resources.sh <target dir> <extra R packages, colon separated>
set -euo pipefail
target=$1
extra=$2
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes/com/android/tools"
rm -rf "$gen"/*
res_args=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir=$target/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    extra=$extra:$pkg
  fi
done
# Aars that only the tests use (Robolectric's androidx.test): their classes go to test-classes.
for aar in "$target"/aar-test/*.aar; do
  [ -e "$aar" ] && [ ! -e "$target/aar/$(basename "$aar")" ] || continue
  mkdir -p "$target/test-classes"
  unzip -p "$aar" classes.jar > "$target/aar-test/classes.jar"
  unzip -q -o "$target/aar-test/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=com.ox.recorder
PROPS

#!/usr/bin/env bash
# Build step run by Maven in the initialize phase: unpacks the support-library AARs that
# dependency:copy-dependencies put in target/aars, makes R with aapt, and fetches Cordova's
# framework sources from the npm package cordova-android.
set -euo pipefail
cordova_version="$1"
target=target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/classes" -x "META-INF/*" || [ $? -eq 11 ]; fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$target/resources.ap_"
if [ ! -d "$target/cordova/framework/src" ]; then
  mkdir -p "$target/cordova"
  (cd "$target/cordova" && npm pack --silent "cordova-android@$cordova_version" >/dev/null \
    && tar xzf "cordova-android-$cordova_version.tgz" --strip-components=1 package/framework/src package/bin/templates/project/assets/www/cordova.js)
fi

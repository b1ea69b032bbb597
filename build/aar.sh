#!/usr/bin/env bash
# Build step run by the pom: unzips each AAR that Maven copied to $1/aar and $1/aar-test, links the
# app's resources with the AARs' resources through Debian's aapt into one resource APK, and writes
# R.java for the app's package and for each AAR's package, which AAR classes read at run time.
# Robolectric finds the APK and the manifest through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [[ $aar == "$target"/aar/* && -d $dir/res ]]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPERTIES

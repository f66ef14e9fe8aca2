#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) and links src/main/res with every Android library's resources (aapt2), writing R.java for the app, the SDK, the licensing
# resources and each library package into target/generated-sources/r, and target/resources.ap_ for Robolectric.
# Usage: build/resources.sh <aapt2> <framework-res.apk> [output dir, default target]
set -euo pipefail
aapt2=$1
framework=$2
t=target
out=${3:-$t}
mkdir -p "$t/res-compiled" "$out/generated-sources/r"
packages=com.sellerex.id:com.sellerex.applicencing
overlays=()
for file in "$t"/aar-files/*.aar; do
  dir="$t/aars/$(basename "$file" .aar)"
  [ -d "$dir" ] || (mkdir -p "$dir" && cd "$dir" && jar xf "$OLDPWD/$file")
done
for aar in "$t"/aars/*/; do
  name=$(basename "$aar")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  packages="$packages:$package"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    zip="$t/res-compiled/$name.zip"
    [ -f "$zip" ] || "$aapt2" compile --dir "$aar/res" -o "$zip"
    overlays+=(-R "$zip")
  fi
done
rm -f "$out/app.zip"
mkdir -p src/main/res
"$aapt2" compile --dir src/main/res -o "$out/app.zip"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
"$aapt2" link -o "$out/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
  --java "$out/generated-sources/r" --auto-add-overlay "${overlays[@]}" "$out/app.zip" "${assets[@]}" \
  --extra-packages "$packages" -0 .strings

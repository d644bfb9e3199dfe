#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the support-library AARs that Maven copied to target/aar, puts
# their classes beside the app's, and makes R and the resource apk that Robolectric loads with aapt.
set -euo pipefail
t=target; out=$t/aar-unpacked; r=$t/generated-sources/r
rm -rf "$out" "$r"; mkdir -p "$out" "$r" "$t/classes"
res=(); pkgs=()
for aar in "$t"/aar/*.aar; do
  d="$out/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$r" -F "$t/resources.ap_"

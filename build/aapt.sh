#!/bin/bash
# Joins the support-library AARs into the build and makes R with Debian's aapt (see README).
set -e
base="$1"; target="$2"
aars="$target/aars"; work="$target/aar-unpacked"
mkdir -p "$work" "$target/classes" "$target/generated-sources/r"
res_args=(-S "$base/src/main/res")
pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$work/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && unzip -q -o "$aar")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' || [ $? -eq 11 ]); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"

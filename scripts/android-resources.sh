#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go to target/classes,
# their resources are linked with the app's by Debian's aapt, which writes R for the app and each library
# (target/generated-sources/r) and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-unpacked
mkdir -p "$out" target/classes target/generated-sources/r
res_args=() packages=()
for aar in target/aar/*.aar; do
  dir="$out/$(basename "$aar" .aar)"
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d target/classes
  fi
  if [[ -d $dir/res && -n $(ls -A "$dir/res") ]]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"

#!/usr/bin/env bash
# Build step called by pom.xml: puts the classes of the AARs that Maven copied into target/aars on the
# class paths (main AARs: target/classes, test AARs: target/test-classes) and makes R with Debian's aapt
# over the app's res and every main AAR's res, one R per library package.
set -euo pipefail
cd "$1"
base=$(dirname "$PWD")
res=() packages=()
for kind in main test; do
  [ "$kind" = main ] && into=classes || into=test-classes
  mkdir -p "$into"
  for aar in aars/$kind/*.aar; do
    dir=aars/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$into"
    done
    if [ "$kind" = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_

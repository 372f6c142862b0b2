#!/bin/bash
# Run by mvn (generate-sources, cwd = project dir) after dependency:copy-dependencies put the AARs in target/aar/.
# Argument: the build directory (default target). Unzips each AAR, adds its classes.jar (+ libs/*.jar) to target/classes, then compiles src/main/res plus
# every AAR's res/ into one resource table (target/resources.ap_) and writes R.java for the app and each AAR package.
set -euo pipefail
T=${1:-target}; GEN=$T/generated-sources/r; mkdir -p "$GEN" $T/classes
res=(); pkgs=()
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  -J "$GEN" --extra-packages "com.dradatro.app:$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_

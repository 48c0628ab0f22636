#!/bin/bash
# Unpacks each AAR's classes into target/classes and links the app's resources with every AAR's
# resources through Debian's aapt, writing R.java files and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/.."
T=target; X=$T/aar-x
mkdir -p $T/classes $T/generated-sources/r $X
res=(); pkgs=()
for aar in $T/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_ 2>&1 \
  | { grep -v "nothing matches overlay file" || true; }; exit "${PIPESTATUS[0]}"

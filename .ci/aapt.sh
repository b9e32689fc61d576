#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build dir>/aar (their classes go to <build dir>/classes)
# and makes R with Debian's aapt from src/main/res, the AARs' res and the manifest.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}; A=$T/aar
mkdir -p "$T/classes" "$T/generated-sources/r"
res=(); pkgs=()
for aar in "$A"/*.aar; do
  [ -e "$aar" ] || continue
  d=$(cd "$(dirname "$aar")" && pwd)/$(basename "$aar" .aar)
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$d.aar")
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$d/classes.jar")
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/classes/META-INF"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  ${extra:+--extra-packages $extra}

#!/usr/bin/env bash
# usage: tools/aapt-gen.sh <target-dir> <app-package> <extra-packages, ':' or ',' separated>
# Unzips the AARs (classes onto target/aar-classes), then makes R.java for every package and the
# resources.ap_ that Robolectric reads, with Debian's aapt against framework-res.apk.
set -euo pipefail
target=$1; app_pkg=$2; extra=${3:-}
aars="$target/aars"; gen="$target/generated-sources/r"
fwres=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fwres" ] || { echo "$fwres missing: apt-get install -y android-framework-res" >&2; exit 1; }
unz() { if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (mkdir -p "$2" && cd "$2" && jar xf "$1"); fi; }
classes="$target/aar-classes"
rm -rf "$aars" "$classes"; mkdir -p "$aars" "$classes"
for f in "$target"/aar-files/*.aar; do
  [ -f "$f" ] || continue
  d="$aars/$(basename "$f" .aar)"
  unz "$(readlink -f "$f")" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unz "$(readlink -f "$j")" "$classes"; done
done
# kotlinc finds top-level functions of Kotlin AARs through META-INF/*.kotlin_module: keep those
[ -d "$classes/META-INF" ] && find "$classes/META-INF" -type f ! -name '*.kotlin_module' ! -path '*/services/*' -delete
# aapt v1 refuses framework attributes re-declared with a format (constraintlayout 2.0.4)
grep -l -E '<attr (format="[^"]*" )?name="android:[^"]*"( format="[^"]*")?' "$aars"/*/res/values*/*.xml 2>/dev/null \
  | xargs -r sed -i -E 's/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="\1"/g; s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="\1"/g'
res_args=(-S src/main/res); pkgs=()
[ -d stubs/res ] && res_args+=(-S stubs/res)
[ -n "$extra" ] && IFS=':,' read -r -a pkgs <<< "$extra"
for d in "$aars"/*/; do
  d=${d%/}; m="$d/AndroidManifest.xml"; [ -f "$m" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1); [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
extra_list=$(printf '%s\n' "${pkgs[@]}" | grep -v -x "$app_pkg" | sort -u | paste -sd:)
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$fwres" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra_list"

#!/usr/bin/env bash
# Puts the support library AARs' classes on the class path (target/classes) and writes the R classes
# and the resource package that Robolectric loads, with Debian's aapt.
# Usage: aar.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/robolectric"

# AARs that npm packages carry (React Native up to 0.70 ships its AAR under android/):
# build/npm-aars.txt has one "package@version path-of-the-aar-in-the-package" a line.
while read -r spec inner; do
  [ -n "$spec" ] || continue
  aarfile="$target/aar-lib/npm.$(basename "$inner")"
  if [ ! -f "$aarfile" ]; then
    mkdir -p "$target/aar-lib" "$target/npm"
    tgz=$(cd "$target/npm" && npm pack --silent "$spec" | tail -n 1)
    tar -xzf "$target/npm/$tgz" -C "$target/npm" "package/$inner"
    cp "$target/npm/package/$inner" "$aarfile"
  fi
done < "$root/build/npm-aars.txt"

res=(-S "$root/src/main/res")
packages=()
for file in "$target"/aar-lib/*.aar; do
  aar="$target/aar/$(basename "$file" .aar)"
  stamp="$aar/.unpacked"
  if [ ! -e "$stamp" ]; then
    mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" && unzip -qo "$jar" -d "$target/aar-classes"
    done
    touch "$stamp"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
  fi
  if [ -f "$aar/R.txt" ] && [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
# gaps.py reads target/classpath.txt: the AARs' classes go on it apart from the project's own.
if [ -f "$target/classpath.txt" ] && ! grep -q aar-classes "$target/classpath.txt"; then
  printf ':%s' "$target/aar-classes" >> "$target/classpath.txt"
fi

# The R packages that the code imports besides the app's own.
while read -r p; do
  [ -n "$p" ] && packages+=("$p")
done < "$root/build/r-packages.txt"
extra=$(IFS=:; echo "${packages[*]}")

# The app's assets (src/main/assets) go into the resource package Robolectric loads.
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/robolectric/resources.ap_"
# A <permission> the manifest declares makes aapt write a Manifest class too; the app's own stands in src/main/java.
rm -f "$target/generated-sources/r/com/dianping/dppos/Manifest.java"

mkdir -p "$target/robolectric/com/android/tools"
cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/robolectric/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
PROPS

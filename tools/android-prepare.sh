#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): puts the classes of the androidx AARs on the
# class paths, and compiles the app's and the AARs' resources with Debian's aapt into the .ap_ that
# Robolectric loads, with the R classes the libraries read at run time.
# Usage: tools/android-prepare.sh <target dir>
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aars/unpacked
rm -rf "$work" && mkdir -p "$work" "$target/classes" "$target/test-classes"

# classes.jar and libs/*.jar of each AAR go to target/classes (main) or target/test-classes.
unpack() { # <aar> <classes dir>
  local dir=$work/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done
find "$target/classes" "$target/test-classes" -name module-info.class -delete

# aapt v1 reads neither <id name="x"/> nor android:lStar, both found in newer AARs.
res=() packages=()
for aar in "$target"/aars/main/*.aar; do
  dir=$work/$(basename "$aar" .aar)
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar" *\/>/d' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# aapt v1 refuses manifest values newer than API 29; Robolectric gets this copy without them.
mkdir -p "$target/aapt"
sed -E -e 's/ *android:foregroundServiceType="[^"]*"//' -e 's/ *android:dataExtractionRules="[^"]*"//' \
  "$root/src/main/AndroidManifest.xml" > "$target/aapt/AndroidManifest.xml"

out=$target/generated-sources/aapt
rm -rf "$out" && mkdir -p "$out"
aapt package -f -m --auto-add-overlay -M "$target/aapt/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out" -F "$target/simple-pedometer.ap_"
# The app's R.java is kept in the sources; public.xml keeps its ids.
rm -f "$out/com/example/simplepedometer/R.java"

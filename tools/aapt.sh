#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AARs that Maven copied to
# target/aars and target/test-aars, puts their classes on the class path, rewrites their
# resources so that Debian's aapt (v1, API 29) reads them, and generates R and the resource
# package that Robolectric loads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar" "$t/generated-sources/r"
res_args=() packages=()

unpack() { # aar, classes dir
  local aar=$1 out=$t/aar/$(basename "$1" .aar)
  if [ ! -d "$out" ]; then
    mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
    for j in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$j" ] && { unzip -q -o "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    if [ -d "$out/res" ]; then
      find "$out/res" -maxdepth 1 -type d -regex '.*-v\([3-9][0-9]\|[1-9][0-9][0-9]\)' -exec rm -rf {} +
      find "$out/res" -path '*/values*/*.xml' -exec perl -0pi -e '
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
        s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g;
        s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;' {} +
      local ids; ids=$(grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$out/res" | sort -u | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|' || true)
      mkdir -p "$out/res/values" && printf '<resources>\n%s\n</resources>\n' "$ids" > "$out/res/values/aapt_ids.xml"
    fi
  fi
  if [ -d "$out/res" ] && [ "$2" = "$t/classes" ]; then
    res_args+=(-S "$out/res")
    packages+=("$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
}

for a in "$t"/aars/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" "$t/test-classes"; done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$t/resources.ap_" | { grep -v "^nothing matches overlay file" || true; }
# androidx.cardview.R is the project's own source
rm -rf "$t/generated-sources/r/androidx/cardview"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.velvavex
PROPS

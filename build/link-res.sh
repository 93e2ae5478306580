#!/bin/bash
# Links src/main/res with the res of every AAR using Debian's aapt (v1) and unpacks the AARs' classes.
# Run by Maven (exec-maven-plugin, generate-sources) from the project root: link-res.sh MAIN_AAR_DIR TEST_AAR_DIR
# Makes: target/generated-sources/r (R classes), target/campcz.ap_ (resources for Robolectric),
# AAR classes in target/classes (test AARs in target/test-classes), test_config.properties for Robolectric.
set -euo pipefail
main_aars=$1 test_aars=$2
work=target/aar/unpacked gen=target/generated-sources/r ap=target/campcz.ap_
rm -rf "$work" "$gen" && mkdir -p "$work/ids/values" "$gen" target/classes target/test-classes/com/android/tools

unpack() { # AAR, classes dir: unpack the AAR into $work/NAME and its jars into the classes dir
  local d=$work/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}

dirs=(src/main/res) pkgs=()
for aar in "$main_aars"/*.aar; do
  unpack "$aar" target/classes
  d=$work/$(basename "$aar" .aar)
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  [ -d "$d/res" ] || continue
  # aapt v1 rewrites that keep the meaning: <id name> as <item type="id">; no format on a framework attribute
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' \
    -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
  dirs+=("$d/res")
done
for aar in "$test_aars"/*.aar; do unpack "$aar" target/test-classes; done

# Declare every id once, so a layout may name @id/x before any @+id/x declares it
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' --include='*.xml' "${dirs[@]}" | sed -E 's#@\+?id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$work/ids/values/ids.xml"

args=(); for r in "${dirs[@]}" "$work/ids"; do args+=(-S "$r"); done
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${args[@]}" \
  -J "$gen" -F "$ap" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

echo "android_resource_apk=$(realpath "$ap")" > target/test-classes/com/android/tools/test_config.properties

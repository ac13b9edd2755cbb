#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and runs Debian's aapt
# for R (app and libraries, constant ids) and target/resources.apk, which Robolectric reads.
set -euo pipefail
base=$1; target=$base/target
rm -rf "$target/aar"; mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
pkgs=(); res=()
for f in "$target"/aars/*.aar; do
  name=$(basename "$f" .aar); dir=$target/aar/$name; dest=$target/classes
  case $name in monitor-*|espresso-*) dest=$target/test-classes ;; esac
  unzip -qo "$f" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  if [ "$dest" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 rejects some aapt2-era XML: three textual fixes on the unpacked copy
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*"[[:space:]]+(name="android:)/<attr \1/g' \
      -e 's/"@id\//"@+id\//g' {} +
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    res+=(-S "$dir/res")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.apk" -S "$base/src/main/res" "${res[@]}"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=alrono.quickdial
CONF

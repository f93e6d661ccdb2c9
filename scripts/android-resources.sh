#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven copied under TARGET/aar, puts their
# classes into TARGET/classes, and links the app's resources with theirs through Debian's aapt:
# R.java for the app and for each library that reads its own R, and TARGET/resources.ap_, which
# Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
target=${1:-target}
classes=$target/aar-classes
rm -rf "$target/aar-unpacked" "$classes"
mkdir -p "$classes" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$target"/aar/*/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-unpacked/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
  done
  # support-compat and coordinatorlayout 28 redefine androidx core attributes.
  case $name in support-compat-28*|coordinatorlayout-28*) continue ;; esac
  if [ -d "$dir/res" ]; then
    # aapt 1 does not know the <id name=".."/> tag of newer AARs.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$classes/META-INF"
cp -r "$classes/." "$target/classes/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$target/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=kr.co.velvinix.truestepsigong
PROPS

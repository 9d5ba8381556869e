#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/aars, puts their classes on the class path, and links the app's resources with theirs
# through Debian's aapt into the resource APK and the library R classes that Robolectric reads.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/android"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/android/empty" "$T/android/gen" "$T/classes" "$T/test-classes/com/android/tools"

# The framework's attr/lStar (API 31), which API 29's framework-res lacks: see stubs/android-lstar.
aapt package -f -x -M stubs/android-lstar/AndroidManifest.xml -S stubs/android-lstar/res -I "$FW" -F "$T/android/lstar.apk"

resdirs=()
packages=()
for aar in "$T"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  out="$T/classes"
  [ "$scope" = test ] && out="$T/test-classes"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/MANIFEST.MF'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'; done
  [ "$scope" = test ] && continue
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$dir/res" ]; then
    # What aapt v1 cannot read: <id name="x"/>, and a format on an android: attr in a styleable.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    # Ids used as @id/x before the @+id/x that defines them.
    mkdir -p "$dir/res/values"
    { echo '<resources>'
      awk '$2 == "id" { printf "  <item type=\"id\" name=\"%s\"/>\n", $3 }' "$dir/R.txt" 2>/dev/null || true
      echo '</resources>'; } > "$dir/res/values/zz_aar_ids.xml"
    resdirs+=(-S "$dir/res")
  fi
done

# The app's resources, with the ids that the committed R.java names pinned to its numbers.
cp -r src/main/res "$T/android/app-res"
python3 build/pin-ids.py src/main/java/com/albelor/isapdriver/R.java "$T/android/app-res"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -I "$T/android/lstar.apk" \
  -S "$T/android/app-res" "${resdirs[@]}" -S "$T/android/empty" \
  -J "$T/android/gen" --extra-packages "$extra" -F "$T/android/resources.ap_" 2>&1 | { grep -v "^ResourceType W" || true; }
# The app keeps its committed R.java; the libraries' R classes are compiled from here.
rm -f "$T/android/gen/com/albelor/isapdriver/R.java"
cp -r "$T/android/gen/." "$T/generated-sources/r/"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/android/resources.ap_
android_custom_package=com.albelor.isapdriver
PROPS

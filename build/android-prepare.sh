#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class paths, res for aapt), runs Debian's aapt to
# make R.java and the resources package, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1; target=$2; framework=$3
mkdir -p "$target/aar" "$target/aar-classes" "$target/test-aar-classes" "$target/classes" \
  "$target/generated-sources/r" "$target/test-classes/com/android/tools"
packages=(); resdirs=()
for aar in "$target"/aar-dl/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar/$name"
  case "$name" in androidx.test.*) out="$target/test-aar-classes" ;; *) out="$target/aar-classes" ;; esac
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*' > /dev/null
    done
  fi
  [ "$out" = "$target/test-aar-classes" ] && continue
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
cp -r "$target/aar-classes/." "$target/classes/"
echo "$(tr ':' '\n' < "$target/jar-cp.txt" | grep -v '\.aar$' | paste -sd:):$target/aar-classes" > "$target/cp.txt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${resdirs[@]}" --extra-packages "$extra" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.weldanex.link
PROPS

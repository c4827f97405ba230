#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: the unpacked AARs' classes go into target/classes,
# their res and the app's are linked by Debian's aapt, which writes R.java and the resource package
# that Robolectric reads (named in com/android/tools/test_config.properties).
# Usage: android.sh <target dir> <channel>
set -euo pipefail
target=$1
channel=${2:-}
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
stamp=$target/android.stamp
for f in "$target"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
done
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"

newer=$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$base/src/main/assets" "$aars" -newer "$stamp" -print -quit 2>/dev/null || echo x)
if [ -f "$stamp" ] && [ -z "$newer" ] && grep -qx "channel=$channel" "$stamp"; then exit 0; fi

# The AARs' classes, kotlin_module files kept.
for a in "$aars"/*/; do
  for j in "$a"classes.jar "$a"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"
  done
done

# aapt 10 reads no aapt2-only forms: rewrite them in a copy of each AAR's res.
res_args=() packages=()
rm -rf "$target/aar-res"; mkdir -p "$target/aar-res"
for a in "$aars"/*/; do
  name=$(basename "$a")
  if [ -d "$a/res" ] && [ -n "$(ls -A "$a/res")" ]; then
    cp -r "$a/res" "$target/aar-res/$name"
    find "$target/aar-res/$name" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
    find "$target/aar-res/$name" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    res_args+=(-S "$target/aar-res/$name")
  fi
  if [ -s "$a/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)")
  fi
done

sed "s#\${channel}#$channel#" "$base/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$target/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
echo "android_resource_apk=$target/resources.ap_" > "$target/generated-test-resources/com/android/tools/test_config.properties"
echo "channel=$channel" > "$stamp"

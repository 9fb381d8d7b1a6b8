#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (their classes onto the class path, their res into aapt),
# makes R with Debian's aapt1 and writes the Robolectric test config.
# Run by exec-maven-plugin at generate-sources: tools/prepare.sh <basedir> <local maven repo>
set -euo pipefail
base=$1
repo=$2
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/aars" "$target/generated-sources/r"

res_args=(-S "$base/src/main/res")
extra=()
# deps.txt lines: group:artifact:type:version:scope:/abs/path (maybe followed by " -- module ...")
while read -r line; do
  line=${line%% -- *}
  IFS=: read -r group artifact type version scope path <<<"$line"
  [ "$type" = aar ] || continue
  dir=$target/aars/$group.$artifact
  dest=$target/classes
  [ "$scope" = test ] && dest=$target/test-classes
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$path" -d "$dir"
    if [ -d "$dir/res" ]; then python3 "$base/tools/fix_aar_res.py" "$dir/res"; fi
    touch "$dir/.done"
  fi
  if [ ! -f "$dir/.unpacked-$scope" ] || [ ! -d "$dest/META-INF" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
    done
    touch "$dir/.unpacked-$scope"
  fi
  mkdir -p "$dest/META-INF"
  if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done < <(grep -E '^ +[^ ]+:[^ ]+:' "$target/deps.txt" | sed 's/^ *//')

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"/*
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

conf=$target/test-classes/com/android/tools
mkdir -p "$conf"
cat > "$conf/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.sky.editor.dpvideo
EOF

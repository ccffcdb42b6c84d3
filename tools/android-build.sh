#!/usr/bin/env bash
# Build step for the Android parts that Maven can't do: puts the classes of each
# AAR on the class path (compile AARs into target/classes, test-only AARs into
# target/test-classes) and makes R with Debian's aapt from the app's res and the
# AARs' res. Called by maven-antrun-plugin in generate-sources.
set -euo pipefail
base=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <aar folder> <classes folder>
  local from=$1 to=$2 aar name dir
  mkdir -p "$to"
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar) dir=$target/aar/unpacked/$name
    [ -f "$dir/.done" ] && continue
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$to" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    touch "$dir/.done"
  done
}
unpack "$target/aar/compile" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

# R: only when res, the manifest or the pom changed
stamp=$target/r.stamp
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$base/pom.xml" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  exit 0
fi
args=() packages=(com.lorletor.uimodule com.ixrelor.imkit)
for aar in "$target"/aar/compile/*.aar; do
  dir=$target/aar/unpacked/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
touch "$stamp"

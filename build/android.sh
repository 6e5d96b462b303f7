#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, makes R for
# the app and each library package with Debian's aapt2, and the resource apk that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
stamp=$target/android.stamp
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$base/pom.xml" "$0" -newer "$stamp" -print -quit)" ]; then
    exit 0
fi
work=$target/android
rm -rf "$work"
mkdir -p "$work/aars" "$work/flat" "$work/gen" "$work/assets" "$work/fw" "$target/classes" "$target/test-classes"

res=()
packages=()
while read -r scope file; do
    name=$(basename "$file" .aar)
    dir=$work/aars/$name
    unzip -qo "$file" -d "$dir"
    dest=$target/classes
    [ "$scope" = test ] && dest=$target/test-classes
    # The first copy of a class wins (androidx.core repeats some of support-v4's).
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qn "$jar" -x 'META-INF/*' -d "$dest" > /dev/null 2>&1 || true
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
        res+=(-R "$work/flat/$name.zip")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done < <(grep -oE ':(compile|runtime|provided|test):/[^ ]+\.aar' "$target/aars.txt" | sed -E 's/^:([a-z]+):/\1 /')

unzip -qo "$target/android-all-14.jar" resources.arsc AndroidManifest.xml -d "$work/fw"
(cd "$work/fw" && zip -q0 ../android-14.apk resources.arsc AndroidManifest.xml)

aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$target/resources.ap_" -I "$work/android-14.apk" --manifest "$base/src/main/AndroidManifest.xml" \
    --auto-add-overlay "${res[@]}" -R "$work/flat/app.zip" --java "$work/gen" --extra-packages "$extra" 2>&1 \
    | grep -v 'Unknown chunk type' || true
[ -f "$target/resources.ap_" ] || { echo "aapt2 link failed" >&2; exit 1; }
find "$work/gen" -name R.java > "$work/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 17 -d "$target/classes" @"$work/r-sources.txt"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$work/assets
android_custom_package=club.soltatia.match
PROPS
touch "$stamp"

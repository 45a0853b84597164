#!/usr/bin/env bash
# Build step, run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin
# copied to <target>/aars, puts their classes on the class path (<target>/classes), and runs aapt
# over the app's and the AARs' resources to generate R and the resource apk Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/generated-sources/r" "$target/generated-sources/r-androidx"
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt 1 refuses a format on a redefined android: attr (constraintlayout 2.0.4)
        if [ -f "$dir/res/values/values.xml" ]; then
            sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$dir/res/values/values.xml"
        fi
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
        for lib in "$dir"/libs/*.jar; do
            [ -f "$lib" ] && unzip -q -o "$lib" -d "$target/classes"
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

# the SDKs of the tree read the app's resources through R classes of their own packages
packages+=(net.vallara.ads com.selvivo net.vallara.ads.adadapter.ToutiaoAdapter)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

# androidx's R classes go to a source root of their own, which the Kotlin step doesn't read: with
# Java sources in the androidx packages, Kotlin can't resolve androidx's nested binary types.
mv "$target/generated-sources/r/androidx" "$target/generated-sources/r-androidx"

#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of the AAR dependencies on the class paths
# and links the app's resources with theirs through Debian's aapt (R sources and resources.ap_).
set -euo pipefail
framework_res=$1
target=target
pkg=np.com.softwel.rwssfdb_monitoring
manifest=src/main/AndroidManifest.xml
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt" \
    "$target/tmp" "$target/aar/unpacked"

res_dirs=()
packages=()
for scope in main test; do
    for aar in "$target/aar/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        [ "$scope" = test ] && [ -e "$target/aar/main/$name.aar" ] && continue
        dir="$target/aar/unpacked/$name"
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        out="$target/classes"
        [ "$scope" = test ] && out="$target/test-classes"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_dirs+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -S src/main/res "${res_dirs[@]}" -I "$framework_res" \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(pwd)/$manifest
android_resource_apk=$(pwd)/$target/resources.ap_
android_custom_package=$pkg
EOF

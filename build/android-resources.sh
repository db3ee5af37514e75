#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put under target/aars,
# puts their classes on the class path (main AARs in target/classes, test-only ones in
# target/test-classes), links the app's resources with theirs through Debian's aapt into R classes
# and target/resources.ap_, and tells Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages=()
for kind in main test; do
    classes="$target/classes"
    [ "$kind" = test ] && classes="$target/test-classes"
    for aar in "$target/aars/$kind"/*.aar; do
        name=$(basename "$aar" .aar)
        [ "$kind" = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
        dir="$target/aar-unpacked/$name"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qqo "$jar" -d "$classes" -x 'META-INF/*'
        done
        if [ "$kind" = main ] && [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/resources.ap_
android_custom_package=com.velnenor.xperiaweather
PROPS

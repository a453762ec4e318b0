#!/usr/bin/env bash
# Unpacks the AARs onto the class paths and runs Debian's aapt to make R and the resource package
# that Robolectric reads. Called by the pom in generate-sources: build-resources.sh <basedir> <build dir>
set -euo pipefail
base=$1
out=$2
unpacked=$out/aar-unpacked
rm -rf "$unpacked"
mkdir -p "$unpacked" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/aapt"
res_args=(-S "$base/src/main/res")
packages=()
for scope in main test; do
    [ "$scope" = main ] && classes=$out/classes || classes=$out/test-classes
    for aar in "$out/aar-files/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$unpacked/$scope/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        if [ "$scope" = main ]; then
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
                res_args+=(-S "$dir/res")
            fi
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            [ -n "$pkg" ] && packages+=("$pkg")
        fi
    done
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" "${assets[@]}" \
    -J "$out/generated-sources/aapt" --extra-packages "$extra" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.sysavio.convert_rewards
PROPS

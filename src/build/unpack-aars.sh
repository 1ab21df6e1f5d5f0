#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (main) and target/aar-all (main and test),
# puts their classes on the class path (target/classes, or target/test-classes for test-only
# AARs) and runs Debian's aapt once: the app's R, every library's R (same ids) and the resource
# table that Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/../.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = aar file, $2 = where its classes go
    local aar=$1 classes=$2 dir=${1%.aar}
    [ -f "$dir/.unpacked" ] && [ "$dir/.unpacked" -nt "$aar" ] && return 0
    rm -rf "$dir" && mkdir -p "$dir" "$classes"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    rm -f "$classes/module-info.class"
    if [ -d "$dir/res" ]; then
        # aapt v1 (Android 10) reads neither <id name="x"/> in values nor android:lStar.
        find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
            -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' \
            -e '/<attr name="android:lStar"\s*\/>/d'
    fi
    touch "$dir/.unpacked"
}

main_aars=()
for aar in "$target"/aar/*.aar; do
    unpack "$aar" "$target/classes"
    main_aars+=("${aar%.aar}")
done
for aar in "$target"/aar-all/*.aar; do
    [ -f "$target/aar/$(basename "$aar")" ] && continue
    unpack "$aar" "$target/test-classes"
done

lib_res=() packages=()
for dir in "${main_aars[@]}"; do
    [ -d "$dir/res" ] && lib_res+=("$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$package" ] && packages+=("$package")
done

python3 src/build/pin-types.py "$target/type-pins" src/main/res "${lib_res[@]}"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res $(printf -- "-S %s " "${lib_res[@]}") -S "$target/type-pins" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"

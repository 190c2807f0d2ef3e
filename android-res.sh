#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied, puts their
# classes on the class path, and has Debian's aapt build R and the resource table.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-classes"

unpack() { # aar, folder for its classes
    local dir=$target/aar/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    # an AAR whose R.txt names resources has classes that read its own R
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    return 0
}

res=() packages=()
for aar in "$target"/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done
res=() packages=()
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done

gen=$target/aapt-gen
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F "$target/resources.ap_"

# Only the R classes are kept: the committed Manifest.java is the one compiled.
rm -rf "$target/generated-sources/r"
(cd "$gen" && find . -name R.java -exec install -D {} "$target/generated-sources/r/{}" \;)

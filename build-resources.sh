#!/bin/bash
# Unpacks the AAR dependencies that Maven copied to target/aar and makes R and the resources file
# with aapt: compile-scope classes go to target/classes, test-scope ones to target/test-classes.
# Usage: build-resources.sh TARGET_DIR R_DIR
set -e
target=$1
rdir=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$rdir"
res_args=()
packages=()
for scope in compile test; do
    classes=$target/classes
    [ $scope = test ] && classes=$target/test-classes
    for aar in "$target"/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar-unpacked/$(basename "$aar" .aar)
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        [ $scope = compile ] || continue
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
# The first -S wins on a duplicate: the app's, then material's, appcompat's, the rest.
ordered=()
for pick in material appcompat; do
    for ((i = 1; i < ${#res_args[@]}; i += 2)); do
        case "${res_args[i]}" in */$pick-[0-9]*) ordered+=(-S "${res_args[i]}");; esac
    done
done
for ((i = 1; i < ${#res_args[@]}; i += 2)); do
    case "${res_args[i]}" in */material-[0-9]*|*/appcompat-[0-9]*) ;; *) ordered+=(-S "${res_args[i]}");; esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${ordered[@]}" \
    --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$rdir" -F "$target/resources.ap_"

#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aars/{main,test}:
#   $1/aar-classes.jar, $1/aar-test-classes.jar  every classes.jar (and libs/*.jar) merged
#   $1/res/<aar>/                                each AAR's res/ that has one, for aapt's -S
#   $1/packages.txt                              their packages, for aapt's --extra-packages
#   $1/manifests/<aar>.xml                       each AAR's manifest, for the manifest merge
set -euo pipefail
out=$1
stamp="$out/unpacked.stamp"
if [ -f "$stamp" ] && [ -z "$(find "$out/aars" -newer "$stamp" -type f)" ]; then
    exit 0
fi
rm -rf "$out/classes-main" "$out/classes-test" "$out/res" "$out/manifests"
mkdir -p "$out/manifests"
: > "$out/packages.txt"
for kind in main test; do
    classes="$out/classes-$kind"
    mkdir -p "$classes"
    for aar in "$out/aars/$kind"/*.aar; do
        name=$(basename "$aar" .aar)
        tmp="$out/tmp/$name"
        rm -rf "$tmp" && mkdir -p "$tmp"
        unzip -q -o "$aar" -d "$tmp"
        for jar in "$tmp/classes.jar" "$tmp"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        cp "$tmp/AndroidManifest.xml" "$out/manifests/$name.xml"
        if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
            mkdir -p "$out/res"
            mv "$tmp/res" "$out/res/$name"
            # Debian's aapt knows ids only in the <item type="id"> form, and framework attributes
            # up to API 29: android:lStar (API 31) is left out of the styleables that name it.
            find "$out/res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr name="android:lStar"\s*\/>//g' {} +
            sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -n 1 >> "$out/packages.txt"
        fi
    done
    suffix=$([ "$kind" = main ] && echo "" || echo "-test")
    rm -f "$out/aar$suffix-classes.jar"
    (cd "$classes" && jar cfM "$out/aar$suffix-classes.jar" .)
done
rm -rf "$out/tmp"
sort -u -o "$out/packages.txt" "$out/packages.txt"
touch "$stamp"

#!/usr/bin/env bash
# Builds the app's resources as an Android build does, for Robolectric: the manifest merged with the
# libraries' (merge-manifests.py), the resource package target/res/resources.ap_ (Debian's aapt,
# with the libraries' res/), and the R classes of the libraries' packages (target/generated-sources/r).
# The app's own R is src/main/java/com/evrevik/portal/R.java; res/values/public.xml keeps its ids.
# usage: build-resources.sh <src/main> <aar-libs/target> <app/target>
set -euo pipefail
main=$1 aars=$2 out=$3
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/res"
python3 "$(dirname "$0")/merge-manifests.py" "$main/AndroidManifest.xml" "$out/res/AndroidManifest.xml" "$aars"/manifests/*.xml
libres=()
for dir in "$aars"/res/*/; do libres+=(-S "$dir"); done
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$out/res/AndroidManifest.xml" -I "$framework" \
    -S "$main/res" "${libres[@]}" \
    --extra-packages "$(paste -sd: "$aars/packages.txt")" \
    -F "$out/res/resources.ap_" -J "$out/generated-sources/r"
rm "$out/generated-sources/r/com/evrevik/portal/R.java"

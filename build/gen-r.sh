#!/bin/bash
# Called by the Maven build (generate-sources). Unpacks the AARs that maven-dependency-plugin
# copied to <target>/aars, puts their classes.jar on the class path (unpacked into
# <target>/classes), rewrites their res/ so that aapt v1 reads it, and runs aapt once over the
# app's and the AARs' resources: it writes com.pelmelix.R, com.prisanix.common.R and each AAR's R
# to <target>/generated-sources/r and the resource package Robolectric loads to
# <target>/resources.ap_.
set -e
TARGET="$1"
FRAMEWORK="$2"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
GEN="$TARGET/generated-sources/r"
RES="$TARGET/aar-res"
mkdir -p "$TARGET/classes" "$GEN"
rm -rf "$RES"

RES_ARGS=()
PACKAGES="com.prisanix.common"
for file in "$TARGET"/aars/*.aar; do
    name="$(basename "$file" .aar)"
    aar="$TARGET/aars/$name/"
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && (cd "$TARGET/classes" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
    done
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
    mkdir -p "$RES/$name"
    cp -r "$aar/res" "$RES/$name/"
    find "$RES/$name/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$RES/$name/res")
    pkg="$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
    # androidx.cardview.R is a first-commit source file; aapt must not write a second one.
    if [ -n "$pkg" ] && [ "$pkg" != "androidx.cardview" ]; then
        PACKAGES="$PACKAGES:$pkg"
    fi
done

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
    -J "$GEN" \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
    "${ASSETS[@]}" \
    --extra-packages "$PACKAGES" \
    -I "$FRAMEWORK" \
    -F "$TARGET/resources.ap_"

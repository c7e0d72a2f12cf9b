#!/usr/bin/env bash
# Links the app's resources with Debian's aapt (v10) for the Maven build, as ../shared/build.md
# says: unpacks every AAR that maven-dependency-plugin copied to target/aars (classes into
# target/classes, res into target/aar-res), rewrites the AAR resources that aapt 1 cannot read,
# then writes the R classes and target/resources.ap_ (resources, manifest and assets).
# Usage: build/resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
work=$target/aar-res
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen"
rm -rf "$work"
mkdir -p "$work"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -f "$dir/AndroidManifest.xml" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Folders for API 30 and up use attributes that framework-res (API 29) lacks.
        find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        res_args+=(-S "$dir/res")
    fi
done

# aapt 1 wants every id declared before a layout refers to it with @id/.
ids=$work/_ids/res/values
mkdir -p "$ids"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$base/src/main/res" "$work"/*/res 2>/dev/null \
        | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$ids/ids.xml"
res_args+=(-S "$work/_ids/res")

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^ir\.ralvilia$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" -A "$base/src/main/assets" \
    -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

#!/usr/bin/env bash
# Run by Maven at generate-sources (see pom.xml). It
#  - unpacks the AARs (copied to target/aars by maven-dependency-plugin) and puts their classes on
#    the class path by unzipping them into target/classes;
#  - links src/main/res with the libraries' res/ through Debian's aapt against framework-res.apk,
#    writing R (final ids) for the app and every library package, and target/resources.ap_;
#  - writes the test_config.properties through which Robolectric reads the same manifest,
#    resources and assets.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
rm -rf "$T/lib-res" "$T/generated-sources/r"
mkdir -p "$T/lib-res" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
pkgs=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    d="$T/aars/$name"
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true; done
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs+=("$pkg")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        cp -r "$d/res" "$T/lib-res/$name"
        res_args+=(-S "$T/lib-res/$name")
    fi
done

# What Debian's aapt (API 29) does not read in newer library resources.
find "$T/lib-res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0777 -pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id name="([^"]+)">[^<]*</id>}{<item type="id" name="$1"/>}g;
    s{^\s*<macro\b.*?</macro>\s*\n}{}mgs;
    s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
    s{<attr format="[^"]*"\s+(name="android:[^"]+")}{<attr $1}g;
    s{(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)}{
        my ($open, $body, $close) = ($1, $2, $3); my %seen;
        $body =~ s{<attr\b[^>]*?name="([^"]+)"[^>]*/>}{ $seen{$1}++ ? "" : $& }ge;
        "$open$body$close" }gse;
'
find "$T/lib-res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'

# The app's assets and those the libraries bring (the rich editor's page, for one).
rm -rf "$T/assets" && mkdir -p "$T/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
for d in "$T"/aars/*/assets; do [ -d "$d" ] && cp -rn "$d/." "$T/assets/"; done
assets=(-A "$T/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
    -F "$T/resources.ap_"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_merged_assets=$root/$T/assets
android_custom_package=com.jalrenix.fo4book
EOF

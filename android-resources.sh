#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their classes on the
# main or test class path, makes R for the app and every library package and the resource table with Debian's aapt,
# and writes the test config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar/x" "$t/generated-sources/r" "$t/gen-res"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/gen-res/values"
res=()
pkgs=()
# uCrop is built on the old Android support library: rewrite it to androidx first, as an Android build's Jetifier does
for f in "$t"/aar/main/ucrop-*.aar; do
    java -cp "$t/jetifier/*" Jetify.java "$f" "$t/aar/jetified.aar"
    mv "$t/aar/jetified.aar" "$f"
done
for f in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
    n=$(basename "$f" .aar)
    d=$t/aar/x/$n
    [ -d "$d" ] && continue
    unzip -qo "$f" -d "$d"
    out=$t/classes
    [[ $f == */test/* ]] && out=$t/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs+=("$p")
    if [[ -d $d/res ]]; then
        res+=(-S "$d/res")
    fi
done

# appcompat's dimen and drawable ids are fixed by src/main/java/androidx/appcompat/R$dimen.java and R$drawable.java
{
    echo '<resources>'
    for type in dimen drawable; do
        perl -ne 'printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", "'$type'", $1, $2 if /int (\w+) = (\d+);/' \
            "src/main/java/androidx/appcompat/R\$$type.java"
    done
    echo '</resources>'
} > "$t/gen-res/values/public_appcompat.xml"

aapt package -f --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res -S "$t/gen-res" "${res[@]}" \
    -m -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
perl -0pi -e 's/    public static final class (dimen|drawable) \{.*?\n    \}\n//gs' "$t/generated-sources/r/androidx/appcompat/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.brivono.aprotect
EOF

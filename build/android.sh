#!/bin/bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path: this unpacks the AARs it
# copied into target/aars, puts their classes on the class path (target/classes; the test AARs
# into target/test-classes) and hands their resources to Debian's aapt, which makes R for the app
# and for each library, and the resources apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $T/aars/*.aar $T/test-aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    out=$T/classes
    [[ $a == $T/test-aars/* ]] && out=$T/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi
    done
    [[ $a == $T/test-aars/* ]] && continue
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.example.amir.ncmpav
EOF

#!/bin/bash
# Build step that Maven runs before compiling (pom.xml, generate-sources). Maven puts no AAR on a
# class path, so this takes classes.jar out of each AAR in target/aars into target/classes. Then
# Debian's aapt2 links the AARs' and the app's resources into target/res/app.apk, writes R.java for
# the app, com.lordatra.smi and every library package, and tells Robolectric where apk and
# manifest are.
set -e
out=target/res
rm -rf $out target/generated-sources/r
mkdir -p $out/flat target/classes target/generated-sources/r target/test-classes/com/android/tools
packages=com.lordatra.smi
for aar in target/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d $out/$name
    [ ! -f $out/$name/classes.jar ] || unzip -qo $out/$name/classes.jar -d target/classes
    if [ -d $out/$name/res ]; then
        aapt2 compile --dir $out/$name/res -o $out/flat/$name.zip
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $out/$name/AndroidManifest.xml)
    fi
done
aapt2 compile --dir src/main/res -o $out/app.zip
aapt2 link -I target/android-all.jar --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --extra-packages $packages --java target/generated-sources/r -o $out/app.apk $out/flat/*.zip -R $out/app.zip
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $out/app.apk src/main/AndroidManifest.xml \
    > target/test-classes/com/android/tools/test_config.properties

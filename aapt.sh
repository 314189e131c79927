#!/usr/bin/env bash
# Unpacks the AARs' classes, makes R.java and target/resources.ap_ with aapt, and points Robolectric at them.
set -e
root=$PWD
cd target
mkdir -p aars classes test-classes/com/android/tools generated-sources/r
res= packages=com.landatro.gdprs
for aar in aar/*.aar aar-test/*.aar; do
    name=$(basename "$aar" .aar) out=classes
    if [ "${aar%%/*}" = aar-test ]; then [ -f "aar/$name.aar" ] && continue; out=test-classes; fi
    dir=aars/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
    [ $out = classes ] && [ -d "$dir/res" ] || continue
    sed -i -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$dir"/res/values*/*.xml
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r --extra-packages "$packages" -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.galvinex.love\n' \
    "$root/src/main/AndroidManifest.xml" "$root/target/resources.ap_" > test-classes/com/android/tools/test_config.properties

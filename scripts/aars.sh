#!/bin/sh
# Puts the classes of the AARs that Maven resolved on the class path and makes every R class and
# the resource apk with one run of Debian's aapt. Run by Maven in generate-sources.
set -e
T=target
U=$T/aar
rm -rf $U $T/generated-sources/r
mkdir -p $U $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $U/ids/res/values
res=""
pkgs=""
for a in $(tr ':' ' ' < $T/aars-all.txt); do
    d=$U/$(basename $a .aar)
    unzip -qo $a -d $d
    # AARs that only the tests bring go to the test classes
    out=$T/test-classes
    grep -q "$a" $T/aars-main.txt && out=$T/classes
    for j in $d/classes.jar $d/libs/*.jar; do
        [ -f $j ] && unzip -qo $j -d $out
    done
    if [ -d $d/res ]; then
        # aapt v1 reads neither <id name=""/> nor a format on an android: attr in a declare-styleable
        find $d/res -path '*values*' -name '*.xml' -exec sed -i \
            -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n 1)"
    fi
done
# Every id named anywhere is declared up front, since a layout may name one before its @+id
{
    echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res $U/*/res | sed 's/.*id\///' | sort -u \
        | sed 's/.*/<item type="id" name="&"\/>/'
    echo '</resources>'
} > $U/ids/res/values/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res $res -S $U/ids/res --extra-packages ${pkgs#:} \
    -J $T/generated-sources/r -F $T/resources.ap_
# Robolectric's binary resource mode reads these
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.teltavex.muzaffarnagar_news
END

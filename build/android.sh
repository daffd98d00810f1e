#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# puts the unpacked AARs' classes on the class paths, makes R and the resource APK with
# Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r

for aar in $t/aar/*/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
done
for jar in $t/aar/main/*/classes.jar; do (cd $t/classes && jar xf "../../$jar"); done
for jar in $t/aar/test/*/classes.jar; do (cd $t/test-classes && jar xf "../../$jar"); done
rm -rf $t/classes/META-INF $t/test-classes/META-INF

# The app's own library packages use R unqualified, and so does every AAR with resources.
packages=com.ralsafen.lib.apputilities:com.ralsafen.lib.soundprocessing:com.ralsafen.lib.inappbilling
packages=$packages:com.ralsafen.lib.tuninglistactivity:com.ralsafen.lib.customtuningactivity
res=(-S src/main/res)
for dir in $t/aar/main/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done

aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralsafen.baglamatuner
EOF

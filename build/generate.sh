#!/usr/bin/env bash
# generate-sources: unpacks the AARs (classes into target/classes, res/ for aapt) and makes R with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
res=(-S src/main/res)
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    case "$dir" in */androidx.test.*) continue ;; esac   # Robolectric's, test only (surefire names the monitor)
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*' || [ $? = 11 ]; fi
    [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
    --extra-packages com.common.lib:com.comon.lib.dialog:com.ogaclejapan.smarttablayout
# aapt also writes Manifest.java for the declared permission; the first commit keeps its own.
rm -f target/generated-sources/r/com/valravia/education/teacherqa/Manifest.java

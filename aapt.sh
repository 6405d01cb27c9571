# Unpacks the AARs (classes onto the class path) and the apklib (sources, added by the pom), and runs one aapt package for the app's and the libraries' resources.
set -e
T=${1:-target}; GEN=$T/generated-sources/r
mkdir -p $T/classes $T/test-classes/com/android/tools $GEN
RES=; PKGS=; A=
for f in $T/aar/*/*.aar $T/aar/*/*.apklib; do
  [ -f "$f" ] || continue
  d=${f%.*}; rm -rf "$d"; unzip -qq "$f" -d "$d"
  case $f in $T/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d $out; fi
  done
  if [ $out = $T/classes ] && [ -n "$(ls -A "$d"/res 2>/dev/null)" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml)"
  fi
done
rm -f $T/classes/META-INF/MANIFEST.MF $T/test-classes/META-INF/MANIFEST.MF
[ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay ${PKGS:+--extra-packages ${PKGS#:}} \
  -M src/main/AndroidManifest.xml -S src/main/res $RES $A \
  -I /usr/share/android-framework-res/framework-res.apk -J $GEN -F $T/app.ap_
rm -f $GEN/hu/ralsaza/besttaxi/Manifest.java  # the app's own Manifest.java holds the permission names
case $T in /*) AP=$T ;; *) AP=$PWD/$T ;; esac
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$AP/app.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties

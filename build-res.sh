#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, makes R.java and the
# resource APK with Debian's aapt from src/main/res plus the AARs' res/, and writes Robolectric's test_config.
# The AARs' resources were written for aapt 2; their unpacked copies get the rewrites aapt 1 needs.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aars" "$T/aar-res" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
pkgs=""
resargs=()
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d="$T/aars/$n"
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ] && [ ! -f "$T/aar-res/$n.classes" ]; then
    unzip -qo "$d/classes.jar" -d "$T/classes"
    touch "$T/aar-res/$n.classes"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs="$pkgs${pkgs:+:}$pkg"
  [ -d "$d/res" ] || continue
  out="$T/aar-res/$n"
  if [ ! -d "$out" ]; then
    cp -r "$d/res" "$out.tmp"
    find "$out.tmp" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
    find "$out.tmp" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
      s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
      s#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g;
      s#<attr format="[^"]*" (name="android:[^"]+")#<attr $1#g;
      s#[ \t]*<attr name="android:lStar"\s*/>\n##g;
      s#<dimen name="m3_fab_corner_size">30%</dimen>#<item type="dimen" format="fraction" name="m3_fab_corner_size">30%</item>#g;' {} +
    find "$out.tmp" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
    mv "$out.tmp" "$out"
  fi
  resargs+=(-S "$out")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$pkgs"
corer="$T/generated-sources/r/androidx/core/R.java"
if [ -f "$corer" ] && ! grep -q ColorStateListItem_android_lStar "$corer"; then
  perl -0pi -e 's#(public static final int ColorStateListItem_lStar\s*=\s*(\w+);)#$1\n        public static final int ColorStateListItem_android_lStar=$2;#' "$corer"
fi
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=dk.velberel.bnet
PROPS

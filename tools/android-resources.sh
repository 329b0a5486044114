#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and links the resources with Debian's aapt2:
# target/resources.ap_ for Robolectric and R.java for the app and each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x $t/flat $t/generated-sources/aapt
mkdir -p $t/aar-x $t/flat $t/generated-sources/aapt $t/classes $t/test-classes
libs=()
pkgs=()
for dir in aar aar-test; do
  out=$t/classes; [ $dir = aar-test ] && out=$t/test-classes
  for aar in $t/$dir/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); x=$t/aar-x/$name
    unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $out
    done
    [ $dir = aar ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case "$pkg" in androidx.cardview|androidx.drawerlayout|"") ;; *) pkgs+=("$pkg") ;; esac
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      aapt2 compile --dir "$x/res" -o $t/flat/$name.zip
      libs+=(-R $t/flat/$name.zip)
    fi
  done
done
find $t/classes $t/test-classes -name module-info.class -delete; rm -rf $t/classes/META-INF/versions $t/test-classes/META-INF/versions
aapt2 compile --dir src/main/res -o $t/flat/app.zip
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -o $t/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay "${libs[@]}" -R $t/flat/app.zip \
  -A src/main/assets --java $t/generated-sources/aapt --extra-packages "$extra"

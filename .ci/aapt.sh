#!/bin/sh
# Puts each AAR's classes on the class path (target/classes) and makes R for the app, com.meta.box
# and the AARs with Debian's aapt. $1: the AARs, ':'-separated; $2: the build's time.
set -e
out=target/aar; res="-S src/main/res -S target/gen-res"; pkgs=com.meta.box
rm -rf $out target/gen target/gen-res; mkdir -p $out target/classes target/gen target/gen-res/values
printf '<resources><string name="build_time">%s</string></resources>\n' "$2" > target/gen-res/values/build_time.xml
for aar in $(echo "$1" | tr ':' ' '); do
  d=$out/$(basename "$aar" .aar); mkdir -p "$d"; (cd "$d" && unzip -qo "$aar")
  [ -f "$d/classes.jar" ] && (cd target/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res="$res -S $d/res"
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $res --extra-packages $pkgs -J target/gen -F target/r.apk
javac -nowarn -d target/classes $(find target/gen -name R.java)

#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:
#   android-res.sh <basedir> <builddir>
# Input : <builddir>/aar-classpath.txt  (':'-separated .aar paths, written by dependency:build-classpath,
#         in Maven's resolution order = resource priority: app's direct deps first)
# Output: <builddir>/aar/<name>/...          unpacked AARs
#         <builddir>/classes/                 classes of every AAR (classes.jar + libs/*.jar) -> on every class path
#         <builddir>/generated-sources/r/     R.java for the app package and every library package with resources
#         <builddir>/resources.ap_            binary resource APK that Robolectric loads
set -euo pipefail
R_FINAL=${R_FINAL:-1}
BASE=$1
BUILD=$2
APP_PKG=ru.meltavan.customer
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MAX_API=29   # API level of Debian's framework-res.apk
# non-final R fields (like a library R); set R_FINAL=1 for final ids (needed for `switch` on R.id.* in Java)
NON_CONSTANT_ID=--non-constant-id
[ "${R_FINAL:-0}" = 1 ] && NON_CONSTANT_ID=

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

AAR_DIR=$BUILD/aar
CLASSES=$BUILD/classes
RGEN=$BUILD/generated-sources/r
mkdir -p "$AAR_DIR" "$CLASSES" "$RGEN"

# (file has no trailing newline: read returns 1 at EOF)
IFS=: read -r -a AARS < "$BUILD/aar-classpath.txt" || true

res_args=()
# the build's application id also gets an R (the code reads some ids from it)
pkgs=(ru.meltavan.customer.povolzhje)
for aar in "${AARS[@]}"; do
  [ -n "$aar" ] || continue
  # name like androidx.core-core-1.6.0 (group keeps names unique)
  ver=$(basename "$(dirname "$aar")")
  art=$(basename "$(dirname "$(dirname "$aar")")")
  grp=$(dirname "$(dirname "$(dirname "$aar")")"); grp=${grp##*/repository/}; grp=${grp//\//.}
  d=$AAR_DIR/$grp-$art-$ver
  if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    # classes.jar and bundled libs/*.jar -> target/classes
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$CLASSES"; fi
    done
    rm -rf "$CLASSES/META-INF/MANIFEST.MF" "$CLASSES/module-info.class" "$CLASSES/META-INF/versions"
    # aapt (v1) does not understand some aapt2-era syntax found in AAR values: patch it
    #  - <id name="x"/>                        -> <item type="id" name="x"/>
    #  - <attr format="float" name="android:y"/> (format on a framework attr) -> <attr name="android:y"/>
    if [ -d "$d/res" ]; then
      # framework-res.apk is API 29: drop resource folders qualified for a newer API (-v30 and up)
      for q in "$d"/res/*-v[0-9]*; do
        [ -d "$q" ] || continue
        v=$(basename "$q" | grep -oE -- '-v[0-9]+$' | tr -dc 0-9)
        if [ -n "$v" ] && [ "$v" -gt "$MAX_API" ]; then rm -rf "$q"; fi
      done
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"[[:space:]]*></id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
      # aapt (v1) cannot resolve a forward reference @id/x to an id declared later in the same file
      find "$d/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'
    fi
    touch "$d/.unpacked"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # library package (R package) from its manifest; only libraries with an R.txt that is not empty need an R
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [ -s "$d/R.txt" ]; then
    pkgs+=("$pkg")
  fi
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$RGEN"; mkdir -p "$RGEN"
app_res=()
[ -d "$BASE/src/main/res" ] && app_res=(-S "$BASE/src/main/res")
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

set -x
"$AAPT" package -f -m \
  --auto-add-overlay \
  ${NON_CONSTANT_ID} \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$RGEN" \
  -F "$BUILD/resources.ap_"

#!/bin/bash
# Makes R and the resource APK with aapt, and unpacks the classes of the AARs in <build>/aar
# into <build>/classes, where javac and Robolectric read them.
set -e
FRAMEWORK="$1"
T="${2:-target}"
mkdir -p "$T/generated-sources/r" "$T/classes"
RES=(-S src/main/res)
EXTRA=
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="$T/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    EXTRA="${EXTRA:+$EXTRA:}$pkg"
  fi
done
ARGS=(package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml
      "${RES[@]}" -I "$FRAMEWORK" -F "$T/resources.ap_")
[ -n "$EXTRA" ] && ARGS+=(--extra-packages "$EXTRA")
[ -d src/main/assets ] && ARGS+=(-A src/main/assets)
aapt "${ARGS[@]}"

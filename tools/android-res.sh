#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin unpacked into something javac/Robolectric can use:
#  * target/aar/main/*.aar  (compile-scope AARs, copied there by maven-dependency-plugin): classes.jar (+ libs/*.jar) -> target/classes,
#                         res/ -> compiled together with src/main/res by aapt
#  * target/aar/test/*.aar  (test-scope AARs, e.g. androidx.test:monitor): classes.jar -> target/test-aar-classes
#  * aapt: R.java for the app (package $2) + every library package -> target/generated-sources/r
#          linked resources (+ assets) -> target/android/resources.ap_  (named in test_config.properties)
# Usage: android-res.sh <module basedir> <R package of the app> [more R packages, colon-separated]
set -euo pipefail
BASE=${1:?module basedir}
RPKG=${2:?R package}
EXTRA_R=${3:-}   # more packages that read the app's R, colon-separated
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=${ANDROID_MANIFEST:-src/main/AndroidManifest.xml}
cd "$BASE"
T=target
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/android"

command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

# unzip if present, else the JDK's jar tool (both on x86 and Arm)
xunzip() { # zipfile destdir
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2" -x 'META-INF/MANIFEST.MF'
  else (cd "$2" && jar xf "$1" && rm -f META-INF/MANIFEST.MF); fi
}
unpack_jar() { xunzip "$(cd "$(dirname "$1")" && pwd)/$(basename "$1")" "$2"; }

# unzip each copied AAR next to itself: target/aar/main/G.A-V.aar -> target/aar/main/G.A-V/
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unpack_jar "$aar" "$dir"
  fi
done

res_args=(-S src/main/res)
extra=()
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
if [ -d "$T/aar/main" ]; then
  while IFS= read -r mf; do
    d=$(cd "$(dirname "$mf")" && pwd)
    [ -f "$d/classes.jar" ] && unpack_jar "$d/classes.jar" "$T/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unpack_jar "$j" "$T/classes"; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
    # a library whose R.txt is non-empty has code that reads <its package>.R
    if [ -s "$d/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$mf" | head -1)
      [ -n "$pkg" ] && [ "$pkg" != "$RPKG" ] && [ "$pkg" != "$app_pkg" ] && extra+=("$pkg")
    fi
  done < <(find "$T/aar/main" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml | sort)
fi
if [ -d "$T/aar/test" ]; then
  while IFS= read -r mf; do
    d=$(cd "$(dirname "$mf")" && pwd)
    [ -f "$d/classes.jar" ] && unpack_jar "$d/classes.jar" "$T/test-aar-classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unpack_jar "$j" "$T/test-aar-classes"; done
  done < <(find "$T/aar/test" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml | sort)
fi

for p in ${EXTRA_R//:/ }; do extra+=("$p"); done

asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
extra_args=()
if [ ${#extra[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)")
fi

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --custom-package "$RPKG" "${extra_args[@]}" \
  -F "$T/android/resources.ap_"

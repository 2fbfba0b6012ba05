#!/usr/bin/env bash
# Android resources + AAR classes for a plain Maven build (no Android SDK, no Gradle).
# Run by maven-antrun-plugin in generate-sources, from the module's base directory.
#   $1 build dir (target)   $2 file: main-scope AARs   $3 file: all AARs (both ':'-separated,
#   written by dependency:build-classpath in Maven's resolution order)   $4 app package
set -euo pipefail
shopt -s nullglob
T=$1; MAIN_LIST=$2; ALL_LIST=$3; APP_PKG=$4
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
need() { echo "android-res: $1 missing; run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
command -v "$AAPT" >/dev/null || need aapt
command -v unzip >/dev/null || need unzip
[ -f "$FRAMEWORK" ] || need "$FRAMEWORK"

mkdir -p "$T/aar" "$T/classes" "$T/test-classes"
main=":$(cat "$MAIN_LIST"):"

# Jetifier: AARs from outside androidx / com.android.support / android.arch / material may still use
# android.support.* (classes, res/ XML, manifest). Rewrite each such AAR once to target/jetified/ (a copy
# if there is nothing to rewrite) and unpack that instead. Needs JETIFIER_CP (jetifier-processor and its
# deps) and M2_REPO (to read the groupId off the path); without them nothing is jetified.
declare -A JETIFIED=()
if [ -n "${JETIFIER_CP:-}" ] && [ -n "${M2_REPO:-}" ]; then
  todo=()
  for f in $(tr ':' ' ' < "$ALL_LIST"); do
    [[ $f == *.aar && $f == "$M2_REPO"/* ]] || continue
    rel=${f#"$M2_REPO"/}; group=${rel%/*/*/*}; group=${group//\//.}
    case $group in androidx.*|com.android.support*|android.arch.*|com.google.android.material) continue ;; esac
    out="$T/jetified/$group-$(basename "$f")"
    JETIFIED[$f]=$out
    if [ ! -f "$out" ] || [ "$f" -nt "$out" ]; then todo+=("$f=$out"); fi
  done
  if [ ${#todo[@]} -gt 0 ]; then
    "${JAVA:-java}" -cp "$JETIFIER_CP" "$(dirname "$0")/Jetify.java" "${todo[@]}"
  fi
fi

RES=(); PKGS=()
for src in $(tr ':' ' ' < "$ALL_LIST"); do
  [[ $src == *.aar ]] || continue
  f=${JETIFIED[$src]:-$src}                            # the jetified copy, if any
  d="$T/aar/$(basename "$f" .aar)"
  if [ ! -f "$d/AndroidManifest.xml" ] || [ "$f" -nt "$d/AndroidManifest.xml" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # aapt v1 rejects format= on an android: attr inside declare-styleable (constraintlayout 2.x); aapt2 ignores it
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    fi
    touch "$d/AndroidManifest.xml"
  fi
  if [[ $main == *":$src:"* ]]; then
    out="$T/classes"                                   # on the compile and test class path
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  else
    out="$T/test-classes"                              # test-only AARs (androidx.test:monitor, ...)
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then
      unzip -q -o "$j" -d "$out" -x 'META-INF/*'
      # Kotlin finds a library's top-level functions through its META-INF/*.kotlin_module
      unzip -qq -o "$j" 'META-INF/*.kotlin_module' -d "$out" 2>/dev/null || true
    fi
  done
done

# material-dialogs' DialogBase overrides findViewById(int) without the platform's <T extends View>:
# give it that signature so the app's Kotlin calls findViewById<T>(id) on its dialogs resolve
if [ -n "${JETIFIER_CP:-}" ] && [ -f "$T/classes/com/afollestad/materialdialogs/DialogBase.class" ]; then
  "${JAVA:-java}" -cp "$JETIFIER_CP" "$(dirname "$0")/FindViewByIdSignature.java" "$T/classes/com/afollestad/materialdialogs/DialogBase.class"
fi

# Kotlin reads Intent.getStringExtra as String?, as the SDK's android.jar declares it (kotlinc's class path only)
if [ -n "${JETIFIER_CP:-}" ] && [ -n "${ANDROID_ALL:-}" ]; then
  "${JAVA:-java}" -cp "$JETIFIER_CP" "$(dirname "$0")/NullableStringExtra.java" "$ANDROID_ALL" "$T/kotlin-overrides"
fi

# aapt2 (aapt v1 cannot give attr the type id 0x04 that the first commit's library R classes hard-code):
# compile each res dir once, then one link: R.java for the app and (same ids) for every library package,
# plus the compiled resources. Overlays: later wins, so the libraries go in reverse order and the app last.
AAPT2=${AAPT2:-aapt2}
EXTRA=$(IFS=:; echo "${PKGS[*]-}")
ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
mkdir -p "$T/aapt2"
OVERLAYS=()
for ((i=${#RES[@]}-1; i>0; i-=2)); do
  dir=${RES[$i]}; z="$T/aapt2/$(basename "$(dirname "$dir")").zip"
  if [ ! -f "$z" ] || [ "$dir/.." -nt "$z" ]; then "$AAPT2" compile --dir "$dir" -o "$z"; fi
  OVERLAYS+=(-R "$z")
done
rm -f "$T/aapt2/app.zip"; "$AAPT2" compile --dir src/main/res -o "$T/aapt2/app.zip"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
"$AAPT2" link --auto-add-overlay --no-version-vectors \
  --manifest src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${OVERLAYS[@]}" -R "$T/aapt2/app.zip" "${ASSETS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  --java "$T/generated-sources/r" --output-text-symbols "$T/R.txt" \
  -o "$T/resources.ap_"

# Robolectric (4.18.1, binary resources mode) reads this from the test class path
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: $(( ${#RES[@]} / 2 )) AAR res dirs; R for $APP_PKG + ${#PKGS[@]} library packages"

#!/bin/bash
# Android resource + AAR step for a Maven build without Gradle and without the Android SDK.
# Run by exec-maven-plugin in generate-sources (see pom.xml); can also be run by hand:
#   BASEDIR=$PWD TARGET=$PWD/target PACKAGE=com.garlerix.sound.record bash scripts/android-res.sh
# after `mvn initialize` has written target/android/aars-{main,all}.txt.
#
# What it does
#  1. unpacks every AAR listed by maven-dependency-plugin:build-classpath into target/android/aars/NNN-name
#     and extracts its classes.jar (+ libs/*.jar) into target/classes (compile-scope AARs) or
#     target/test-classes (test-only AARs such as androidx.test:monitor), because Maven puts no AAR on
#     a class path;
#  2. rewrites, in the unpacked copy of each library's res/, the few aapt2-only constructs that aapt v1
#     rejects (scripts/aapt1-sanitize.pl); drops library resource dirs qualified -vNN with
#     NN > MAX_RES_API (they reference framework resources that the -I framework lacks);
#  3. runs aapt v1 once over the app res + all library res (app first = highest priority), writing
#     the app's R.java, the merged R.txt and target/android/resources.ap_ (resources.arsc + compiled
#     xml + binary manifest + assets); then writes an R.java for every library package holding the
#     symbols of that AAR's R.txt with the merged ids (LIB_R=aapt: aapt --extra-packages instead);
#  4. writes com/android/tools/test_config.properties for Robolectric's binary-resources mode.
set -euo pipefail

: "${BASEDIR:?BASEDIR not set}" "${TARGET:?TARGET not set}" "${PACKAGE:?PACKAGE not set}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MAX_RES_API=${MAX_RES_API:-29}   # drop library res dirs qualified -vNN above this
# other packages of the app's own code that name R (each gets a full copy of the app's R)
APP_EXTRA_PACKAGES=${APP_EXTRA_PACKAGES:-com.garlerix.screen.record}
SRC=$BASEDIR/src/main
W=$TARGET/android
GEN=$TARGET/generated-sources/aapt
CFG=$TARGET/generated-test-resources/android/com/android/tools

command -v "$AAPT" >/dev/null || { echo "error: $AAPT not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "error: $FRAMEWORK_RES not found (apt-get install android-framework-res)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "error: unzip not found (apt-get install unzip)" >&2; exit 1; }
for f in "$W/aars-main.txt" "$W/aars-all.txt"; do
  [ -f "$f" ] || { echo "error: $f missing: run through Maven (initialize phase writes it)" >&2; exit 1; }
done
mkdir -p "$W" "$TARGET/classes" "$TARGET/test-classes"

# ---------------------------------------------------------------- 1. unpack AARs
mapfile -t MAIN < <(tr ':' '\n' < "$W/aars-main.txt" | sed '/^$/d')
mapfile -t ALL  < <(tr ':' '\n' < "$W/aars-all.txt"  | sed '/^$/d')
TESTONLY=()
for a in "${ALL[@]}"; do
  case " ${MAIN[*]} " in *" $a "*) ;; *) TESTONLY+=("$a") ;; esac
done

stamp_now=$( { printf '%s\n' "${MAIN[@]}" "--" "${TESTONLY[@]}" MAX_RES_API=$MAX_RES_API; cat "$0" "$(dirname "$0")/aapt1-sanitize.pl"; } | sha1sum | cut -d' ' -f1)
stamp_file=$W/unpack.stamp
# (a copy of the stamp inside target/classes notices a target/classes deleted on its own)
if [ "$(cat "$stamp_file" 2>/dev/null)" != "$stamp_now" ] || ! cmp -s "$stamp_file" "$TARGET/classes/.aar-classes.stamp"; then
  echo "[android-res] unpacking ${#MAIN[@]} AARs (+${#TESTONLY[@]} test-only)"
  # remove what an earlier run extracted into the class output dirs
  for kind in classes test-classes; do
    if [ -f "$W/extracted-$kind.txt" ]; then
      (cd "$TARGET/$kind" && xargs -d '\n' rm -f < "$W/extracted-$kind.txt") || true
    fi
    : > "$W/extracted-$kind.txt"
  done
  rm -rf "$W/aars" "$W/pruned.txt"; mkdir -p "$W/aars"
  extract_classes() { # aar-dir out-kind
    local j
    for j in "$1/classes.jar" "$1"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -Z1 "$j" | grep -v -e '/$' -e '^META-INF/MANIFEST.MF$' -e '^module-info.class$' -e '^META-INF/versions/' \
        >> "$W/extracted-$2.txt" || true
      unzip -q -o "$j" -d "$TARGET/$2"
    done
    rm -rf "$TARGET/$2/META-INF/MANIFEST.MF" "$TARGET/$2/module-info.class" "$TARGET/$2/META-INF/versions"
  }
  i=0
  for aar in "${MAIN[@]}" "${TESTONLY[@]}"; do
    i=$((i + 1))
    d=$W/aars/$(printf '%03d' $i)-$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ $i -le ${#MAIN[@]} ]; then extract_classes "$d" classes; else extract_classes "$d" test-classes; touch "$d/.test-only"; fi
    [ -d "$d/res" ] || continue
    # ------------------------------------------------------------ 2. sanitize library res for aapt v1
    perl "$(dirname "$0")/aapt1-sanitize.pl" "$d/res"
    # resource dirs for API levels above the framework-res linked against
    for rd in "$d"/res/*/; do
      q=$(basename "$rd")
      if [[ $q =~ -v([0-9]+)(-|$) ]] && [ "${BASH_REMATCH[1]}" -gt "$MAX_RES_API" ]; then
        echo "$(basename "$d")/res/$q: $(ls "$rd" | tr '\n' ' ')" >> "$W/pruned.txt"
        rm -rf "$rd"
      fi
    done
  done
  echo "$stamp_now" > "$stamp_file"
  cp "$stamp_file" "$TARGET/classes/.aar-classes.stamp"
  rm -f "$W/resources.ap_"   # force aapt
fi

# ---------------------------------------------------------------- 3. aapt
# R classes for library packages: LIB_R=rtxt (default) writes each library's R class with just the
# symbols listed in that AAR's R.txt, valued from the merged R.txt (what AGP does; ~16x less code
# to compile); LIB_R=aapt makes aapt write full copies of the app R for every package instead.
LIB_R=${LIB_R:-rtxt}
RES=(-S "$SRC/res")
declare -A PKG_DIRS=()
for d in "$W"/aars/*/; do
  [ -f "$d/.test-only" ] && continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && [ "$pkg" != "$PACKAGE" ] && PKG_DIRS[$pkg]="${PKG_DIRS[$pkg]:-} ${d%/}"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "${d%/}/res")
done
EXTRA_PKGS=$(printf '%s\n' "${!PKG_DIRS[@]}" | sort | paste -sd: -)

# assets: libraries first, the app's own win
rm -rf "$W/assets"; mkdir -p "$W/assets"
for d in "$W"/aars/*/; do [ -d "$d/assets" ] && [ ! -f "$d/.test-only" ] && cp -r "$d/assets/." "$W/assets/"; done
[ -d "$SRC/assets" ] && cp -r "$SRC/assets/." "$W/assets/"

cp "$SRC/AndroidManifest.xml" "$W/AndroidManifest.xml"

if [ -f "$W/resources.ap_" ] && [ -d "$GEN/${PACKAGE//.//}" ] && [ -z "$(find "$SRC/res" "$SRC/AndroidManifest.xml" ${SRC}/assets -newer "$W/resources.ap_" 2>/dev/null | head -n1)" ]; then
  echo "[android-res] resources up to date"
else
  rm -rf "$GEN"; mkdir -p "$GEN"
  EXTRA_ARGS=(--extra-packages "$APP_EXTRA_PACKAGES")
  [ "$LIB_R" = aapt ] && EXTRA_ARGS=(--extra-packages "$APP_EXTRA_PACKAGES:$EXTRA_PKGS")
  CMD=("$AAPT" package -f -m --auto-add-overlay
       -M "$W/AndroidManifest.xml"
       "${RES[@]}"
       -A "$W/assets"
       -I "$FRAMEWORK_RES"
       ${EXTRA_ARGS[@]+"${EXTRA_ARGS[@]}"}
       -J "$GEN"
       --output-text-symbols "$W"
       -F "$W/resources.ap_.tmp")
  printf '%q ' "${CMD[@]}" > "$W/aapt-command.txt"; echo >> "$W/aapt-command.txt"
  echo "[android-res] aapt: $(( ${#RES[@]} / 2 )) res dirs, ${#PKG_DIRS[@]} library R packages ($LIB_R)"
  "${CMD[@]}"
  if [ "$LIB_R" = rtxt ]; then
    : > "$W/lib-R-missing.txt"
    for pkg in "${!PKG_DIRS[@]}"; do
      : > "$W/lib-R.txt"
      for d in ${PKG_DIRS[$pkg]}; do [ -f "$d/R.txt" ] && cat "$d/R.txt" >> "$W/lib-R.txt"; done
      sort -u -o "$W/lib-R.txt" "$W/lib-R.txt"
      [ -s "$W/lib-R.txt" ] || continue
      mkdir -p "$GEN/${pkg//.//}"
      awk -v pkg="$pkg" -v missfile="$W/lib-R-missing.txt" '
        FNR == NR { k = $2 " " $3; if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); arr[k] = v } else val[k] = $4; next }
        {
          k = $2 " " $3; t = $2
          if (!(t in seen)) { seen[t] = 1; types[++nt] = t }
          if ($1 == "int[]") { if (k in arr) body[t] = body[t] "    public static final int[] " $3 " = " arr[k] ";\n"; else miss = miss " " k }
          else               { if (k in val) body[t] = body[t] "    public static final int " $3 " = " val[k] ";\n"; else miss = miss " " k }
        }
        END {
          print "/* generated by scripts/android-res.sh from the library R.txt and the merged R.txt */"
          print "package " pkg ";"
          print "public final class R {"
          print "  private R() {}"
          for (i = 1; i <= nt; i++) { t = types[i]; print "  public static final class " t " {"; print "    private " t "() {}"; printf "%s", body[t]; print "  }" }
          print "}"
          if (miss != "") print pkg ":" miss > missfile
        }' "$W/R.txt" "$W/lib-R.txt" > "$GEN/${pkg//.//}/R.java"
    done
    rm -f "$W/lib-R.txt"
    [ -s "$W/lib-R-missing.txt" ] && echo "[android-res] $(awk '{n += (NF - 1) / 2} END {print n}' "$W/lib-R-missing.txt") library R.txt symbols have no resource in this build (pruned -v3x, or built against other versions): see $W/lib-R-missing.txt"
  fi
  mv "$W/resources.ap_.tmp" "$W/resources.ap_"
fi

# ---------------------------------------------------------------- 4. Robolectric config
mkdir -p "$CFG"
cat > "$CFG/test_config.properties.tmp" <<EOF
android_merged_manifest=$W/AndroidManifest.xml
android_merged_assets=$W/assets
android_resource_apk=$W/resources.ap_
android_custom_package=$PACKAGE
EOF
cmp -s "$CFG/test_config.properties.tmp" "$CFG/test_config.properties" 2>/dev/null \
  && rm "$CFG/test_config.properties.tmp" || mv "$CFG/test_config.properties.tmp" "$CFG/test_config.properties"

#!/bin/bash
# Builds the JNI stand-ins under stubs/native/<name>/ (*.c with gcc, *.cc with g++) into
# $TARGET/native/lib<name>.so for the machine it runs on (x86_64 or aarch64). Each <name>/libs
# lists what the library links: pkg-config package names, or plain -l flags. stubs/native/common
# holds shared headers. Tests and the app start find the libraries through
# -Djava.library.path=$TARGET/native. Run by Maven (generate-sources).
set -euo pipefail
: "${BASEDIR:?BASEDIR not set}" "${TARGET:?TARGET not set}"
OUT=$TARGET/native
mkdir -p "$OUT"
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$jdk")   # java.home of an old JDK layout is <jdk>/jre
common=$BASEDIR/stubs/native/common
for dir in "$BASEDIR"/stubs/native/*/; do
  name=$(basename "$dir")
  srcs=$(find "$dir" -maxdepth 1 \( -name '*.c' -o -name '*.cc' \) | sort)
  [ -n "$srcs" ] || continue
  lib=$OUT/lib$name.so
  # rebuilt only when a source, header or the libs list is newer than the library
  if [ -f "$lib" ] && [ -z "$(find "$dir" "$common" -newer "$lib" -type f)" ]; then continue; fi
  flags=()
  if [ -f "$dir/libs" ]; then
    for dep in $(cat "$dir/libs"); do
      case $dep in -*) flags+=("$dep") ;; *) flags+=($(pkg-config --cflags --libs "$dep")) ;; esac
    done
  fi
  cc=gcc; grep -q '\.cc$' <<< "$srcs" && cc=g++
  $cc -O2 -fPIC -shared -Wl,--no-undefined -I"$jdk/include" -I"$jdk/include/linux" -I"$common" \
    $srcs "${flags[@]}" -o "$lib"
  echo "[build-native] $lib"
done

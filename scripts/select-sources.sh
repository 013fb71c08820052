#!/bin/bash
# Links the sources that the build compiles into $TARGET/src-main: every .java/.kt file under
# src/main/java and stubs/java, less the files listed in excluded-sources.txt ($EXCLUDED; paths from the
# project root, one per line; '#' starts a comment); likewise src/test/java into $TARGET/src-test.
# Run by Maven (generate-sources).
set -euo pipefail
: "${BASEDIR:?BASEDIR not set}" "${TARGET:?TARGET not set}"
OUT=$TARGET/src-main
LIST=${EXCLUDED:-$BASEDIR/excluded-sources.txt}
cd "$BASEDIR"
mkdir -p "$TARGET"
roots=(); for d in src/main/java stubs/java src/test/java; do [ -d "$d" ] && roots+=("$d"); done
find "${roots[@]}" -type f \( -name '*.java' -o -name '*.kt' \) | sort > "$TARGET/sources-all.txt"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$LIST" 2>/dev/null | sort -u > "$TARGET/sources-excluded.txt" || true
comm -13 "$TARGET/sources-all.txt" "$TARGET/sources-excluded.txt" | sed 's/^/[select-sources] listed but absent: /' >&2 || true
comm -23 "$TARGET/sources-all.txt" "$TARGET/sources-excluded.txt" > "$TARGET/sources-included.txt"
rm -rf "$OUT" "$TARGET/src-test"; mkdir -p "$OUT" "$TARGET/src-test"
while IFS= read -r f; do
  case "$f" in src/test/java/*) out=$TARGET/src-test ;; *) out=$OUT ;; esac
  rel=${f#src/main/java/}; rel=${rel#stubs/java/}; rel=${rel#src/test/java/}
  mkdir -p "$out/$(dirname "$rel")"
  ln -s "$BASEDIR/$f" "$out/$rel"
done < "$TARGET/sources-included.txt"
echo "[select-sources] $(wc -l < "$TARGET/sources-included.txt") sources in the build, $(wc -l < "$TARGET/sources-excluded.txt") excluded"

#!/bin/bash
# Developer tool: compiles the shared build plus candidate files in a private build directory,
# without touching excluded-sources.txt, and prints the compiler errors by source path.
#   tools/try-build.sh NAME [PATH...]          PATH: files or directories to add to the build
#   TEST=SomeTest tools/try-build.sh NAME ...  also runs those tests (surefire -Dtest syntax)
# Files that git does not track yet and that nobody has taken off the list with
# tools/include-sources.sh (.included-new) are somebody's work in progress: they stay out of this
# build unless they are candidates (test files named in TEST count as candidates).
# Output: target-NAME/, full log in target-NAME.log. Exit status: Maven's.
set -uo pipefail
cd "$(dirname "$0")/.."
name=${1:?usage: tools/try-build.sh NAME [PATH...]}; shift
root=$PWD
cands=$(for p in "$@"; do p=${p%/}; if [ -d "$p" ]; then find "$p" -type f \( -name '*.kt' -o -name '*.java' \); else echo "$p"; fi; done | sort -u)
if [ -n "${TEST:-}" ]; then
  for t in ${TEST//,/ }; do t=${t%%#*}; t=${t##*.}; t=${t//\*/.*}
    cands+=$'\n'$(find src/test/java -type f \( -name '*.kt' -o -name '*.java' \) | grep -E "/$t\.(kt|java)$" || true)
  done
fi
list=$root/target-$name.excluded.txt
{ cat excluded-sources.txt
  git ls-files --others --exclude-standard -- src/main/java stubs/java src/test/java | grep -E '\.(kt|java)$' \
    | grep -vxF -f <(cat .included-new 2>/dev/null; echo /dev/null) || true
} | grep -vxF -f <(printf '%s\n' "$cands" /dev/null) > "$list"
goal=${GOAL:-compile}; extra=()
if [ -n "${TEST:-}" ]; then goal=test; extra=(-Dtest="$TEST" -Dsurefire.failIfNoSpecifiedTests=false); fi
mvn -B -q "$goal" -Dbuild.dir="$root/target-$name" -Dsources.excluded="$list" ${extra[@]+"${extra[@]}"} > "$root/target-$name.log" 2>&1
rc=$?
sed -n -E "s#^\[ERROR\] (file://)?$root/target-$name/src-(main|test)/#E #p; s#^e: (file://)?$root/target-$name/src-(main|test)/#E #p" "$root/target-$name.log" | sort -u
if [ $rc -ne 0 ] && ! grep -q "^E \|src-main" "$root/target-$name.log"; then tail -40 "$root/target-$name.log"; fi
[ -n "${TEST:-}" ] && grep -E "Tests run:|FAIL|<<<" "$root/target-$name.log" | head -40
echo "[try-build] $name: exit $rc ($(grep -c '' <<< "$cands") candidate files; log target-$name.log)"
exit $rc

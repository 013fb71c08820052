#!/bin/bash
# Developer tool: compiles the shared build plus candidate files in a private build directory,
# without touching excluded-sources.txt, and prints the compiler errors by source path.
#   tools/try-build.sh NAME [PATH...]          PATH: files or directories to add to the build
#   TEST=SomeTest tools/try-build.sh NAME ...  also runs those tests (surefire -Dtest syntax)
# Output: target-NAME/, full log in target-NAME.log. Exit status: Maven's.
set -uo pipefail
cd "$(dirname "$0")/.."
name=${1:?usage: tools/try-build.sh NAME [PATH...]}; shift
root=$PWD
cands=$(for p in "$@"; do p=${p%/}; if [ -d "$p" ]; then find "$p" -type f \( -name '*.kt' -o -name '*.java' \); else echo "$p"; fi; done | sort -u)
list=$root/target-$name.excluded.txt
if [ -n "$cands" ]; then grep -vxF -f <(printf '%s\n' "$cands") excluded-sources.txt > "$list"; else cp excluded-sources.txt "$list"; fi
goal=compile; extra=()
if [ -n "${TEST:-}" ]; then goal=test; extra=(-Dtest="$TEST" -Dsurefire.failIfNoSpecifiedTests=false); fi
mvn -B -q "$goal" -Dbuild.dir="$root/target-$name" -Dsources.excluded="$list" ${extra[@]+"${extra[@]}"} > "$root/target-$name.log" 2>&1
rc=$?
sed -n -E "s#^\[ERROR\] (file://)?$root/target-$name/src-main/#E #p; s#^e: (file://)?$root/target-$name/src-main/#E #p" "$root/target-$name.log" | sort -u
if [ $rc -ne 0 ] && ! grep -q "^E \|src-main" "$root/target-$name.log"; then tail -40 "$root/target-$name.log"; fi
[ -n "${TEST:-}" ] && grep -E "Tests run:|FAIL|<<<" "$root/target-$name.log" | head -40
echo "[try-build] $name: exit $rc ($(grep -c '' <<< "$cands") candidate files; log target-$name.log)"
exit $rc

#!/bin/bash
# Developer tool: takes files (or every file under directories) off excluded-sources.txt, under a
# lock so that several people can do it at once. Do it once they compile (tools/try-build.sh).
# New files (not yet tracked by git) are noted in .included-new, which tools/try-build.sh reads.
set -euo pipefail
cd "$(dirname "$0")/.."
cands=$(for p in "$@"; do p=${p%/}; if [ -d "$p" ]; then find "$p" -type f \( -name '*.kt' -o -name '*.java' \); else echo "$p"; fi; done | sort -u)
[ -n "$cands" ] || exit 0
exec 9>>.excluded-sources.lock
flock 9
grep -vxF -f <(printf '%s\n' "$cands") excluded-sources.txt > excluded-sources.txt.new || true
mv excluded-sources.txt.new excluded-sources.txt
printf '%s\n' "$cands" >> .included-new
echo "[include-sources] $(grep -vc '^#' excluded-sources.txt) files still excluded"

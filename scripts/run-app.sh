#!/bin/bash
# Starts the app under Robolectric as a user starts it (see src/test/java/.../AppMain.java):
# the manifest's Application, then the launcher activity or the intent given; taps the given view
# ids in order; writes a PNG of the visible window and prints the visible texts.
#   scripts/run-app.sh [--activity CLASS] [--action ACTION] [--data URI] [--type MIME]
#                      [--extras k=v,k=v] [--tap id1,id2] [--png FILE] [--idle SECONDS]
set -euo pipefail
cd "$(dirname "$0")/.."
props=()
while [ $# -gt 0 ]; do
  case "$1" in
    --activity) props+=("-Dapp.activity=$2") ;;
    --action) props+=("-Dapp.action=$2") ;;
    --data) props+=("-Dapp.data=$2") ;;
    --type) props+=("-Dapp.type=$2") ;;
    --extras) props+=("-Dapp.extras=$2") ;;
    --tap) props+=("-Dapp.tap=$2") ;;
    --png) props+=("-Dapp.png=$2") ;;
    --idle) props+=("-Dapp.idle.seconds=$2") ;;
    *) echo "unknown option $1" >&2; exit 2 ;;
  esac
  shift 2
done
mvn -q -B test-compile
mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
    -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test -DexcludeTypes=aar
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx3g --add-opens=java.base/java.io=ALL-UNNAMED -Djava.library.path=target/native \
    ${props[@]+"${props[@]}"} \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
    com.garlerix.sound.record.AppMain

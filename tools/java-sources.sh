#!/usr/bin/env bash
# usage: tools/java-sources.sh <out-file> <generated-r-dir>
# Lists the .java files for javac: the app's, the stand-ins' and the generated R classes.
set -euo pipefail
out=$1; gen=$2
find src/main/java stubs/java "$gen" -name '*.java' | sort > "$out"

#!/usr/bin/env bash
# usage: tools/java-sources.sh <compile-list> <out-file> <generated-r-dir>
# Lists the .java files of the compile list (and the generated R classes) for javac.
set -euo pipefail
list=$1; out=$2; gen=$3
{ grep -v '^[[:space:]]*$' "$list" | while read -r p; do
    [ -e "$p" ] && find "$p" -name '*.java'
  done
  find "$gen" -name '*.java'
} | sort -u > "$out"

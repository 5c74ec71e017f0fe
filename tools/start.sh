#!/usr/bin/env bash
# Starts the app as Android would, under Robolectric, beside the server stand-in (README), then
# prints the texts of the screen that appears; its picture is target/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
echo "Screen after the splash (target/start.png):"
cat target/start.txt; echo

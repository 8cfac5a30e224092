#!/usr/bin/env bash
# The start: boots the app under Robolectric with the stand-in server and plays the host lines of
# the file given, or of standard input when none is given; further arguments go to Maven
# (-DserverDown=true leaves the stand-in server stopped).
set -euo pipefail
script=${1:-}
shift || true
if [ -z "$script" ] || [ "$script" = "-" ]; then
  script=$(mktemp)
  cat > "$script"
fi
script=$(realpath "$script")
cd "$(dirname "$0")/.."
mvn -B -q test-compile surefire:test -Dtest=HostExample -Dscript="$script" "$@"

#!/usr/bin/env bash
# Starts the app as a user would: builds if needed, starts the stub backend, starts the launcher (or the
# route or deep link given as the first argument) under Robolectric, prints the view tree and writes a PNG.
# Usage: bash scripts/start.sh [route-or-deep-link] [png-path]
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
png="$(realpath -m "${2:-$root/target/screen.png}")"
cd "$root"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.target="${1:-}" -Dstart.png="$png" -DtrimStackTrace=false

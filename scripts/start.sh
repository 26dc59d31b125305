#!/usr/bin/env bash
# Starts the app under Robolectric (see StartApp.java): prints the main screen and, where Robolectric's
# native graphics load (not on Linux Arm), saves a screenshot to target/main-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
graphics=()
case "$(uname -s)-$(uname -m)" in
  Linux-x86_64|Darwin-*) graphics=(-Drobolectric.graphicsMode=NATIVE) ;;
esac
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "${graphics[@]}" -DtrimStackTrace=false \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false

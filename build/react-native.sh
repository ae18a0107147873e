#!/usr/bin/env bash
# Puts the classes of React Native 0.63.4 (the host that loads react/tracking/ExceptionsLoggerPackage.kt) on the
# class path: the npm package react-native@0.63.4 ships the AAR; its classes.jar is unpacked into the classes folder.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
dir="$target/react-native"
if [ ! -f "$dir/classes.jar" ]; then
    mkdir -p "$dir"
    (cd "$dir" && npm pack --silent react-native@0.63.4 >/dev/null)
    tar xzf "$dir/react-native-0.63.4.tgz" -C "$dir" package/android/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar
    unzip -qo "$dir/package/android/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar" classes.jar -d "$dir"
    rm -rf "$dir/package" "$dir/react-native-0.63.4.tgz"
fi
mkdir -p "$target/classes"
unzip -qo "$dir/classes.jar" -d "$target/classes"

#!/usr/bin/env bash
# Puts the React Native AAR of npm's react-native package into the local Maven repository,
# so that the build can unpack it like any other AAR. Runs once; later builds find it there.
set -euo pipefail
repo=$1
version=0.70.15
dest=$repo/com/facebook/react/react-native/$version
[ -f "$dest/react-native-$version.aar" ] && exit 0
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
(cd "$tmp" && npm pack --silent "react-native@$version" >/dev/null)
tar -xzf "$tmp"/react-native-$version.tgz -C "$tmp" "package/android/com/facebook/react/react-native/$version"
mkdir -p "$dest"
cp "$tmp/package/android/com/facebook/react/react-native/$version"/react-native-$version-release.aar "$dest/react-native-$version.aar"
cp "$tmp/package/android/com/facebook/react/react-native/$version"/react-native-$version.pom "$dest/react-native-$version.pom"

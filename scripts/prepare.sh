#!/usr/bin/env bash
# Fetches what Maven can't put on a classpath by itself: the React Native AAR (from npm) and the
# AARs that pom.xml lists, unzipped into .build/aar so that their classes.jar and res/ can be used.
set -euo pipefail
cd "$(dirname "$0")/.."
repo=${MAVEN_REPO:-$HOME/.m2/repository}
bash scripts/react-native.sh "$repo"
mvn -B -q --no-transfer-progress dependency:copy@copy-aars
for file in .build/aar-files/*.aar; do
  dir=.build/aar/$(basename "$file" .aar)
  [ -f "$dir/classes.jar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$file" -d "$dir"
  [ -f "$dir/classes.jar" ] || (cd "$dir" && zip -q classes.jar AndroidManifest.xml)
  # Debian's aapt reads an id only in its older form: <item type="id" name="..."/>
  [ -f "$dir/res/values/values.xml" ] && sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' "$dir/res/values/values.xml"
done

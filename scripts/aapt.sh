#!/usr/bin/env bash
# Makes R.java for every R package that the code imports, and the resources apk, with Debian's aapt;
# then writes the test config that tells Robolectric where the merged manifest, apk and assets are.
set -euo pipefail
base=$1
target=$base/target
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/test-classes/com/android/tools"
res=()
packages=(com.fenriro.sdk.camera com.fenriro.sdk.cameraui com.fenriro.sdk.editor com.fenriro.sdk.ve.flow
  com.fenriro.sdk.ar com.fenriro.sdk.token.storage com.fenriro.sdk.core com.fenriro.sdk.core.ui
  com.fenriro.sdk.resources4 app.editor app.timeline app.editor.timeline com.editor.android.sdk.ve.timeline
  com.fenriro.sdk.audiobrowser com.fenriro.sdk.gallery com.fenriro.sdk.drafts com.fenriro.sdk.veui com.fenriro.sdk.pip
  com.fenriro.sdk.resources app.editor.actionbuttons)
for aar in "$base"/.build/aar/*/; do
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.fenriro.sdk
CONF

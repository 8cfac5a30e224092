#!/usr/bin/env bash
# Unpacks the Android libraries (aar) that Maven copied to target/aars: their classes go to
# target/classes, their resources join the project's in one run of Debian's aapt, which writes the
# resource package and one R per package whose classes read their R at run time. Robolectric finds
# them through com/android/tools/test_config.properties.
set -euo pipefail
app_package=$1
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
r_packages="com.zalnelia.sdk.ads androidx.appcompat androidx.appcompat.resources androidx.core com.google.android.exoplayer2.ui com.google.android.gms.common"
res_libraries="appcompat-1 appcompat-resources-1 core-1 exoplayer-ui-2 play-services-basement-"

mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r"
res_args=(-S src/main/res)
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar -d "$target/aar-res/$name" 2>/dev/null && \
    unzip -qo "$target/aar-res/$name/classes.jar" -d "$target/classes"
  for lib in $res_libraries; do
    if [[ $name == "$lib"* ]]; then
      unzip -qo "$aar" 'res/*' -d "$target/aar-res/$name"
      res_args+=(-S "$target/aar-res/$name/res")
    fi
  done
done

aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$framework" -F "$target/resources.ap_" -J "$target/aar-res" --custom-package com.zalnelia.sdk.ads
for package in $r_packages; do
  mkdir -p "$target/generated-sources/r/${package//.//}"
  sed "s/^package com.zalnelia.sdk.ads;/package $package;/" "$target/aar-res/R.java" \
    > "$target/generated-sources/r/${package//.//}/R.java"
done

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$app_package
PROPS

#!/usr/bin/env bash
# What an Android build does before compiling, for Maven: unpacks the AARs that
# maven-dependency-plugin copied to target/aar-files, puts their classes on the
# class path (target/classes), compiles the app's and the libraries' resources
# with Debian's aapt (R.java for every package, and the resource APK), writes
# BuildConfig, and tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
target=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r

mkdir -p "$target/aars" "$target/classes" "$gen"
res_args=() packages=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aars/$name
  if [[ ! -f $dir/.unpacked || $aar -nt $dir/.unpacked ]]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -qo "$jar" -d "$target/classes" -x "META-INF/*" 2>/dev/null || true
    done
    touch "$dir/.unpacked"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # Chuck's screens need the design library; the app uses only its interceptor's values and drawables.
  [[ $name == library ]] && rm -rf "$dir"/res/layout* "$dir"/res/menu*
  # Classes only: material is here for navigation-ui's class references (its resources need
  # cardview), the old support library for Chuck's (its resources clash with AndroidX's).
  [[ $name != material && $pkg != android.support.* && -d $dir/res && -n $(ls -A "$dir/res") ]] && res_args+=(-S "$dir/res")
  [[ -n $pkg ]] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"

build_type=${BUILD_TYPE:-debug}
mkdir -p "$gen/com/velvilia/driver"
cat > "$gen/com/velvilia/driver/BuildConfig.java" <<JAVA
package com.velvilia.driver;

public final class BuildConfig {
  public static final boolean DEBUG = ${build_type/release/false};
  public static final String APPLICATION_ID = "com.velvilia.driver";
  public static final String BUILD_TYPE = "$build_type";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.1";
}
JAVA
sed -i 's/DEBUG = debug;/DEBUG = true;/' "$gen/com/velvilia/driver/BuildConfig.java"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.velvilia.driver
PROPS

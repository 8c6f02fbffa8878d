#!/usr/bin/env bash
# The Android part of the Maven build (called by app/pom.xml at generate-sources):
# unpacks the AARs onto the class paths, makes R (and core's R2) and the resource apk with Debian's aapt,
# compiles the face-detect library's stand-in, and tells Robolectric where they are.
# usage: android-build.sh <src dir> <target dir> <java.home of the build's JDK>
set -euo pipefail
src=$1; target=$2; jdk=$3
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar/x"

res=(-S "$src/main/res"); pkgs=com.fenvero.runonce.core:com.fenvero.runonce.hk:com.callavex.base.arch
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
    name=$(basename "$aar" .aar); dir=$target/aar/x/$name
    case $aar in */test/*) [ -e "$target/aar/main/$name.aar" ] && continue; out=$target/test-classes ;; *) out=$target/classes ;; esac
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -e "$jar" ] && { unzip -qqo "$jar" -d "$out" -x "META-INF/*" 2>/dev/null || [ $? -le 1 ]; }; done
    [ "$out" = "$target/classes" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done

aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$src/main/AndroidManifest.xml" "${res[@]}" \
    -A "$src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$pkgs" -F "$target/resources.ap_"

# ButterKnife's constants: core's R under the name R2
core=$target/generated-sources/r/com/fenvero/runonce/core
sed 's/public final class R {/public final class R2 {/' "$core/R.java" > "$core/R2.java"

# the face-detect native library's stand-in, on surefire's java.library.path
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libface-detect.so" \
    "$src/../stubs/face-detect/face_detect.c" -lm

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$src/main/AndroidManifest.xml
android_custom_package=com.fenvero.runonce
EOF

#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aars/{main,test}/ into what
# javac, kotlinc, Robolectric and aapt need, then links the resources with Debian's aapt
# (against API 29's framework-res.apk). Run by maven-antrun-plugin in generate-sources:
#   build/android-res.sh <basedir> <build dir>
# Writes:
#   target/aars/{main,test}/<aar>/           each AAR unpacked (res/, R.txt, manifest, classes.jar)
#   target/classes, target/test-classes      the AARs' classes.jar (and libs/*.jar) extracted, so
#                                            they are on the compile / test class path
#   target/generated-sources/aapt/**/R.java  the app's R (all resources) and, for each library,
#                                            an R with just the symbols of its R.txt (as AGP does)
#   target/android/resources.ap_             binary resources + manifest, read by Robolectric
#   target/test-classes/com/android/tools/test_config.properties   tells Robolectric where they are
set -euo pipefail
basedir=$1
target=$2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
gen=$target/generated-sources/aapt
out=$target/android
props=$target/test-classes/com/android/tools/test_config.properties

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "android-res.sh: needs $tool (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-res.sh: needs $framework (apt-get install android-framework-res)" >&2; exit 1; }

package_of() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }

# 1. Unpack each AAR into its own folder and extract its classes onto the right class path.
unpack() { # <dir with *.aar> <classes dir>
  local aar dir jar stamp
  mkdir -p "$2/.aars"
  for aar in "$1"/*.aar "$1"/*.jar; do
    [ -e "$aar" ] || continue
    dir=${aar%.*}
    stamp=$2/.aars/$(basename "$aar")   # gone with the classes dir, so a wiped dir is refilled
    if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ] || [ ! -d "$dir" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      case $aar in *.jar) cp "$aar" "$dir/classes.jar";; esac
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
      done
      rm -f "$2/module-info.class"
      touch "$stamp"
    fi
  done
}
mkdir -p "$target/classes" "$target/test-classes" "$out" "$(dirname "$props")"
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"
unpack "$target/aars/classes-only" "$target/classes"   # their res/ never goes to aapt
# What Jetifier did for the original build: ARouter hands a fragment route its extras only if the
# fragment is a (support) Fragment, which the app's androidx fragments are since that rewrite.
arouter=$target/classes/com/alibaba/android/arouter/launcher/_ARouter.class
if grep -q android/support/v4/app/Fragment "$arouter"; then
  perl -0777 -pi -e 's{\x01\x00\x1fandroid/support/v4/app/Fragment}{\x01\x00\x1eandroidx/fragment/app/Fragment}g' "$arouter"
fi

# 2. Robolectric's build-system properties (rewritten only when they change).
new_props="android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$(package_of "$manifest")"
[ "$(cat "$props" 2>/dev/null)" = "$new_props" ] || printf '%s\n' "$new_props" > "$props"

# 3. aapt, unless nothing changed since the last resources.ap_.
if [ -f "$out/resources.ap_" ] && [ -f "$out/R.txt" ] && \
   [ -z "$(find "$manifest" "$basedir/src/main/res" "$basedir/src/main/assets" "$target/aars/main" -newer "$out/resources.ap_" -print -quit 2>/dev/null)" ]; then
  echo "android-res.sh: resources up to date"
  exit 0
fi
res_args=(-S "$basedir/src/main/res")   # the first -S wins; the libraries' res/ are overlays
assets=()
for d in "$target/aars/main"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
done
if [ -d "$basedir/src/main/assets" ]; then assets=(-A "$basedir/src/main/assets" "${assets[@]}"); fi

rm -rf "$gen" && mkdir -p "$gen"
(set -x; aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$framework" \
  "${res_args[@]}" \
  ${assets[@]+"${assets[@]}"} \
  --extra-packages com.cyz.virtualapk.hostlib:com.to.tosdk:com.starbab.page \
  -J "$gen" \
  --output-text-symbols "$out" \
  -F "$out/resources.ap_")

# 4. One R class per library package, with the symbols that library's R.txt lists and the
#    values the app got (what the Android Gradle plugin generates for an app's libraries).
for d in "$target/aars/main"/*/; do
  d=${d%/}
  [ -s "$d/R.txt" ] || continue
  pkg=$(package_of "$d/AndroidManifest.xml")
  [ "$pkg" = "$(package_of "$manifest")" ] && continue
  file=$gen/${pkg//.//}/R.java
  [ -e "$file" ] && continue           # two AARs with one package: the first one's R is kept
  mkdir -p "$(dirname "$file")"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; typ[k] = $1; next }
    { k = $2 " " $3
      if (!(k in val) || (k in done)) next
      done[k] = 1
      if (!($2 in seen)) { seen[$2] = 1; order[++n] = $2 }
      body[$2] = body[$2] "    public static final " typ[k] " " $3 " = " val[k] ";\n" }
    END {
      print "/* Generated by build/android-res.sh from R.txt. */\npackage " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
      print "}"
    }' "$out/R.txt" "$d/R.txt" > "$file"
done
echo "android-res.sh: R classes for $(find "$gen" -name R.java | wc -l) packages"

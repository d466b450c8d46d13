#!/usr/bin/env bash
# tools/aapt.sh BASEDIR TARGETDIR FRAMEWORK_APK   (run by Maven in generate-sources)
# 1. unpacks every AAR listed in TARGETDIR/aar.list (Maven resolution order) to TARGETDIR/aar/<name>/
#    and its classes.jar into TARGETDIR/classes (=> on the compile and test classpath);
#    test-scoped AARs (TARGETDIR/test-aar.list) only into TARGETDIR/test-classes
# 2. aapt v1 packages app + AAR resources into TARGETDIR/resources.ap_ and writes the
#    library R.java files (same ids) to TARGETDIR/generated-sources/aapt
# 3. writes the Robolectric build-system config (com/android/tools/test_config.properties)
set -euo pipefail
base=$1 target=$2 fw=$3
gen=$target/generated-sources/aapt stamp=$target/aapt.stamp
# up to date? (same AAR lists, no res/manifest/script change since the last run)
if cat "$target/aar.list" "$target/test-aar.list" | cmp -s - "$stamp" && [ -z "$(find "$base/src/main/res" \
     "$base/src/main/AndroidManifest.xml" "$0" -newer "$stamp" -print -quit)" ]; then exit 0; fi
rm -rf "$gen" "$target/aar" && mkdir -p "$gen" "$target/aar" "$target/classes" "$target/test-classes/com/android/tools"
args=(-S "$base/src/main/res") pkgs=()
IFS=: read -ra taars < "$target/test-aar.list" || true
for a in "${taars[@]}"; do unzip -q -o "$a" classes.jar -d "$target/aar/test" && unzip -q -o "$target/aar/test/classes.jar" -d "$target/test-classes"; done
IFS=: read -ra aars < "$target/aar.list" || true   # (file has no trailing newline)
for a in "${aars[@]}"; do
  d=$target/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$target/classes"
  if [ -d "$d/res" ]; then
    # resources for API >= 30 may use framework attrs/colors missing from the API-29 framework-res
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    # aapt2-isms that aapt v1 rejects: <id name=x/>, a format on a framework attr in a styleable,
    # a <dimen> holding a fraction (30%),
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    # ... and forward references to ids defined later in the same file
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    args+=(-S "$d/res")                             # first -S wins on conflicts
  fi
  if [ -s "$d/R.txt" ]; then                        # library has resources -> needs its R class
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" -I "$fw" \
  -F "$target/resources.ap_" -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# the committed R.java is compiled instead of aapt's; every resource that both name must have the same id
mv "$gen/com/galretor/app/R.java" "$target/aapt-app-R.java"
bad=$(awk 'NR == FNR { id[$1 " " $2] = $3; next } ($1 " " $2) in id && id[$1 " " $2] != $3' \
  <(awk -f "$base/tools/rfields.awk" "$target/aapt-app-R.java") <(awk -f "$base/tools/rfields.awk" "$base/src/main/java/com/galretor/app/R.java"))
if [ -n "$bad" ]; then echo "R.java ids not pinned by res/values/public.xml (see $target/aapt-app-R.java):" >&2; echo "$bad" >&2; exit 1; fi
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galretor.app
PROPS
cat "$target/aar.list" "$target/test-aar.list" > "$stamp"

#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by exec-maven-plugin in generate-sources:
# - puts each AAR's classes on the class path (main AARs in target/classes, test-only ones in
#   target/test-classes);
# - links the app's res with every AAR's res into a resource apk with Debian's aapt;
# - writes an R class for each AAR package, with the ids aapt gave;
# - writes the merged manifest and Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
A=$T/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf "$A" "$T/generated-sources/r"
mkdir -p "$A/aar" "$A/res" "$A/rgen" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# 1. classes of the AARs
res_args=()
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$A/aar/$name
  unzip -q -o "$aar" -d "$dir"
  dest=$T/test-classes
  [ -f "$T/aar/main/$name.aar" ] && dest=$T/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF'
  done
  # 2. their resources, with what the API-29 aapt can't read taken out
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$A/res/$name"
    find "$A/res/$name" -name '*.xml' -exec sed -i -E \
      -e '/<item name="android:lStar"/d; /<attr name="android:lStar"/d; s/ android:lStar="[^"]*"//g' \
      -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$A/res/$name")
  fi
done

# 3. the merged manifest: the app's, with the activity that compose tests start
sed -e 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  src/main/AndroidManifest.xml > "$A/AndroidManifest.xml"

aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$A/AndroidManifest.xml" -I "$FRAMEWORK" -S src/main/res "${res_args[@]}" \
  -F "$A/resources.ap_" -m -J "$A/rgen" --output-text-symbols "$A"

# 4. an R class per AAR package, from its R.txt names and the linked ids
for dir in "$A"/aar/*/; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ "$pkg" != by.peltelin.demobank ] || continue
  out=$T/generated-sources/r/${pkg//.//}
  mkdir -p "$out"
  cat "$dir/R.txt" >> "$out/R.txt"
done
find "$T/generated-sources/r" -name R.txt | while read -r names; do
  pkg=$(dirname "${names#$T/generated-sources/r/}"); pkg=${pkg//\//.}
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; next }
    { key = $2 " " $3; if (!(key in val) || seen[key]++) next; types[$2]; line[$2] = line[$2] \
        "    public static " $1 " " $3 " = " val[key] ";\n" }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (t in types) print "  public static final class " t " {\n" line[t] "  }"
      print "}"
    }' "$A/R.txt" "$names" > "$(dirname "$names")/R.java"
  rm "$names"
done

# 5. Robolectric's test config
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$A/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=by.peltelin.demobank
EOF

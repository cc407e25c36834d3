#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files, then links src/main/res with the res/ of every unpacked AAR (target/aars) through Debian's aapt:
# writes R.java for the app and for each AAR's package, and the packed resources Robolectric loads.
# Arguments: the project folder, the build folder, then any further package that needs an R class of its own.
set -euo pipefail
base=$(cd "$1" && pwd)
mkdir -p "$2"
target=$(cd "$2" && pwd)
shift 2
out=$target/aapt
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
# Unpack each AAR once: its classes (classes.jar and libs/*.jar) into target/classes.
mkdir -p "$target/aars" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  dir=$target/aars/$(basename "$aar" .aar)
  [ -d "$dir" ] && continue
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
done
rm -rf "$out" "$gen"
mkdir -p "$out/res" "$out/ids/values" "$gen"
args=()
for dir in "$target"/aars/*/; do
  name=$(basename "$dir")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  [ -d "$dir/res" ] || continue
  cp -r "$dir/res" "$out/res/$name"
  # aapt 1 takes no format on an android: attribute inside a declare-styleable, nor the <id> tag;
  # Android 10's framework has no android:lStar (the styleable keeps the app's own lStar).
  find "$out/res/$name" -name '*.xml' -path '*values*' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr name="android:lStar"\/>//g' \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
  args+=(-S "$out/res/$name")
done
# aapt 1 rejects an @id/ that the AAR layouts use before it is declared: declare them all up front.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@(\+)?id/[A-Za-z0-9_]+' "$out/res" 2>/dev/null | sed -E 's/@\+?id\///' | sort -u |
    sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$out/ids/values/aar_ids.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${args[@]}" -S "$out/ids" \
  -J "$gen" --output-text-symbols "$out" -F "$out/resources.ap_"
# Each AAR reads its own R class: write it from the AAR's R.txt with the values the app's R.txt
# holds. A package named on the command line gets every resource.
python3 - "$out/R.txt" "$gen" "$target/aars" "$@" <<'PY'
import glob, os, re, sys
symbols, gen, aars, extra = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
values = {}
for line in open(symbols):
    kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
    values[(rtype, name)] = (kind, value)
def write(package, entries):
    path = os.path.join(gen, *package.split("."), "R.java")
    if os.path.exists(path):
        return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    by_type = {}
    for rtype, name in entries:
        if (rtype, name) not in values and "_android_" in name:
            # An android: attribute dropped above reads the index of the app attribute of its name.
            fallback = name.replace("_android_", "_", 1)
            if (rtype, fallback) in values:
                values[(rtype, name)] = values[(rtype, fallback)]
        if (rtype, name) in values:
            by_type.setdefault(rtype, []).append(name)
    with open(path, "w") as out:
        out.write("package %s;\n\npublic final class R {\n" % package)
        for rtype, names in sorted(by_type.items()):
            out.write("  public static final class %s {\n" % rtype)
            for name in sorted(set(names)):
                kind, value = values[(rtype, name)]
                out.write("    public static %s %s = %s;\n" % (kind, name, value.replace("{", "new int[] {")))
            out.write("  }\n")
        out.write("}\n")
for manifest in sorted(glob.glob(os.path.join(aars, "*", "AndroidManifest.xml"))):
    found = re.search(r'package="([^"]+)"', open(manifest).read())
    rtxt = os.path.join(os.path.dirname(manifest), "R.txt")
    if found and os.path.exists(rtxt):
        write(found.group(1), [tuple(l.split(" ", 3)[1:3]) for l in open(rtxt) if l.strip()])
for package in extra:
    write(package, list(values))
PY
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.witbox.courses
PROPS

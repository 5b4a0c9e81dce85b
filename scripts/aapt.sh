#!/usr/bin/env bash
# Unpacks the aar dependencies that Maven copied to target/aars (classes into target/classes or
# target/test-classes) and runs Debian's aapt over the app's and the aars' resources, writing the R
# classes to the generated sources and the resource table to target/resources.ap_ (for Robolectric).
set -euo pipefail
target=$1
gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
x=$target/aars/x
rm -rf "$x" "$gen" "$target/pins-res" "$target/pins-tmp"
mkdir -p "$x" "$gen" "$target/classes" "$target/test-classes" "$target/pins-res/values" "$target/pins-tmp"

unpack() { # scope, classes dir
    for aar in "$target/aars/$1"/*.aar; do
        [ -e "$aar" ] || continue
        local d=$x/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

res_args=() packages=()
for d in "$x"/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    # aapt v1 does not know aapt2's shorthand <id name="x"/>
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ "$pkg" = androidx.cardview ] || packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}:com.lib.common")

# androidx.cardview keeps its hand-written R: its ids are pinned in src/main/res/values/public.xml.
# aapt v1 then needs every resource type pinned, so pin one resource of each type that public.xml
# leaves out, to a free type id.
cp -r "$base/src/main/res" "$target/pins-tmp/res"
rm "$target/pins-tmp/res/values/public.xml"
aapt package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$target/pins-tmp/res" "${res_args[@]}" --output-text-symbols "$target/pins-tmp" -J "$target/pins-tmp"
awk '
    BEGIN { split("attr color dimen style", t, " "); for (i in t) pinned[t[i]] = 1
            split("02 04 07 08 09 0a 0b 0c 0d 0e 0f 11 12 13 14 15 16 17", free, " "); n = 0 }
    $2 != "styleable" && !($2 in pinned) { pinned[$2] = 1
        printf "    <public type=\"%s\" name=\"%s\" id=\"0x7f%s0000\"/>\n", $2, $3, free[++n] }
' "$target/pins-tmp/R.txt" > "$target/pins-tmp/pins.txt"
{ echo '<resources>'; cat "$target/pins-tmp/pins.txt"; echo '</resources>'; } > "$target/pins-res/values/pins.xml"

aapt package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" -S "$target/pins-res" "${res_args[@]}" \
    -m -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

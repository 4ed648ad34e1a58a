#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
# target/classes (androidx.test ones to target/test-classes), and Debian's aapt links the app's
# resources with theirs into target/resources.ap_ and writes R for the app and every library.
set -euo pipefail
framework=$1
t=target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    dest="$t/classes"
    [[ $name == androidx.test.* ]] && dest="$t/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -qqo "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
        # aapt v1 rejects a format on attributes of the android namespace (constraintlayout).
        find "$dir/res" -name '*.xml' -path '*values*' -exec \
            sed -i -E 's/<attr format="[^"]*" name="(android:[A-Za-z]+)"/<attr name="\1"/g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [[ -s $dir/R.txt ]]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" \
    -J "$t/generated-sources/r" --extra-packages "$extra" \
    -F "$t/resources.ap_"

#!/bin/bash
# Packs the resources with aapt and fails when an id differs from R.java.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/aapt-r src/main/assets
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -m -J target/aapt-r
ids() {
	awk '/static final class/ { c = $5 } /static final int [A-Za-z0-9_]+ *= *0x/ {
		sub(/;.*/, ""); split($0, a, "int "); gsub(/ /, "", a[2]); print c "." a[2] }' "$1" | sort
}
gen=target/aapt-r/com/example/idachuappone/R.java
[ -f $gen ] || { echo "aapt made no R.java"; exit 1; }
wrong=$(comm -23 <(ids $gen) <(ids src/main/java/com/example/idachuappone/R.java))
if [ -n "$wrong" ]; then
	echo "Resource ids that differ from R.java:"; echo "$wrong"; exit 1
fi

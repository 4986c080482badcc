#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into target/classes, androidx.test monitor into
# target/test-classes) and runs Debian's aapt to make R and the resource table target/resources.ap_.
set -e
framework=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/unpacked
res=() extra=()
for aar in $t/aar/*.aar; do
	d=$t/unpacked/$(basename "$aar" .aar)
	[ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
	[ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $t/classes -x "META-INF/*" || [ $? = 11 ]; }
	[ -d "$d/res" ] && res+=(-S "$d/res")
	if [ -s "$d/R.txt" ]; then
		extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
for aar in $t/test-aar/*.aar; do
	[ -f "$aar" ] || continue
	d=$t/unpacked/test-$(basename "$aar" .aar)
	[ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
	unzip -qo "$d/classes.jar" -d $t/test-classes -x "META-INF/*" || [ $? = 11 ]
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
pkgs=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I "$framework" -J $t/generated-sources/r ${pkgs:+--extra-packages "$pkgs"} "${assets[@]}" -F $t/resources.ap_
# Manifest.java is committed under src/main/java: no second copy
find $t/generated-sources/r -name Manifest.java -delete

#!/usr/bin/env bash
# Does what Android's Gradle plugin would do here: unpacks the AARs that Maven copied into target/aar,
# makes R and the resources APK with Debian's aapt, and makes the stand-in servers' TLS certificate.
set -euo pipefail
t=target
res=() pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  mkdir -p "$out"
  for aar in $t/aar/$scope/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    [ $scope = main ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    [ -d "$d/res" ] && res+=(-S "$d/res")
  done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_

# The stand-ins' certificate, for every name that the hosts file of stubs/servers maps.
if [ ! -f $t/truststore.p12 ]; then
  san=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/servers/hosts)
  keytool -genkeypair -keystore $t/stub-keystore.p12 -storepass changeit -alias stub -keyalg RSA -keysize 2048 \
    -validity 3650 -dname CN=dns-provider.example -ext SAN="$san" -noprompt
  keytool -exportcert -keystore $t/stub-keystore.p12 -storepass changeit -alias stub -file $t/stub.cer
  keytool -importcert -keystore $t/truststore.p12 -storepass changeit -alias stub -file $t/stub.cer -noprompt
fi

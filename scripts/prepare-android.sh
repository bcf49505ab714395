#!/bin/bash
# Unpacks the libraries' AARs, makes R and the resources APK with Debian's aapt,
# and makes the keystore and hosts file through which the app reaches stubs/backend.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
RES=(-S src/main/res)
PKGS=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v '^$' | sort -u | paste -sd: -)
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_
# The backend's host names point at this machine; a keystore with a name for each serves HTTPS.
HOSTS="api.example checkup-api.example crash-reports.example help.example maps.googleapis.com www.car-leasing.example www.car-rental.example company.example maker.example"
printf '127.0.0.1 localhost\n%s %s\n' "${BACKEND_IP:-127.0.0.1}" "$HOSTS" > $T/hosts
if [ ! -f $T/server.jks ]; then
  SAN=$(for h in localhost $HOSTS; do printf 'dns:%s,' $h; done)ip:127.0.0.1
  keytool -genkeypair -keystore $T/server.jks -storepass changeit -keypass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$SAN" >/dev/null 2>&1
fi

#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar, puts their classes on Maven's class paths,
# builds the resources with aapt (R for the libraries, target/resources.ap_ for Robolectric) and
# makes the self-signed certificate of the replacement servers in stubs/ with keytool.
set -e
T=target
RES=""
PKGS=""
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar-unpacked/$scope/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
      done
      # aapt1 does not read aapt2's shorthand <id name="x"/>.
      for xml in "$dir"/res/values*/*.xml; do
        [ -e "$xml" ] && sed -i 's/<id name=/<item type="id" name=/g' "$xml"
      done
    fi
    if [ $scope = main ] && [ -d "$dir/res" ]; then
      RES="$RES -S $dir/res"
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      PKGS="$PKGS${PKGS:+:}$pkg"
    fi
  done
done
mkdir -p $T/generated-sources/aapt
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I $T/android-framework --extra-packages "$PKGS" -J $T/generated-sources/aapt -F $T/resources.ap_
# The checked-in R.java is the app's R.
rm -f $T/generated-sources/aapt/com/jalvania/halwhatsapp/R.java

if [ ! -f $T/stub-truststore.jks ]; then
  keytool -genkeypair -keystore $T/stub-keystore.jks -storepass changeit -keypass changeit -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub.local \
    -ext SAN=dns:api.notify-backend.example,dns:people.googleapis.com,dns:localhost 2>/dev/null
  keytool -exportcert -keystore $T/stub-keystore.jks -storepass changeit -alias stub -file $T/stub.cer 2>/dev/null
  keytool -importcert -noprompt -keystore $T/stub-truststore.jks -storepass changeit -alias stub -file $T/stub.cer 2>/dev/null
fi

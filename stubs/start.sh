#!/bin/sh
# Starts the program in MicroEmulator's window with the stand-ins of stubs/: the content server
# (serves stubs/server over HTTP on this machine; the emulator reaches it through a proxy setting),
# the SMS network (messages are recorded in $SMS_OUTBOX) and the phone book ($PIM_CONTACTS).
cd "$(dirname "$0")/.." || exit 1
[ -f target/voicecards-1.0.jar ] || mvn -q package -DskipTests || exit 1
CP=target/voicecards-1.0-stubs.jar:target/lib/jlayer-1.0.1.jar:target/lib/microemulator-2.0.4.jar
PORT=${CONTENT_PORT:-8480}
java -cp $CP stubs.ContentServer "$PORT" stubs/server > target/content-server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" \
    -Dsms.outbox="${SMS_OUTBOX:-target/sms-outbox.txt}" -Dpim.contacts="${PIM_CONTACTS:-stubs/contacts.txt}" \
    -cp $CP org.microemu.app.Main --appclasspath target/voicecards-1.0.jar ru.lanvetia.general.MIDlet

#!/bin/bash
# Builds the JNI stand-in (pisdk_stub.c) with the machine's gcc into OUTDIR as libpisdk.so, and for
# every library name the SDK's Java code loads (System.loadLibrary) an empty library that needs it,
# so that a JVM started with -Djava.library.path=OUTDIR finds them all and every native method of
# every name resolves to the one copy of the stand-in and its state. Usage: build.sh OUTDIR
set -e
OUT=${1:?usage: build.sh OUTDIR}
HERE=$(cd "$(dirname "$0")" && pwd)
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -w -I"$JDK/include" -I"$JDK/include/linux" -o "$OUT/libpisdk.so" "$HERE/pisdk_stub.c" -lpthread
for name in c++_shared FraunhoferAAC PI_iLiveBase PI_MediaCore UAC PIUtility AEC pslstreaming pscocosengine \
            PI_MediaPlayer ac transcoder_jni urlnativelib; do
  gcc -shared -fPIC -x c /dev/null -o "$OUT/lib$name.so" -L"$OUT" -Wl,--no-as-needed -lpisdk -Wl,-rpath,'$ORIGIN'
done

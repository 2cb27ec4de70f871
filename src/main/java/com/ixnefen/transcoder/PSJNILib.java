package com.ixnefen.transcoder;

import android.content.Context;

/**
 * JNI bindings of the streaming (psl) library: global setup, one stream per psl id, its frames,
 * statistics and control. The library is loaded by PIiLiveBaseJNI.loadNativeLibraries
 * ("pslstreaming").
 */
public final class PSJNILib {
    /**
     * Holds only static JNI entry points, so it is never instantiated.
     */
    private PSJNILib() {}

    public static native int GlobalInit(int flags, String groupId, String logDir, int logLevelConsole,
                                        String deviceId, String appId, String appKey, int logLevel);

    /**
     * Reads the device features (foreground state, network) from context; called every 500 ms.
     */
    public static void GlobalSetAndroidFeature(Context context) {
        // Build.MODEL and Build.VERSION.SDK_INT do not change while the process runs, so every
        // repeated call sends the same pair.
        nativeSetAndroidFeature(android.os.Build.MODEL, android.os.Build.VERSION.SDK_INT);
    }

    private static native void nativeSetAndroidFeature(String model, int sdkInt);

    /**
     * Opens a stream (push or recording); returns its psl id, negative on failure.
     */
    public static native int createStream(int type, String url, int delayMs, int audioTracks, int videoTracks,
                                          int dataTracks);

    /**
     * pslId is the non-negative id createStream returned; a negative result from createStream
     * names no stream.
     */
    public static native int destroyStream(int pslId);

    /**
     * Every per-stream call here takes the psl id from createStream; pushVideo and pushData share
     * one argument layout.
     */
    public static native int pushVideo(int pslId, byte[] data, int size, boolean keyFrame, long pts, long pzvt,
                                       long serverPzvt);

    public static native int pushData(int pslId, byte[] data, int size, boolean keyFrame, long pts, long pzvt,
                                      long serverPzvt);

    public static native int setStreamPaused(int pslId, boolean paused);

    public static native int resetTargetDelay(int pslId, int targetDelayMs, int flags);

    public static native int usEnablePush(int pslId, int yIndicate, int flags);

    public static native int getLastStatus(int pslId);

    public static native int postIAEvent2(int pslId, int eventId, String jsonData, long ts);

    public static native int GetSampleInfoStats(int pslId, int streamType, long[] innerSampleBrNative);

    public static native int setCameraFacing(int pslId, int cameraFacing);

    public static native int getdatabr2(int pslId);

    public static native int getnetbr2(int pslId);

    public static native int getdelayms2(int pslId);

    /**
     * getTotalSent and getPLR take no psl id, so their values are not tied to one stream.
     */
    public static native long getTotalSent();

    public static native double getPLR();

    public static native int nstestRule(int pslId, String content);

    public static native String getCap(int pslId);

    public static native int setMasterSlave(int pslId, int level);

    public static native int updateStreamParam(int pslId, int key, String value);

    public static native int InsertEventTrackingData2(int sinkId, int event, long timeMs);
}

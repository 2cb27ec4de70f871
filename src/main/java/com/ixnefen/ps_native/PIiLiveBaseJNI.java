/*
 * Gathers static entry points into the native libraries. A few Java wrappers load one of two
 * library sets at most once, guarded by a class-locked flag, and then call a native init; the
 * remaining methods are native declarations. Native methods resolve only after their library is
 * loaded, so loading has to come first, or markNativeLibrariesLoaded after the libraries are
 * loaded elsewhere. HttpsUtils reports results back through PI_HttpsCallback.
 */
package com.ixnefen.ps_native;

public final class PIiLiveBaseJNI {
    public static final int NETWORKTYPE_ONLY_IPV4 = 1;
    public static final int NETWORKTYPE_ONLY_IPV6 = 2;
    public static final int NETWORKTYPE_BOTH_IPV4_IPV6 = 3;

    public static final int PZVT_FREQ_HIGH = 0;
    public static final int PZVT_FREQ_LOW = 1;
    public static final int PZVT_FREQ_STOP = 2;

    public static final int PZBDATA_SOURCE_ROOMSERVER = 0;
    public static final int PZBDATA_SOURCE_LONGCONNECTION = 1;

    /**
     * One flag serves both loaders, so once either set is loaded the other loader does nothing;
     * every access happens under the class lock.
     */
    private static boolean sNativeLibrariesLoaded;

    private PIiLiveBaseJNI() {}

    public static void globalInitWin(int id, int domain, int runtime) {
        PIiLiveBaseJNI.loadNativeLibrariesWin();
        PIiLiveBaseJNI.Base_Global_Init(id, domain, runtime);
    }

    /**
     * Lets code that loaded the libraries itself make loadNativeLibraries skip its loads.
     */
    public static synchronized void markNativeLibrariesLoaded() {
        sNativeLibrariesLoaded = true;
    }

    /**
     * Not synchronized, and leaves the flag alone; System.loadLibrary throws UnsatisfiedLinkError
     * for a library it cannot load, which stops the rest of the list.
     */
    public static void doLoadNativeLibraries() {
        System.loadLibrary("c++_shared");
        System.loadLibrary("FraunhoferAAC");
        System.loadLibrary("PI_iLiveBase");
        System.loadLibrary("PI_MediaCore");
        System.loadLibrary("UAC");
        System.loadLibrary("PIUtility");
        System.loadLibrary("AEC");
        System.loadLibrary("pslstreaming");
        System.loadLibrary("pscocosengine");
        System.loadLibrary("PI_MediaPlayer");
        System.loadLibrary("ac");
    }

    public static synchronized void loadNativeLibraries() {
        if (!sNativeLibrariesLoaded) {
            PIiLiveBaseJNI.doLoadNativeLibraries();
            // The flag is set only after every load succeeds, so a failed attempt can be retried.
            sNativeLibrariesLoaded = true;
        }
    }

    private static synchronized void loadNativeLibrariesWin() {
        if (!sNativeLibrariesLoaded) {
            System.loadLibrary("base_win");
            System.loadLibrary("pi_mediacore");
            System.loadLibrary("pslstreaming");
            System.loadLibrary("win_transcoder");
            System.loadLibrary("sijk-win");
            System.loadLibrary("PI_iRoom");
            sNativeLibrariesLoaded = true;
        }
    }

    /**
     * Starts a new thread on every call and ignores the native return value, so the caller cannot
     * tell when init finishes.
     */
    public static void initPzvt(final int ndSelect) {
        new Thread() {
            @Override
            public void run() {
                PIiLiveBaseJNI.PI_pzvtGlobalInit(ndSelect);
            }
        }.start();
    }

    public static void globalInit(
            boolean flag, int id, int domain, int runtime, int image) {
        // With flag false nothing is loaded, so the libraries must already be in place.
        if (flag) PIiLiveBaseJNI.loadNativeLibraries();
        PIiLiveBaseJNI.Base_Global_Init2(id, domain, runtime, image);
    }

    public static void globalInit(int id, int domain, int runtime) {
        PIiLiveBaseJNI.loadNativeLibraries();
        PIiLiveBaseJNI.Base_Global_Init(id, domain, runtime);
    }

    public static long getPzvt() {
        double[] pzvt = PIiLiveBaseJNI.PI_getPzvtData();
        if (pzvt == null) {
            // -1 signals that native code returned no data.
            return -1L;
        }
        // Adds the sum of the first two values, scaled by 1000, to the millisecond clock: now
        // 1000000 with {0.5, 0.25} gives 1000750. The array needs at least two entries.
        return (long) (((double) System.currentTimeMillis()) + ((pzvt[0] + pzvt[1]) * 1E3));
    }

    public static void togglePzvtFrequency(int frequency) {
        // The value is passed straight through, without being checked against the PZVT_FREQ
        // constants.
        PIiLiveBaseJNI.PI_togglePzvtFrequency(frequency);
    }

    public static native int Base_Global_Init(int id, int domain, int runtime);

    public static native int Base_Global_Init2(int id, int domain, int runtime, int image);

    public static native void Base_Set_Foreground_Status(int status);

    public static native void Base_Set_Domain(String domain);

    public static native int Add_RS_Domain(int domain);

    public static native String Get_Base_Version();

    public static native void forceNetworkIpv6(
            int force);

    public static native void setNetworkIpvx(int networkType);

    public static native String Room_Server_Post(
            int mode, String url, String body, int timeout);

    public static native String Room_Server_Post_With_Header(
            int mode, String url, String body, String header, int timeout);

    public static native int PI_set_device_info(String model, String brand, String osVersion);

    public static native int PI_set_device_info2(
            String model, String brand, String osVersion, int sdkLevel);

    public static native String PI_get_device_info();

    public static native String PI_get_audio_delay2(int sampleRate, int channels);

    public static native int psTimerInit();

    public static native void psTimerRelease();

    public static native int psAddTask(
            PsTimerCallback callback, long interval, String name);

    public static native int psRemoveTask(int taskId);

    public static native void PI_hibernatePzvt();

    public static native int PI_resumePzvt();

    public static native int checkSoundCardSupport(
            String model, String brand, int sampleRate, int channels);

    public static native int latencyReport(
            String server,
            String session,
            String info,
            int latency,
            int type,
            int flag);

    public static native void PI_StartNSTest();

    public static native void PI_StopNSTest();

    public static native NSTestResult PI_GetNSTestResult();

    /**
     * Called by HttpsUtils on a pool thread with the result and the opaque value given to
     * httpsRequest.
     */
    public static native void PI_HttpsCallback(
            HttpsResult httpsResult, long opaque);

    public static native int PI_refreshPzvt(
            int mode, PzvtRefreshCallback cb);

    public static native void PI_stopPzvt();

    public static native double[] PI_getPzvtData();

    public static native void PI_togglePzvtFrequency(int frequency);

    public static native long PI_pzvtGlobalInit(int ndSelect);

    public static native int[] PI_get_audio_delay(int sampleRate, int channels);

    public static native int checkPZBDataAvailability(
            String data,
            int source);
}

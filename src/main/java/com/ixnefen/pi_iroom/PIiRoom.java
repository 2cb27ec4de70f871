/*
 * Process-wide setup and static settings for the room SDK. Every initialize overload funnels into
 * the fifteen-argument one. That overload rejects calls after a successful one, stores group and
 * node settings, and runs initializeInternal to start the native subsystems in a fixed order. If a
 * native library cannot be linked, it extracts the bundled libraries, loads them itself and
 * retries. After success it fetches remote config through a RoomServerClient that shares
 * RS_CACHE_MANAGER, the cache the static setters and preload methods also adjust. LayoutConfig is
 * an AutoValue type whose builder normalizes the layout type.
 */
package com.ixnefen.pi_iroom;

import android.app.Activity;
import android.content.Context;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.auto.value.AutoValue;
import com.ixnefen.media_core.LibMediaCoreNative;
import com.ixnefen.phttp.PHttpGlobalConfig;
import com.ixnefen.pi_iroom.nativelib.loader.InstalledLibraryFinder;
import com.ixnefen.pi_iroom.nativelib.loader.LibraryExtractor;
import com.ixnefen.pi_iroom.nativelib.loader.AbiProvider;
import com.ixnefen.pi_iroom.core.RsCacheManager;
import com.ixnefen.pi_iroom.core.RoomServerClient;
import com.ixnefen.pi_iroom.data.AppKey;
import com.ixnefen.pi_iroom.data.ChangeRefreshRequestSpec;
import com.ixnefen.pi_iroom.data.ChangeRefreshResultSpec;
import com.ixnefen.pi_iroom.data.CmdSpec;
import com.ixnefen.pi_iroom.impl.AndroidPIiLiveBase;
import com.ixnefen.pi_iroom.impl.AndroidPSLogger;
import com.ixnefen.pi_iroom.impl.MonotonicClock;
import com.ixnefen.pi_iroom.utils.JsonConverter;
import com.ixnefen.pi_iroom.utils.PlatformInfo;
import com.ixnefen.pi_iroom.utils.WindowUtil;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.UserWindowUpdateListener;
import com.ixnefen.ps_native.PIiLiveBaseJNI;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.utils.DeviceUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.powerinfo.player.PIMediaPlayer;

public class PIiRoom extends PIiRoomShared {
    /**
     * One cache for the whole process: the RoomServerClient built in initialize, the setRsCache
     * setters and every preload overload all act on this instance. It is built from singletons
     * when the class loads, before initialize runs.
     */
    public static final RsCacheManager RS_CACHE_MANAGER = new RsCacheManager(
            AndroidPIiLiveBase.getInstance(), MonotonicClock.getInstance(),
            JsonConverter.getInstance(AndroidPSLogger.getInstance()), AndroidPSLogger.getInstance(),
            DeviceUtil.getDeviceId(), "1.9.2.0-20200611-1530R-129-cece"
    );
    /**
     * Set only after the native setup in the fifteen-argument initialize finishes without
     * throwing. Reads and writes happen under that method's class lock, so concurrent callers see
     * one success and later calls get -1.
     */
    private static boolean initialized;

    public static synchronized int initialize(Context context, String groupId, int ndSelect, int rsPort, int pisPort) {
        // Shortest form: empty domain and log dir name, the default RS timeout, external public
        // log location, and libraries loaded by the native init.
        return initialize(context, groupId, ndSelect, rsPort, pisPort, "", DEFAULT_RS_TIMEOUT_THRESHOLD, "");
    }

    public static synchronized int initialize(Context context, String groupId, int ndSelect,
                                              int rsPort, int pisPort, String domain,
                                              int rsTimeoutThreshold,
                                              String psLogDirName) {
        return initialize(context, groupId, ndSelect, rsPort, pisPort, domain, rsTimeoutThreshold, psLogDirName, Transcoder.LOG_DIR_LOC_EXTERNAL_PUBLIC, true);
    }

    @Deprecated
    public static synchronized int initialize(Context context, String groupId, int ndSelect,
                                              int rsPort, int pisPort, String domain,
                                              int rsTimeoutThreshold,
                                              String psLogDirName, boolean usePrivateDir) {
        // Maps the legacy boolean to a log location: true gives internal private, false gives
        // external public.
        return initialize(context, groupId, ndSelect, rsPort, pisPort, domain, rsTimeoutThreshold, psLogDirName, usePrivateDir ? Transcoder.LOG_DIR_LOC_INTERNAL_PRIVATE : Transcoder.LOG_DIR_LOC_EXTERNAL_PUBLIC, true);
    }

    @Deprecated
    public static synchronized int initialize(Context context, String groupId, int ndSelect,
                                              int rsPort, int pisPort, String domain,
                                              int rsTimeoutThreshold,
                                              String psLogDirName, boolean usePrivateDir,
                                              boolean loadLibrary) {
        // Same mapping as above, but the caller's loadLibrary flag is kept.
        return initialize(context, groupId, ndSelect, rsPort, pisPort, domain, rsTimeoutThreshold, psLogDirName, usePrivateDir ? Transcoder.LOG_DIR_LOC_INTERNAL_PRIVATE : Transcoder.LOG_DIR_LOC_EXTERNAL_PUBLIC, loadLibrary);
    }

    public static synchronized int initialize(Context context, String appKey,
                                              int rsTimeoutThreshold,
                                              String psLogDirName, int psLogLocation, boolean loadLibrary) {
        // Loads the native libraries first because AppKeyDecode below is a native method; this
        // happens whatever loadLibrary says.
        PIiLiveBaseJNI.loadNativeLibraries();
        // The key is decoded natively into a JSON string. That string is parsed into an AppKey
        // whose group id, node select, ports and domain replace the separate arguments the other
        // overloads take.
        AppKey ak = JsonConverter.getInstance(AndroidPSLogger.getInstance()).parseAppKey(LibMediaCoreNative.AppKeyDecode(appKey));
        return initialize(context, ak.group_id(), ak.nd_select(), ak.rs_port(), ak.pis_port(), ak.domain(), rsTimeoutThreshold, psLogDirName, psLogLocation, loadLibrary);
    }

    public static synchronized int initialize(Context context, String groupId, int ndSelect,
                                              int rsPort, int pisPort, String domain,
                                              int rsTimeoutThreshold,
                                              String psLogDirName, int psLogLocation, boolean loadLibrary) {
        // Defaults: HTTPS off, rsTransport 0, which is FLAG_OFF for the over-PTCP setting, and all
        // three thresholds 0.
        return initialize(context, groupId, ndSelect, rsPort, pisPort, domain, rsTimeoutThreshold, psLogDirName, psLogLocation, loadLibrary, false, 0, 0, 0, 0);
    }

    public static synchronized int initialize(Context context, String groupId, int ndSelect,
                                              int rsPort, int pisPort, String domain,
                                              int rsTimeoutThreshold,
                                              String psLogDirName, int psLogLocation,
                                              boolean loadLibrary, int rsTransport) {
        // Same defaults as above, but with the caller's rsTransport.
        return initialize(context, groupId, ndSelect, rsPort, pisPort, domain, rsTimeoutThreshold, psLogDirName, psLogLocation, loadLibrary, false, rsTransport, 0, 0, 0);
    }

    public static synchronized int initialize(Context context, String groupId, int ndSelect,
                                              int rsPort, int pisPort, String domain,
                                              int rsTimeoutThreshold,
                                              String psLogDirName, int psLogLocation,
                                              boolean loadLibrary, boolean enableHttps, int rsTransport,
                                              int rsOverPtcpThreshold, int wsOverPtcpThreshold, int wsOverPHeartbeat) {
        // A repeated call logs and returns -1 without touching any state; a successful call
        // returns 0.
        if (initialized) {
            AndroidPSLogger.logError("PIiRoom", "iRoom initialize: already initialized!");
            return -1;
        }
        // Everything below receives the application context instead of the one passed in, for
        // example an Activity.
        context = context.getApplicationContext();
        PlatformInfo.setPlatform("Android");
        PIiRoom.groupId = groupId;
        PIiRoom.ndSelect = ndSelect;
        // Only a positive value replaces the stored timeout; 0 or a negative value keeps the
        // current one. The raw value still goes to initializeInternal, which only logs it.
        if (rsTimeoutThreshold > 0) {
            PIiRoom.timeoutThreshold = rsTimeoutThreshold;
        }
        try {
            // First attempt uses the normal loading path. An UnsatisfiedLinkError from any native
            // call inside switches to the manual fallback below. Other throwables propagate, and
            // initialized stays false.
            initializeInternal(context, groupId, ndSelect, rsPort, pisPort, domain, rsTimeoutThreshold, psLogDirName, psLogLocation, loadLibrary, enableHttps, rsTransport, rsOverPtcpThreshold, wsOverPtcpThreshold, wsOverPHeartbeat);
        } catch (UnsatisfiedLinkError error) {
            // fall back to extracting the native libraries into the app's private "lib" dir and loading them from there
            final InstalledLibraryFinder installedLibraryFinder = new InstalledLibraryFinder();
            final LibraryExtractor extractor = new LibraryExtractor();
            // Extracted and loaded one by one in this list order.
            final List<String> libs = Arrays.asList(
                    "c++_shared", "FraunhoferAAC", "PI_iLiveBase",
                    "PI_MediaCore", "UAC", "PIUtility", "AEC",
                    "pslstreaming", "pscocosengine", "PI_MediaPlayer",
                    "ac", "transcoder_jni");
            // ABIs the extractor may take each library from.
            final String[] abis = new AbiProvider().getAbis();
            // Context.getDir creates this private directory when it is missing; each library is
            // written into it under its mapped file name.
            final File libDir = context.getDir("lib", Context.MODE_PRIVATE);
            for (final String lib : libs) {
                try {
                    // A library that cannot be extracted or loaded aborts the fallback by
                    // rethrowing the original UnsatisfiedLinkError. The caller then sees the first
                    // failure, and initialized stays false.
                    if (!loadLibraryFile(context, abis, lib, libDir, extractor, installedLibraryFinder)) {
                        throw error;
                    }
                } catch (Throwable t) {
                    throw error;
                }
            }
            // Repeats the whole native setup with loadLibrary false, because the loop has just
            // loaded the libraries. An error here propagates and leaves initialized false.
            initializeInternal(context, groupId, ndSelect, rsPort, pisPort, domain, rsTimeoutThreshold, psLogDirName, psLogLocation, false, enableHttps, rsTransport, rsOverPtcpThreshold, wsOverPtcpThreshold, wsOverPHeartbeat);
            // Marked only once the retried setup has returned normally.
            PIiLiveBaseJNI.markNativeLibrariesLoaded();
        }
        initialized = true;
        // Asks for remote config through a new RoomServerClient that uses the shared cache. The
        // callback re-sends rsTransport and overPtcpThreshold to the HTTP layer, using whatever
        // values those statics hold when it runs.
        getRxConfig(groupId, new RoomServerClient("1.9.2.0-20200611-1530R-129-cece", DeviceUtil.getDeviceId(), RS_CACHE_MANAGER, JsonConverter.getInstance(AndroidPSLogger.getInstance()),
                AndroidPSLogger.getInstance(), "iRoomInitializer"), PIiRoom::applyOverPtcpFlag);
        return 0;
    }

    private static void applyOverPtcpFlag() {
        AndroidPSLogger.logSevere("PIiRoom", "setOverPtcpFlag " + rsTransport + ", threshold " + overPtcpThreshold);
        PHttpGlobalConfig.setOverPtcpFlag(rsTransport, overPtcpThreshold);
    }

    private static void initializeInternal(Context context, String groupId, int ndSelect,
                                           int rsPort, int pisPort, String domain,
                                           int rsTimeoutThreshold,
                                           String psLogDirName, int psLogLocation,
                                           boolean loadLibrary, boolean enableHttps, int rsTransport,
                                           int rsOverPtcpThreshold, int wsOverPtcpThreshold, int wsOverPHeartbeat) {
        // The native base is initialized first; enableHttps reaches it as 1 or 0.
        PIiLiveBaseJNI.globalInit(loadLibrary, ndSelect, rsPort, pisPort, enableHttps ? 1 : 0);
        PIiLiveBaseJNI.Base_Set_Domain(domain);
        // Transcoder gets the same group id, node select, log dir name and log location that are
        // passed in here.
        Transcoder.globalInit(context, groupId, ndSelect, "1.9.2.0-20200611-1530R-129-cece", psLogDirName, psLogLocation, 0, loadLibrary);
        PIMediaPlayer.native_profileBegin("libijkplayer.so");
        // The player's log directory comes from the same location and name given to Transcoder, so
        // both write logs to one place.
        PIMediaPlayer.psglobal_init(com.ixnefen.transcoder.utils.DeviceUtil.getLogDir(context, psLogLocation, psLogDirName));
        PIMediaPlayer.psglobal_pdpinit(0L);
        PIiLiveBaseJNI.initPzvt(ndSelect);
        PIiLiveBaseJNI.Add_RS_Domain(ndSelect);
        // The device's network type is read once during setup and handed to the native base; later
        // changes are not picked up here.
        int networkIpvx = DeviceUtil.getNetworkType();
        PIiLiveBaseJNI.setNetworkIpvx(networkIpvx);
        // These are stored before the setOverPtcpFlag call below, which reads rsTransport back
        // from the static. They also stay available for applyOverPtcpFlag to resend later.
        overPtcpThreshold = rsOverPtcpThreshold;
        PIiRoom.wsOverPtcpThreshold = wsOverPtcpThreshold;
        wsOverPtcpHb = wsOverPHeartbeat;
        PIiRoom.rsTransport = rsTransport;
        PHttpGlobalConfig.init();
        // The HTTP layer's topology number is the same ndSelect given to the native base.
        PHttpGlobalConfig.setTopoNO(ndSelect);
        PHttpGlobalConfig.setOverPtcpFlag(PIiRoom.rsTransport, overPtcpThreshold);
        AndroidPSLogger.logSevere("PIiRoom", "iRoom initialize: version " + "1.9.2.0-20200611-1530R-129-cece" + ", ndSelect " + ndSelect +
                ", groupId " + groupId + ", rsPort " + rsPort + ", pisPort " + pisPort +
                ", domain " + domain + ", rsTimeoutThreshold " + rsTimeoutThreshold + ", logDirName " + psLogDirName +
                ", logDirLocation " + logLocationName(psLogLocation) + ", loadLibrary " + loadLibrary + ", enableHttps " + enableHttps +
                ", rsTransport " + rsTransport);
    }

    /**
     * Writes one library into dir and loads it by absolute path; System.mapLibraryName turns "AEC"
     * into "libAEC.so" on Android. Deleting the old file first means the existence check sees only
     * this extraction. Returns false when the extractor produced no file. A failing System.load
     * throws instead of returning, and the caller catches that.
     */
    private static boolean loadLibraryFile(Context context, String[] abis, String libName, File dir, LibraryExtractor extractor, InstalledLibraryFinder installedLibraryFinder) {
        final String mappedName = System.mapLibraryName(libName);
        final File libFile = new File(dir, mappedName);
        libFile.delete();
        extractor.extract(context, abis, mappedName, libFile, installedLibraryFinder);
        if (libFile.exists()) {
            System.load(libFile.getAbsolutePath());
            return true;
        }
        return false;
    }

    /**
     * Unlike initialize, stores any value, including 0 or a negative number.
     */
    public static void setRSTimeout(int rsTimeOutSecond) {
        AndroidPSLogger.logSevere("PIiRoom", "timeoutThreshold : " + rsTimeOutSecond);
        timeoutThreshold = rsTimeOutSecond;
    }

    public static void setRsPostMaxTimes(int times) {
        AndroidPSLogger.logSevere("PIiRoom", "rsPostMaxTimes : " + times);
        rsPostMaxTimes = times;
    }

    public static void setGroupId(String groupId) {
        AndroidPSLogger.logSevere("PIiRoom", "setGroupId : " + groupId);
        PIiRoom.groupId = groupId;
    }

    public static void setRsCacheTTL(long cacheTTL) {
        RS_CACHE_MANAGER.setCacheTtl(cacheTTL);
    }

    public static void setRsCacheCapacity(int cacheCapacity) {
        RS_CACHE_MANAGER.setCacheCapacity(cacheCapacity);
    }

    /**
     * Overloads without rxMediaType pass 0 to the cache manager.
     */
    public static void preload(int role, String roomId, ChangeRefreshRequestSpec reqBody, ChangeRefreshResultSpec rs, boolean interruptOld) {
        RS_CACHE_MANAGER.preloadChangeRefresh(role, roomId, reqBody, rs, interruptOld, 0);
    }

    public static void preload(int role, String roomId, String sn, List<CmdSpec> cmds) {
        RS_CACHE_MANAGER.preloadCmds(role, roomId, sn, cmds, 0);
    }

    public static void preload(int role, String roomId, ChangeRefreshRequestSpec reqBody, ChangeRefreshResultSpec rs,
                               boolean interruptOld, int rxMediaType) {
        RS_CACHE_MANAGER.preloadChangeRefresh(role, roomId, reqBody, rs, interruptOld, rxMediaType);
    }

    public static void preload(int role, String roomId, String sn, List<CmdSpec> cmds, int rxMediaType) {
        RS_CACHE_MANAGER.preloadCmds(role, roomId, sn, cmds, rxMediaType);
    }

    /**
     * The native call returns 0 for an available device, so 0 gives true and any other code gives
     * false. The raw code is logged.
     */
    public static boolean getNetworkDeviceAvailable(int deviceType) {
        int result = LibMediaCoreNative.GetNetworkDeviceAvailable(deviceType);
        PSLog.s("PIiRoom", "getNetworkDeviceAvailable deviceType " + deviceType + ", result " + result);
        return result == 0;
    }

    /**
     * Used only for the initialize log line. Any value other than the two private locations prints
     * as EXTERNAL_PUBLIC, unknown values included.
     */
    private static String logLocationName(int logLocation) {
        switch (logLocation) {
            case Transcoder.LOG_DIR_LOC_INTERNAL_PRIVATE:
                return "INTERNAL_PRIVATE";
            case Transcoder.LOG_DIR_LOC_EXTERNAL_PRIVATE:
                return "EXTERNAL_PRIVATE";
            default:
                return "EXTERNAL_PUBLIC";
        }
    }

    /**
     * Immutable layout settings generated by AutoValue. builder() supplies the defaults, and
     * build() fixes layoutType before the generated autoBuild creates the instance.
     */
    @AutoValue
    public static abstract class LayoutConfig {
        /**
         * Default value:
         * <br/>
         * dragDistanceThreshold = 15;
         * <br/>
         * draggable = true;
         * <br/>
         * pressTimeThreshold = ViewConfiguration.getLongPressTimeout();
         * <br/>
         * initWindows = WindowUtil.defaultWindows();
         */
        public static Builder builder() {
            return new AutoValue_PIiRoom_LayoutConfig.Builder()
                    .draggable(true)
                    .dragDistanceThreshold(15)
                    .pressTimeThreshold(ViewConfiguration.getLongPressTimeout())
                    .initWindows(WindowUtil.defaultWindows());
        }

        @Deprecated
        @Nullable
        public abstract Activity activity();

        @Deprecated
        @Nullable
        public abstract com.ixnefen.pi_iroom.utils.LayoutController layoutController();

        public abstract boolean draggable();

        public abstract long pressTimeThreshold();

        public abstract int dragDistanceThreshold();

        @Nullable
        public abstract UserWindowUpdateListener userWindowUpdateListener();

        @Nullable
        public abstract List<UserWindow> initWindows();

        @Nullable
        public abstract Integer layoutType();

        @Nullable
        public abstract ViewGroup rootLayout();

        /**
         * rootLayout is required if layoutType is 1 (manual layout).
         */
        @AutoValue.Builder
        public abstract static class Builder {
            public abstract Builder layoutType(Integer layoutType);

            public abstract Builder rootLayout(ViewGroup layout);

            abstract ViewGroup rootLayout();

            public abstract Builder initWindows(List<UserWindow> initWindows);

            /**
             * Default: true
             */
            public abstract Builder draggable(boolean draggable);

            /**
             * Default: ViewConfiguration.getLongPressTimeout()
             */
            public abstract Builder pressTimeThreshold(long pressTimeThreshold);

            /**
             * Default: 15
             */
            public abstract Builder dragDistanceThreshold(int dragDistanceThreshold);

            /**
             * Default: null
             */
            public abstract Builder userWindowUpdateListener(UserWindowUpdateListener userWindowUpdateListener);

            abstract Integer layoutType();

            @Deprecated
            public abstract Builder activity(Activity activity);

            @Deprecated
            public abstract Builder layoutController(com.ixnefen.pi_iroom.utils.LayoutController layoutController);

            @Deprecated
            abstract com.ixnefen.pi_iroom.utils.LayoutController layoutController();

            public abstract LayoutConfig autoBuild();

            /**
             * Normalizes layoutType. When it is unset, a layoutController selects LAYOUT_TYPE_APP;
             * otherwise a rootLayout selects LAYOUT_TYPE_SDK; otherwise it stays null. When it is
             * set, any other value, or SDK without a rootLayout, becomes null. Example:
             * layoutType(LAYOUT_TYPE_SDK) with no rootLayout builds with a null layoutType. Both a
             * controller and a rootLayout with no type give APP.
             */
            public LayoutConfig build() {
                if (layoutType() == null) {
                    if (layoutController() != null) {
                        layoutType(LAYOUT_TYPE_APP);
                    } else if (rootLayout() != null) {
                        layoutType(LAYOUT_TYPE_SDK);
                    }
                } else if (layoutType() != LAYOUT_TYPE_APP && layoutType() != LAYOUT_TYPE_SDK
                        || layoutType() == LAYOUT_TYPE_SDK && rootLayout() == null) {
                    layoutType(null);
                }
                return autoBuild();
            }
        }
    }
}

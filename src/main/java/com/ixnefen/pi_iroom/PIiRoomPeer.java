/*
 * Android peer for a live room: it builds the shared peer base with Android implementations for
 * capability, system info, battery, logging and UI dispatch, and adds Android-only features on
 * top. A chain of constructors wraps the caller's callback in a PeerCallbackDispatcher and a
 * PeerErrorHandler, switches to the application context, and installs an uncaught-exception
 * handler when built on the main thread. configure must run before recording, screenshots, layout
 * changes or transcoder access. Every configure overload funnels into configureInternal, which
 * builds the TranscoderWrapper, UiMaster, TranscoderController and an optional signaling handler,
 * then hands them all to rsTransport. onRelease stops any foreground service this peer started and
 * restores the previous exception handler.
 */
package com.ixnefen.pi_iroom;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.pi_iroom.api.PIiLiveBaseApi;
import com.ixnefen.pi_iroom.api.TranscoderApi;
import com.ixnefen.pi_iroom.api.UiTaskRunner;
import com.ixnefen.pi_iroom.core.PlayerSession;
import com.ixnefen.pi_iroom.data.ChangeRefreshRequestSpec;
import com.ixnefen.pi_iroom.data.ChangeRefreshResultSpec;
import com.ixnefen.pi_iroom.data.CmdSpec;
import com.ixnefen.pi_iroom.data.LegacyCmdSpec;
import com.ixnefen.pi_iroom.data.PIiRoomConfig;
import com.ixnefen.pi_iroom.impl.AndroidPIiLiveBase;
import com.ixnefen.pi_iroom.impl.AndroidPSLogger;
import com.ixnefen.pi_iroom.impl.AndroidPlatformSupport;
import com.ixnefen.pi_iroom.impl.AndroidPlayerView;
import com.ixnefen.pi_iroom.impl.AndroidSystemInfo;
import com.ixnefen.pi_iroom.impl.AndroidUiTaskRunner;
import com.ixnefen.pi_iroom.impl.BackgroundPolicy;
import com.ixnefen.pi_iroom.impl.AndroidBatteryInfo;
import com.ixnefen.pi_iroom.impl.AndroidCapability;
import com.ixnefen.pi_iroom.impl.UiMaster;
import com.ixnefen.pi_iroom.impl.PeerSignalingHandler;
import com.ixnefen.pi_iroom.impl.TranscoderWrapper;
import com.ixnefen.pi_iroom.impl.PIiLiveConfig;
import com.ixnefen.pi_iroom.impl.TranscoderController;
import com.ixnefen.pi_iroom.utils.ExceptionUtils;
import com.ixnefen.pi_iroom.utils.JsonConverter;
import com.ixnefen.pi_iroom.utils.LogUtil;
import com.ixnefen.pi_iroom.utils.NetworkChangeCallback;
import com.ixnefen.pi_iroom.utils.NetworkDetector;
import com.ixnefen.pi_iroom.utils.PIForegroundService;
import com.ixnefen.pi_iroom.utils.PeerCallbackDispatcher;
import com.ixnefen.pi_iroom.utils.PeerErrorHandler;
import com.ixnefen.pi_iroom.utils.RsCallback;
import com.ixnefen.pi_iroom.utils.TextUtils;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.ps_native.NSTestResult;
import com.ixnefen.ps_native.PIiLiveBaseJNI;
import com.ixnefen.psloglib.PSLogManager;
import com.ixnefen.transcoder.CaptureParam;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.StreamingParam;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.transcoder.TranscoderCallbacks;
import com.ixnefen.transcoder.TranscoderConfigV2;
import com.ixnefen.transcoder.preprocessor.FramePreprocessor;
import com.ixnefen.transcoder.preprocessor.IdlePreprocessor;
import com.ixnefen.transcoder.source.ExternalVideoSource;
import com.ixnefen.transcoder.utils.PslId;
import com.ixnefen.uac.LibUAC;
import com.ixnefen.utils.DeviceUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import net.powerinfo.player.PIMediaPlayer;
import net.powerinfo.videoview.PIVideoView;

public class PIiRoomPeer extends PIiRoomPeerShared implements Thread.UncaughtExceptionHandler {
    /**
     * The same UiTaskRunner that the base class receives; configureInternal later passes it to
     * BackgroundPolicy, so background handling posts through the same runner as the callbacks.
     */
    private final UiTaskRunner eventSink;

    /**
     * Holds the PeerCallbackDispatcher wrapper, not the caller's raw callback, so callbacks handed
     * to UiMaster are routed through the dispatcher built on the UI runner.
     */
    private PIiRoomShared.PeerCallback peerCallback;
    /**
     * Set only by configureInternal after validation passes; changeLayoutType reads its
     * rootLayout, so configure has to run first.
     */
    private PIiRoom.LayoutConfig layoutConfig;
    /**
     * Stays null until configure. getTranscoder checks for null, while the recording, screenshot
     * and sink-format methods call through it after only the release check.
     */
    private TranscoderWrapper transcoderWrapper;
    private Context context;
    /**
     * Both fields are filled only when the peer is built on the main-looper thread;
     * restoreUncaughtExceptionHandler uses uiThread being null to know nothing was installed.
     */
    private Thread uiThread;
    private Thread.UncaughtExceptionHandler previousExceptionHandler;
    /**
     * Non-null exactly while a service started by this peer is running; it works as the "already
     * started" flag and as the handle stopService needs.
     */
    private Intent foregroundServiceIntent;

    /**
     * Convenience constructor: role ROLE_FLEX and no subscribed uid, with the caller choosing
     * previewAtStart.
     */
    public PIiRoomPeer(final Context context, final String uid, final boolean previewAtStart, final PIiRoomShared.PeerCallback peerCallback) {
        this(AndroidPSLogger.getInstance(), new AndroidUiTaskRunner(), context, uid, null, PIiRoomShared.ROLE_FLEX, previewAtStart, peerCallback);
    }

    /**
     * Same as the constructor above, but it also records a subscribed uid for the base class.
     */
    public PIiRoomPeer(final Context context, final String uid, final String subscribedUid,
            final boolean previewAtStart, final PIiRoomShared.PeerCallback peerCallback) {
        this(AndroidPSLogger.getInstance(), new AndroidUiTaskRunner(), context, uid, subscribedUid, PIiRoomShared.ROLE_FLEX, previewAtStart, peerCallback);
    }

    /**
     * Previews at start only for role 2.
     */
    public PIiRoomPeer(final Context context, final String uid, final int role, final PIiRoomShared.PeerCallback peerCallback) {
        // The role decides preview: ROLE_NORMAL gives previewAtStart true and every other role
        // gives false.
        this(AndroidPSLogger.getInstance(), new AndroidUiTaskRunner(), context, uid, null, role, role == PIiRoomShared.ROLE_NORMAL, peerCallback);
    }

    /**
     * First link of the chain. It picks the Android logger singleton and JSON converter, and wraps
     * the raw callback in a PeerCallbackDispatcher that shares this UiTaskRunner and logger.
     */
    private PIiRoomPeer(Logger logger, final UiTaskRunner uiTaskRunner, final Context context, final String uid, final String subscribedUid,
            final int role, final boolean previewAtStart, final PIiRoomShared.PeerCallback peerCallback) {
        this(AndroidPIiLiveBase.getInstance(), JsonConverter.getInstance(logger), uiTaskRunner, logger, context, uid, subscribedUid, role,
             previewAtStart, new PeerCallbackDispatcher(uiTaskRunner, peerCallback, logger));
    }

    /**
     * Swaps the passed context for its application context, so the peer holds no Activity
     * reference. It also builds the PeerErrorHandler that reports errors through the same
     * dispatcher.
     */
    private PIiRoomPeer(PIiLiveBaseApi piiLiveBaseApi, JsonConverter jsonConverter, UiTaskRunner uiTaskRunner, Logger logger,
            Context context, String uid, String subscribedUid,
            int role, boolean previewAtStart, PeerCallbackDispatcher peerCallbackWrapper) {
        this(piiLiveBaseApi, jsonConverter, uiTaskRunner, logger, context.getApplicationContext(), uid, subscribedUid, role, previewAtStart,
             peerCallbackWrapper, new PeerErrorHandler(logger, peerCallbackWrapper));
    }

    /**
     * Last link. Android capability, system info and battery objects are built on the application
     * context and passed up together with the fixed version string, the device id and the shared
     * cache manager.
     */
    private PIiRoomPeer(PIiLiveBaseApi piiLiveBaseApi, JsonConverter jsonConverter, UiTaskRunner uiTaskRunner, Logger logger,
            Context appContext, String uid, String subscribedUid,
            int role, boolean previewAtStart, PeerCallbackDispatcher peerCallbackWrapper, PeerErrorHandler errorHandler) {
        super(new AndroidCapability(appContext, logger, errorHandler), new AndroidSystemInfo(appContext, logger),
              piiLiveBaseApi, AndroidPlatformSupport.getInstance(), jsonConverter, uiTaskRunner, logger,
              PIiRoom.RS_CACHE_MANAGER, "1.9.2.0-20200611-1530R-129-cece", DeviceUtil.getDeviceId(), uid,
              subscribedUid, role, previewAtStart, peerCallbackWrapper, errorHandler,
              new AndroidBatteryInfo(appContext));
        // The context, peerCallback and eventSink fields are assigned before initialize() runs, so
        // anything initialize reaches through these fields already sees them set.
        this.context = appContext;
        // Pushes the process-wide PIiRoom.ndSelect value into DeviceUtil before the base
        // initialization runs.
        DeviceUtil.setNdSelect(this.context, PIiRoom.ndSelect);
        peerCallback = peerCallbackWrapper;
        eventSink = uiTaskRunner;
        initialize();
        // Runs last. If the constructor is not on the main thread, this only logs, and the peer
        // works without the crash hook.
        initUncaughtExceptionHandler();
        AndroidPSLogger.logSevere("PIiRoomPeer", "new PIiRoomPeer " + uid + " " + LogUtil.role(role) + " " +
                (previewAtStart ? "previewAtStart " : "not previewAtStart ") + hashCode());
    }

    /**
     * Register a network change detector.
     *
     * @param context  context.
     * @param callback network change callback.
     */
    public static void registerNetworkDetector(final Context context, final NetworkChangeCallback callback) {
        // Null context or callback is logged and ignored; no exception is thrown and nothing is
        // registered.
        if (context == null) {
            AndroidPSLogger.logSevere("PIiRoomPeer", "registerNetworkDetector but context is null");
            return;
        }
        if (callback == null) {
            AndroidPSLogger.logSevere("PIiRoomPeer", "registerNetworkDetector but callback is null");
            return;
        }
        // The detector is looked up through NetworkDetector.getInstance with the given context,
        // and the callback is added to it.
        NetworkDetector.getInstance(context).addCallback(callback);
    }

    /**
     * Preload the specified stream.
     *
     * @param uid                 uid.
     * @param creatorUid          creatorUid.
     * @param groupId             room id.
     * @param playStreamMode      playStreamMode.
     * @param streamId            stream url.
     */
    public static void preload(String uid, String creatorUid, String groupId, int playStreamMode, String streamId) {
        // Defaults: enableCache false and domainResolverType 0.
        preload(uid, creatorUid, groupId, playStreamMode, streamId, false, 0);
    }

    /**
     * @see #preload(String, String, String, int, String)
     */
    public static void preload(String uid, String creatorUid, String groupId, int playStreamMode, String streamId, boolean enableCache) {
        preload(uid, creatorUid, groupId, playStreamMode, streamId, enableCache, 0);
    }

    /**
     * @param domainResolverType  domain name resolver selection.
     * @see #preload(String, String, String, int, String)
     */
    public static void preload(String uid, String creatorUid, String groupId, int playStreamMode, String streamId, boolean enableCache, int domainResolverType) {
        // The small-play-view flag is not given by the caller; it is derived from playStreamMode
        // by LegacyCmdSpec.legacyEnableCache.
        preload(uid, creatorUid, groupId, playStreamMode, streamId, enableCache, domainResolverType, LegacyCmdSpec.legacyEnableCache(playStreamMode));
    }

    public static void preload(String uid, String creatorUid, String groupId, int playStreamMode, String streamId, boolean enableCache, int domainResolverType, boolean legacySmallPlayViewOptimize) {
        PSLog.s("PIiRoomPeer", "preload uid " + uid + ", creatorUid " + creatorUid + ", roomId " + groupId + ", playStreamMode " + playStreamMode + ", url " + streamId + ", domainResolver " + domainResolverType + ", enableCache " + legacySmallPlayViewOptimize);
        // Only playStreamMode 4 also warms the player-level preload for streamId; every mode still
        // goes on to the room-level preload below.
        if (playStreamMode == 4) {
            PIMediaPlayer.psglobal_preload(streamId);
        }
        // Builds the legacy join-as-viewer command, serializes it to JSON and wraps it as the only
        // CmdSpec, keyed by the groupId argument, inside a change request.
        LegacyCmdSpec legacyCmd = LegacyCmdSpec.createJoinAsViewerCmd(playStreamMode, legacySmallPlayViewOptimize);
        JsonConverter jsonConverter = JsonConverter.getInstance(AndroidPSLogger.getInstance());
        // The request's own group field comes from PIiRoomShared.getGroupId(), not from the
        // groupId argument, which only keys the command.
        ChangeRefreshRequestSpec requestSpec = ChangeRefreshRequestSpec.change("1.9.2.0-20200611-1530R-129-cece",
                DeviceUtil.getDeviceId(), PIiRoomShared.getGroupId(), uid,
                false, Collections.singletonList(CmdSpec.create(groupId, jsonConverter.legacyCmdToJson(legacyCmd))), "", "");
        // The preload result describes the stream to fetch (creator, room, mode, url), and
        // PIiRoom.preload receives it with the global ndSelect and group id.
        ChangeRefreshResultSpec changeRefreshResultSpec = ChangeRefreshResultSpec.createPreloadResult(creatorUid, groupId,
                playStreamMode, streamId);
        PIiRoom.preload(PIiRoom.getNdSelect(), PIiRoom.getGroupId(), requestSpec, changeRefreshResultSpec, enableCache, domainResolverType);
    }


    /**
     * Returns false when the system has no AudioManager.
     */
    public static boolean isWiredHeadsetOn(final Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }

    /**
     * True only if a default adapter exists, is enabled, and at least one of the A2DP, HEADSET or
     * HEALTH profiles reports STATE_CONNECTED; the profiles are checked in that order and stop at
     * the first match.
     */
    public static boolean isBluetoothHeadsetOn(final Context context) {

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() && (adapter.getProfileConnectionState(BluetoothProfile.A2DP)
                == BluetoothHeadset.STATE_CONNECTED || adapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                        == BluetoothHeadset.STATE_CONNECTED || adapter.getProfileConnectionState(BluetoothProfile.HEALTH)
                        == BluetoothHeadset.STATE_CONNECTED);
    }

    /**
     * Starts the native network test. stopNSTest ends it, and getNSTestResult reads the latest
     * result from the same JNI layer.
     */
    public static void startNSTest() {
        PIiLiveBaseJNI.PI_StartNSTest();
    }

    public static void stopNSTest() {
        PIiLiveBaseJNI.PI_StopNSTest();
    }

    public static NSTestResult getNSTestResult() {
        return PIiLiveBaseJNI.PI_GetNSTestResult();
    }

    /**
     * Check camera permission.
     */
    public static boolean checkCameraPermission(final Context context) {
        // Checks against this process's own pid and uid, so it reports whether the app itself
        // holds CAMERA.
        return context.checkPermission(Manifest.permission.CAMERA, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check microphone permission.
     */
    public static boolean checkMicPermission(final Context context) {
        // Same check as the camera one, for RECORD_AUDIO.
        return context.checkPermission(Manifest.permission.RECORD_AUDIO, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the current native result and scores it from lossRate and rttAvg through the
     * base-class overload; the result is used without a null check.
     */
    public static double getNSTestScore() {
        final NSTestResult nsTestResult = getNSTestResult();
        return getNSTestScore(nsTestResult.lossRate, nsTestResult.rttAvg);
    }

    /**
     * @see #preload(String, String, String, int, String)
     */
    @Override
    protected void doPreload(String uid, String groupId, String streamId, int playStreamMode, String url, int domainResolverType, boolean legacySmallPlayViewOptimize) {
        // Arguments line up by position: groupId fills preload's creatorUid, streamId fills its
        // groupId, and url its streamId. enableCache is always false on this path.
        preload(uid, groupId, streamId, playStreamMode, url, false, domainResolverType, legacySmallPlayViewOptimize);
    }

    @Override
    public void changeAxMode(final int axMode, int direction, String tip) {
        // Forwards to the base only when DeviceUtil reports the mode as supported; otherwise it
        // only logs an error, and no callback or error code reaches the caller.
        if (DeviceUtil.supportAxMode(axMode)) {
            super.changeAxMode(axMode, direction, tip);
        } else {
            AndroidPSLogger.logError("PIiRoomPeer", "changeAxMode fail: device not support " + LogUtil.axMode(axMode));
        }
    }

    @Override
    protected void onRelease() {
        // The foreground service is stopped first, then the crash handler is handed back, so a
        // later crash no longer runs forceShutdown on this peer.
        stopForegroundService();
        restoreUncaughtExceptionHandler();
    }

    @Override
    protected String getExtraVersionInfo() {
        // The aec version is a fixed string, while the UAC and log-library versions are read at
        // call time from those libraries.
        return "\naecVersion: 1.9.2.0-20200402-1800R-129" +
                "\nuacVersion: " + LibUAC.UACGetVersionName() +
                "\nlogLibVersion: " + PSLogManager.getVersionName();
    }

    /**
     * Shows a long toast.
     */
    @Override
    protected void showToast(String msg) {
        // Built on the application context, so it can be shown without an Activity. After show(),
        // VdsAgent.showToast receives the same toast object.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
        VdsAgent.showToast(toast);
    }

    private void initUncaughtExceptionHandler() {
        // Off the main thread myLooper() is a different looper or null, so the comparison fails
        // and no handler is installed.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            PSLog.e("PIiRoomPeer", "initUncaughtExceptionHandler called on non-ui thread");
            return;
        }
        uiThread = Thread.currentThread();
        // The previous handler is kept so crashes can be passed on to it and it can be put back on
        // release.
        previousExceptionHandler = uiThread.getUncaughtExceptionHandler();
        uiThread.setUncaughtExceptionHandler(this);
    }

    private void restoreUncaughtExceptionHandler() {
        // uiThread stays null when the peer was created off the ui thread
        if (uiThread != null && uiThread.getUncaughtExceptionHandler() == this) {
            uiThread.setUncaughtExceptionHandler(previousExceptionHandler);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logs the full stack trace, then forceShutdown tears the peer down before the previous
        // handler sees the crash; with no previous handler the exception stops here.
        PSLog.e("PIiRoomPeer", "uncaughtException " + ExceptionUtils.getStackTrace(e));
        forceShutdown();
        if (previousExceptionHandler != null) {
            previousExceptionHandler.uncaughtException(t, e);
        }
    }

    //region PIiLive API

    /**
     * Configure
     *
     * @param piiRoomConfig  see {@link PIiRoomConfig}
     * @param layoutConfig   see {@link PIiRoom.LayoutConfig}
     * @param mode           transcoder mode
     * @param sourceFormat   see {@link CaptureParam}
     * @param sinkFormat     see {@link StreamingParam}
     * @param framePreprocessor
     */
    public void configure(PIiRoomConfig piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
            CaptureParam sourceFormat, StreamingParam sinkFormat, FramePreprocessor framePreprocessor) {
        // No preview callback and no external video source; the caller's preprocessor is kept, and
        // a null one is replaced inside configureInternal.
        configureInternal(piiRoomConfig, layoutConfig, mode, sourceFormat, sinkFormat, null, null, framePreprocessor);
    }

    /**
     * @see #configure(PIiRoomConfig, PIiRoom.LayoutConfig, int, CaptureParam, StreamingParam, FramePreprocessor)
     */
    public void configure(PIiRoomConfig piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
            CaptureParam sourceFormat, StreamingParam sinkFormat) {
        // Uses an IdlePreprocessor when the caller gives none.
        configureInternal(piiRoomConfig, layoutConfig, mode, sourceFormat, sinkFormat, null, null, new IdlePreprocessor());
    }

    /**
     * @param externalVideoSource   external video source
     * @see #configure(PIiRoomConfig, PIiRoom.LayoutConfig, int, CaptureParam, StreamingParam, FramePreprocessor)
     */
    public void configure(PIiRoomConfig piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
            CaptureParam sourceFormat, StreamingParam sinkFormat, ExternalVideoSource externalVideoSource) {
        // External-source variant: the source reaches both the transcoder config and UiMaster.
        configureInternal(piiRoomConfig, layoutConfig, mode, sourceFormat, sinkFormat, null, externalVideoSource, new IdlePreprocessor());
    }

    /**
     * Every configure overload ends here. The steps are validate the layout, store it, build the
     * transcoder config and wrapper, build the UI master, mark the peer configured, create the
     * controller and optional signaling handler, wire everything into rsTransport, and start it
     * when previewing at start.
     */
    private void configureInternal(PIiRoomConfig piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
            CaptureParam sourceFormat, StreamingParam sinkFormat, TranscoderCallbacks.PreviewCallback previewCallback,
            ExternalVideoSource externalVideoSource, FramePreprocessor framePreprocessor) {
        // After release this logs the method name and returns, so a released peer never rebuilds
        // its transcoder.
        if (checkReleased("configure")) {
            return;
        }
        logger.s("PIiRoomPeer", "configure:\n" + piiRoomConfig + "\n" + com.ixnefen.transcoder.utils.LogUtil
                .tcsMode(mode) + " " + sourceFormat + "\n " + sinkFormat + "\n" + layoutConfig);

        // && binds tighter than ||, so the config is rejected when layoutType is null, or when the
        // type is LAYOUT_TYPE_SDK and rootLayout is null. For example, SDK type with no root
        // layout raises ERR_INVALID_LAYOUT_CONFIG before any field is changed.
        if (layoutConfig.layoutType() == null
                || layoutConfig.layoutType() == PIiRoomShared.LAYOUT_TYPE_SDK && layoutConfig.rootLayout() == null) {
            AndroidPSLogger.logError("PIiRoomPeer", "configure error, invalid layout config");
            errorHandler.onError(PIiRoomShared.ERR_INVALID_LAYOUT_CONFIG, "");
            return;
        }
        this.layoutConfig = layoutConfig;
        // Sends the current network type to native before any transport objects are built.
        PIiLiveBaseJNI.setNetworkIpvx(DeviceUtil.getNetworkType());
        // previewCallback and externalVideoSource may be null here, but framePreprocessor is never
        // null in the built config.
        final PIiLiveConfig piiLiveConfig = PIiLiveConfig.builder().previewCallback(previewCallback).mode(mode)
                .captureParam(sourceFormat).streamingParam(sinkFormat).externalVideoSource(externalVideoSource)
                .framePreprocessor(framePreprocessor == null ? new IdlePreprocessor() : framePreprocessor).build();
        // The wrapper shares rsTransport and the application context, and UiMaster below receives
        // this same wrapper.
        transcoderWrapper = new TranscoderWrapper(logger, piiRoomConfig,
                piiLiveConfig, rsTransport, context);
        // UiMaster gets the dispatcher-wrapped callback and the shared error handler; its UI API
        // becomes the base's through setUiApi.
        final UiMaster uiMaster =
                new UiMaster(logger, piiRoomConfig,
                        this.layoutConfig, transcoderWrapper, errorHandler, peerCallback,
                        externalVideoSource, context);
        setUiApi(uiMaster.getUiApi());
        // configured becomes true before rsTransport.setup, so base code that checks it during
        // setup already sees the peer as configured.
        configured = true;
        transcoderController = new TranscoderController(logger, transcoderWrapper);
        PeerSignalingHandler peerSignalinghandler;
        // A signaling handler exists only for SDK_SIG or MIX_SIG; for any other mode setup gets
        // null.
        if (piiRoomConfig.sigMode() == PIiRoomShared.SDK_SIG
                || piiRoomConfig.sigMode() == PIiRoomShared.MIX_SIG) {
            peerSignalinghandler = new PeerSignalingHandler(logger, errorHandler);
        } else {
            peerSignalinghandler = null;
        }
        // The BackgroundPolicy built here gets eventSink and the room config, so background
        // behaviour follows the same runner and settings.
        rsTransport.setup(piiRoomConfig, transcoderWrapper, uiMaster, transcoderController,
                peerSignalinghandler, new BackgroundPolicy(context, eventSink, piiRoomConfig));
        // Without previewAtStart, configure only wires things up and the transport is not started
        // here.
        if (previewAtStart) {
            rsTransport.start();
        }
    }

    /**
     * Returns -1 when there is no context or AudioManager; otherwise it reads the stream picked
     * from the current audio mode.
     */
    public int getCurrentVolume() {
        final AudioManager audioManager = getAudioManager();
        return audioManager == null ? -1 : audioManager.getStreamVolume(getAudioStreamType(audioManager));
    }

    /**
     * Same stream choice as getCurrentVolume, so the current and max values always refer to one
     * stream.
     */
    public int getMaxVolume() {
        final AudioManager audioManager = getAudioManager();
        return audioManager == null ? -1 : audioManager.getStreamMaxVolume(getAudioStreamType(audioManager));
    }

    /**
     * Flags 0 asks the system for no volume UI or sound. It returns true once the call is made,
     * without reading the level back.
     */
    public boolean setVolume(int volume) {
        final AudioManager audioManager = getAudioManager();
        if (audioManager == null) {
            return false;
        }
        audioManager.setStreamVolume(getAudioStreamType(audioManager), volume, 0);
        return true;
    }

    private AudioManager getAudioManager() {
        if (context == null) {
            return null;
        }
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * MODE_NORMAL maps to music and MODE_IN_COMMUNICATION to voice call. Any other mode, such as
     * ringtone or in-call, falls to STREAM_SYSTEM, so a volume change then acts on the system
     * stream.
     */
    private int getAudioStreamType(AudioManager audioManager) {
        switch (audioManager.getMode()) {
            case AudioManager.MODE_NORMAL:
                return AudioManager.STREAM_MUSIC;
            case AudioManager.MODE_IN_COMMUNICATION:
                return AudioManager.STREAM_VOICE_CALL;
            default:
                return AudioManager.STREAM_SYSTEM;
        }
    }

    public void changeLayoutType(int layoutType, List<UserWindow> userWindowList,
            Runnable renderFinishCallback) {
        if (checkReleased("changeLayoutType")) {
            return;
        }

        // Same root-layout rule as configure, applied to the new type with the stored layout
        // config; an error returns before the internal change runs.
        if (layoutType == PIiRoomShared.LAYOUT_TYPE_SDK && layoutConfig.rootLayout() == null) {
            AndroidPSLogger.logError("PIiRoomPeer", "changeLayoutType error, invalid layout config");
            errorHandler.onError(PIiRoomShared.ERR_INVALID_LAYOUT_CONFIG, "");
            return;
        }
        changeLayoutTypeInternal(layoutType, userWindowList, renderFinishCallback);
    }

    public void startForegroundService(String title, int icon) {
        logger.s("PIiRoomPeer", "startForegroundService");
        // A second start while the intent is held is logged and ignored, so only one service is
        // started per peer.
        if (foregroundServiceIntent != null) {
            logger.e("PIiRoomPeer", "startForegroundService service already running");
            return;
        }
        // Title and icon travel as intent extras to PIForegroundService, started with
        // startService.
        foregroundServiceIntent = new Intent(context, PIForegroundService.class);
        foregroundServiceIntent.putExtra("NOTIFICATION_TITLE", title);
        foregroundServiceIntent.putExtra("NOTIFICATION_ICON", icon);
        context.startService(foregroundServiceIntent);
    }

    public void stopForegroundService() {
        logger.s("PIiRoomPeer", "stopForegroundService");
        // After the first stop the intent is cleared, so later calls, including the one from
        // onRelease, do nothing.
        if (foregroundServiceIntent != null) {
            context.stopService(foregroundServiceIntent);
            foregroundServiceIntent = null;
        }
    }

    /**
     * Start recording the specified player.
     *
     * @param uid                 uid.
     * @param creatorUid          creatorUid.
     * @param sinkPath            sinkpath of the recording.
     * @return successful or not.
     */
    public boolean startRecordPlay2(String uid, String creatorUid, String sinkPath) {
        logger.s("PIiRoomPeer", "startRecordPlay " + uid + " " + creatorUid + " " + sinkPath);
        // False when no player matches uid and creatorUid, or when the player's startRecord fails.
        final PlayerSession playee = getPlayerInternal(uid, creatorUid);
        return playee != null && playee.startRecord(sinkPath);
    }

    /**
     * Stop the recording.
     *
     * @param uid                 uid.
     * @param creatorUid          creatorUid.
     * @return successful or not.
     */
    public boolean stopRecordPlay2(String uid, String creatorUid) {
        logger.s("PIiRoomPeer", "stopRecordPlay " + uid + " " + creatorUid);
        // Returns true whenever the player exists; the outcome of stopRecord is not checked.
        final PlayerSession playee = getPlayerInternal(uid, creatorUid);
        if (playee == null) {
            return false;
        }
        playee.stopRecord();
        return true;
    }

    /**
     * Add a recording.
     *
     * @param sinkFormat          the sink format.
     * @return the recording id.
     */
    public Future<Integer> startRecordPush2(TranscoderConfigV2.SinkFormat sinkFormat) {
        // Returns PslId.INVALID when released, when there is no transcoder, or when the sink type
        // is not 1. The sinkFormat only decides whether to record; the recording itself uses the
        // mode and streaming parameters saved by configure.
        if (checkReleased("startRecordPush2")) {
            return PslId.INVALID;
        }
        logger.s("PIiRoomPeer", "startRecordPush2 " + sinkFormat);
        com.ixnefen.transcoder.Transcoder transcoder = transcoderWrapper.getTranscoder();
        if (transcoder != null) {
            if (sinkFormat.type() == 1) {
                PIiLiveConfig config = transcoderWrapper.getConfig();
                return transcoder.addRecording(config.mode(), config.streamingParam());
            }
        }
        return PslId.INVALID;
    }

    /**
     * Stop the recording.
     *
     * @param streamingOrRecordId          see {@link #startRecordPush2}
     * @return successful or not.
     */
    public boolean stopRecordPush2(Future<Integer> streamingOrRecordId) {
        // Passes the Future from startRecordPush2 to the transcoder and returns true whenever a
        // transcoder exists, whatever removeRecording does with the id.
        if (checkReleased("stopRecordPush2")) {
            return false;
        }
        logger.s("PIiRoomPeer", "stopRecordPush2");
        final com.ixnefen.transcoder.Transcoder transcoder = transcoderWrapper.getTranscoder();
        if (transcoder != null) {
            transcoder.removeRecording(streamingOrRecordId);
            return true;
        }
        return false;
    }

    /**
     * Queries the running status of the system.
     *
     * @param itemId status item, 1 or 2.
     * @param peer   unused.
     * @return the status, or null for other items.
     */
    public Object getStatusInfo(int itemId, Map peer) {
        // Items 1 and 2 share one path through getStatusInfoInternal; any other id returns null.
        switch (itemId) {
            case 1:
            case 2:
                return getStatusInfoInternal(itemId);
        }
        return null;
    }

    /**
     * Gets the player view.
     *
     * @param uid           uid.
     * @param creatorUid    creatorUid.
     * @return the PIVideoView.
     */
    public PIVideoView getPlayer2(String uid, String creatorUid) {
        return getPlayer2(uid, creatorUid, null);
    }

    public PIVideoView getPlayer2(String uid, String creatorUid, String streamId) {
        // Null when no player matches or it has no view; the view is cast to AndroidPlayerView to
        // reach its PIVideoView.
        final PlayerSession player = getPlayerInternal(uid, creatorUid, streamId);
        return player == null || player.getPlayerView() == null ? null : ((AndroidPlayerView) player.getPlayerView()).getVideoView();
    }

    /**
     * Resume all the suspended players.
     */
    public void resumeAllPlayers() {
        // Delegates to the base resumePlayers with argument 0.
        resumePlayers(0);
    }

    /**
     * Sets the preview render view.
     *
     * @param previewRenderView the view to bind.
     */
    public void setPreviewRenderer(FrameLayout previewRenderView) {
        // The preview view can only be set when the transcoder API is a TranscoderWrapper. Otherwise
        // the call does nothing.
        final TranscoderApi transcoderApi = getTranscoderApi();
        if (transcoderApi instanceof TranscoderWrapper){
            ((TranscoderWrapper) transcoderApi).setPreviewView(previewRenderView);
        }
    }

    /**
     * Moves the player view into the given layout.
     *
     * @param uid the uid.
     * @param creatorUid the creatorUid.
     * @param renderView the layout to hold the player view.
     */
    public void setPlayerRenderer(String uid, String creatorUid, FrameLayout renderView) {
        setPlayerRenderer(uid, creatorUid, null, renderView);
    }

    /**
     * A view can have only one parent, so the player view is detached from its current parent
     * before it joins renderView. The player view is set to match renderView. An unknown player
     * leaves renderView untouched.
     */
    public void setPlayerRenderer(String uid, String creatorUid, String streamId, FrameLayout renderView) {
        PIVideoView pivideoView = getPlayer2(uid, creatorUid, streamId);
        if (pivideoView != null){
            ViewGroup parent = (ViewGroup) pivideoView.getParent();
            if (parent != null) {
                parent.removeView(pivideoView);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            pivideoView.setLayoutParams(layoutParams);
            renderView.addView(pivideoView);
        }
    }

    /**
     * Gets the transcoder.
     * @return The Transcoder object or null.
     */
    public Transcoder getTranscoder() {
        // Null before configure or when the wrapper has no transcoder yet.
        return transcoderWrapper == null ? null : transcoderWrapper.getTranscoder();
    }

    /**
     * Sends mc_global_params to the room server.
     *
     * @param mcProfile mc_global_params's value
     */
    public void setMcProfile(final String mcProfile) {
        // Work is posted through runOnWorkerThread, so this returns before anything is sent.
        runOnWorkerThread(() -> postMcProfile(mcProfile));
    }

    private void postMcProfile(String mcProfile) {
        // The profile is stored first, so it is kept even when no request is sent because the room
        // has not been joined.
        this.mcProfile = mcProfile;
        if (rsTransport.isJoined()) {
            JsonConverter jsonConverter = JsonConverter.getInstance(logger);
            // The change request leaves uid fields empty, puts mcProfile in its last slot, and
            // goes to the mc_global_params endpoint.
            postRoomServer("/rooms/memberships/mc_global_params/", jsonConverter.changeRefreshRequestToJson(ChangeRefreshRequestSpec.change("1.9.2.0-20200611-1530R-129-cece",
                    DeviceUtil.getDeviceId(), PIiRoomShared.getGroupId(), "", "",
                    false, null, null, null, mcProfile)), new RsCallback() {
                        @Override
                        public void onResponse(Object json) {
                            // The response is treated as a String. Transport params are updated
                            // only when the parsed result carries a non-empty mc_global_params.
                            ChangeRefreshResultSpec data = jsonConverter.parseChangeRefreshResult((String) json);
                            if (data != null && !TextUtils.isEmpty(data.mc_global_params())) {
                                rsTransport.updateMcGlobalParams(data.mc_global_params());
                            }
                        }

                        @Override
                        public void onFailure(int code) {
                            // Failures are only logged; the stored mcProfile stays as set.
                            logger.e("PIiRoomPeer", "setMcProfile postRoomServer fail: " + code);
                        }
                    });
        }
    }

    /**
     * switch camera
     * @param width new width
     * @param height new Height
     */
    public void switchCamera(int cameraId, int width, int height) {
        // Camera switching goes through the same TranscoderWrapper check, so other transcoder APIs
        // ignore it.
        final TranscoderApi transcoderApi = getTranscoderApi();
        if (transcoderApi instanceof TranscoderWrapper){
            ((TranscoderWrapper) transcoderApi).switchCamera(cameraId, width, height);
        }
    }

    /**
     * Takes a screenshot with the specified media.
     *
     * @param uid                 uid.
     * @param creatorUid          creatorUid. Note: for local media, pass getUid().
     * @return the Bitmap, can be null.
     */
    public Bitmap screenshot2(String uid, String creatorUid) {
        if (checkReleased("screenshot")) {
            return null;
        }
        logger.s("PIiRoomPeer", "screenshot " + uid + " " + creatorUid);
        // When creatorUid equals this peer's uid, the frame comes from the local transcoder's
        // saveFrame. Otherwise it comes from the remote player's view, and each missing step
        // returns null.
        if (TextUtils.equals(creatorUid, getUid())) {
            final com.ixnefen.transcoder.Transcoder transcoder = transcoderWrapper.getTranscoder();
            return transcoder == null ? null : transcoder.saveFrame();
        }
        final PlayerSession playerInternal = getPlayerInternal(uid, creatorUid);
        if (playerInternal == null) {
            return null;
        }
        if (playerInternal.getPlayerView() == null) {
            return null;
        }
        PIVideoView view = ((AndroidPlayerView) playerInternal.getPlayerView()).getVideoView();
        return view == null ? null : view.getScreenShot();
    }

    @Deprecated
    public void updateDefaultSinkFormat(TranscoderConfigV2.SinkFormat sinkFormat) {
        if (checkReleased("updateDefaultSinkFormat")) {
            return;
        }
        logger.s("PIiRoomPeer", "updateDefaultSinkFormat " + sinkFormat);
        // Forwards the new sink format to the wrapper; it runs only after the release check.
        transcoderWrapper.updateSinkFormat(sinkFormat);
    }

    /**
     * Configure
     *
     * @param config       see {@link PIiRoomShared.Config}
     * @param layoutconfig see {@link PIiRoom.LayoutConfig}
     * @param mode         see {@link TranscoderConfigV2}.
     * @param previewCallback The preview callback.
     * @see #configure(PIiRoomConfig, PIiRoom.LayoutConfig, int, CaptureParam, StreamingParam, FramePreprocessor)
     */
    @Deprecated
    public void configure(PIiRoomShared.Config config, PIiRoom.LayoutConfig layoutconfig, TranscoderConfigV2 mode, TranscoderCallbacks.PreviewCallback previewCallback) {
        // Only the first entry of sinkFormats is used; with an empty list, get(0) throws
        // IndexOutOfBoundsException before any configuration happens.
        configureWithFormats(PIiRoomConfig.translateRoomConfig(config), layoutconfig, mode.mode(), mode.sourceFormat(), mode.sinkFormats().get(0), previewCallback, null, new IdlePreprocessor());
    }

    /**
     * Add a recording.
     *
     * @param sinkFormat          the sink format.
     * @return always -1.
     * @see #startRecordPush2(TranscoderConfigV2.SinkFormat)
     */
    @Deprecated
    public int startRecordPush(TranscoderConfigV2.SinkFormat sinkFormat) {
        // Returns -1 on every path. For sink type 1 it adds a streaming output from the converted
        // param; other types add nothing.
        if (checkReleased("startRecordPush")) {
            return -1;
        }
        logger.s("PIiRoomPeer", "startRecordPush " + sinkFormat);
        com.ixnefen.transcoder.Transcoder transcoder = transcoderWrapper.getTranscoder();
        if (transcoder != null) {
            if (sinkFormat.type() == 1) {
                transcoder.addStreaming(1, sinkFormat.toStreamingParam());
            }
        }
        return -1;
    }

    /**
     * Record locally.
     */
    @Deprecated
    public void recordLocally() {
        // Adds a streaming output built only with type(1) and builder defaults; without a
        // transcoder it just logs.
        if (checkReleased("recordLocally")) {
            return;
        }
        logger.s("PIiRoomPeer", "recordLocally");
        com.ixnefen.transcoder.Transcoder transcoder = transcoderWrapper.getTranscoder();
        if (transcoder != null) {
            transcoder.addStreaming(1, StreamingParam.builder().type(1).build());
        } else {
            logger.e("PIiRoomPeer", "recordLocally transcoder null");
        }

    }

    /**
     * Takes a screenshot with the specified media.
     *
     * @deprecated Use {@link #screenshot2(String, String)}
     */
    @Deprecated
    public Bitmap screenshot(long mediaId, String peerId) {
        // mediaId becomes its decimal string, for example 42 becomes "42", and serves as the uid.
        return screenshot2(String.valueOf(mediaId), peerId);
    }

    @Deprecated
    public boolean startRecordPlay(long mediaId, String peerId, String url) {
        // Same mediaId-to-string conversion as screenshot, with url passed through as the record
        // sink path.
        return startRecordPlay2(String.valueOf(mediaId), peerId, url);
    }

    /**
     * Stop the recording.
     *
     * @deprecated Use {@link #stopRecordPlay2(String, String)}
     */
    @Deprecated
    public boolean stopRecordPlay(long mediaId, String peerId) {
        return stopRecordPlay2(String.valueOf(mediaId), peerId);
    }

    /**
     * Gets the player view.
     *
     * @deprecated use {@link #getPlayer2(String, String, String)}
     */
    @Deprecated
    public PIVideoView getPlayer(long mediaId, String peerId, String streamId) {
        // Converts mediaId to its decimal string and keeps streamId; the overload below passes a
        // null streamId.
        return getPlayer2(String.valueOf(mediaId), peerId, streamId);
    }

    /**
     * Gets the player view.
     * @deprecated use {@link #getPlayer2(String, String)}
     */
    @Deprecated
    public PIVideoView getPlayer(long mediaId, String peerId) {
        return getPlayer2(String.valueOf(mediaId), peerId, null);
    }

    /**
     * Configure
     *
     * @param piiRoomConfig  see {@link PIiRoomShared.Config}
     * @param layoutConfig   see {@link PIiRoom.LayoutConfig}
     * @param mode           transcoder mode
     * @param sourceFormat   see {@link TranscoderConfigV2.SourceFormat}
     * @param sinkFormat     see {@link TranscoderConfigV2.SinkFormat}
     * @param previewCallback    The preview callback.
     */
    @Deprecated
    public void configure(PIiRoomShared.Config piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
                          TranscoderConfigV2.SourceFormat sourceFormat, TranscoderConfigV2.SinkFormat sinkFormat,
                          TranscoderCallbacks.PreviewCallback previewCallback, FramePreprocessor framePreprocessor) {
        // Legacy Config is translated to PIiRoomConfig first, then the legacy formats are
        // converted in configureWithFormats.
        configureWithFormats(PIiRoomConfig.translateRoomConfig(piiRoomConfig), layoutConfig, mode, sourceFormat, sinkFormat, previewCallback, null, framePreprocessor);
    }

    /**
     * @see #configure(PIiRoomConfig, PIiRoom.LayoutConfig, int, CaptureParam, StreamingParam, FramePreprocessor)
     */
    @Deprecated
    public void configure(PIiRoomShared.Config piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
            TranscoderConfigV2.SourceFormat sourceFormat, TranscoderConfigV2.SinkFormat sinkFormat, TranscoderCallbacks.PreviewCallback previewCallback) {
        configureWithFormats(PIiRoomConfig.translateRoomConfig(piiRoomConfig), layoutConfig, mode, sourceFormat, sinkFormat, previewCallback, null, new IdlePreprocessor());
    }

    /**
     * @param externalVideoSource   external video source
     * @see #configure(PIiRoomConfig, PIiRoom.LayoutConfig, int, CaptureParam, StreamingParam, ExternalVideoSource)
     */
    @Deprecated
    public void configure(PIiRoomShared.Config piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
            TranscoderConfigV2.SourceFormat sourceFormat, TranscoderConfigV2.SinkFormat sinkFormat, TranscoderCallbacks.PreviewCallback previewCallback, ExternalVideoSource externalVideoSource) {
        configureWithFormats(PIiRoomConfig.translateRoomConfig(piiRoomConfig), layoutConfig, mode, sourceFormat, sinkFormat, previewCallback, externalVideoSource, new IdlePreprocessor());
    }

    @Deprecated
    private void configureWithFormats(PIiRoomConfig piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
            TranscoderConfigV2.SourceFormat sourceFormat, TranscoderConfigV2.SinkFormat sinkFormat,
            TranscoderCallbacks.PreviewCallback previewCallback, ExternalVideoSource externalVideoSource, FramePreprocessor framePreprocessor) {
        // Converts the legacy source and sink formats with toCaptureParam and toStreamingParam
        // before the shared configuration path.
        configureInternal(piiRoomConfig, layoutConfig, mode, sourceFormat.toCaptureParam(), sinkFormat.toStreamingParam(), previewCallback, externalVideoSource, framePreprocessor);
    }

    /**
     * @see #configure(PIiRoomConfig, PIiRoom.LayoutConfig, int, CaptureParam, StreamingParam, FramePreprocessor)
     */
    @Deprecated
    public void configure(PIiRoomConfig piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
            TranscoderConfigV2.SourceFormat sourceFormat, TranscoderConfigV2.SinkFormat sinkFormat,
            TranscoderCallbacks.PreviewCallback previewCallback, FramePreprocessor framePreprocessor) {
        configureWithFormats(piiRoomConfig, layoutConfig, mode, sourceFormat, sinkFormat, previewCallback, null, framePreprocessor);
    }

    /**
     * @see #configure(PIiRoomConfig, PIiRoom.LayoutConfig, int, CaptureParam, StreamingParam, FramePreprocessor)
     */
    @Deprecated
    public void configure(PIiRoomConfig piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
            TranscoderConfigV2.SourceFormat sourceFormat, TranscoderConfigV2.SinkFormat sinkFormat, TranscoderCallbacks.PreviewCallback previewCallback) {
        configureWithFormats(piiRoomConfig, layoutConfig, mode, sourceFormat, sinkFormat, previewCallback, null, new IdlePreprocessor());
    }

    /**
     * @param externalVideoSource   external video source
     * @see #configure(PIiRoomConfig, PIiRoom.LayoutConfig, int, CaptureParam, StreamingParam, ExternalVideoSource)
     */
    @Deprecated
    public void configure(PIiRoomConfig piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
            TranscoderConfigV2.SourceFormat sourceFormat, TranscoderConfigV2.SinkFormat sinkFormat, TranscoderCallbacks.PreviewCallback previewCallback, ExternalVideoSource externalVideoSource) {
        configureWithFormats(piiRoomConfig, layoutConfig, mode, sourceFormat, sinkFormat, previewCallback, externalVideoSource, new IdlePreprocessor());
    }

    /**
     * see {@link #configure(PIiRoomConfig, PIiRoom.LayoutConfig, int, CaptureParam, StreamingParam, FramePreprocessor)}
     *
     * @param previewCallback    The preview callback.
     */
    @Deprecated
    public void configure(
            PIiRoomConfig piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
            CaptureParam sourceFormat, StreamingParam sinkFormat,
            TranscoderCallbacks.PreviewCallback previewCallback, FramePreprocessor framePreprocessor
    ) {
        configureInternal(piiRoomConfig, layoutConfig, mode, sourceFormat, sinkFormat, previewCallback, null, framePreprocessor);
    }

    /**
     * see {@link #configure(PIiRoomConfig, PIiRoom.LayoutConfig, int, CaptureParam, StreamingParam, FramePreprocessor)}
     *
     * @param previewCallback    The preview callback.
     */
    @Deprecated
    public void configure(
            PIiRoomConfig piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
            CaptureParam sourceFormat, StreamingParam sinkFormat,
            TranscoderCallbacks.PreviewCallback previewCallback
    ) {
        configureInternal(piiRoomConfig, layoutConfig, mode, sourceFormat, sinkFormat, previewCallback, null, new IdlePreprocessor());
    }

    /**
     * see {@link #configure(PIiRoomConfig, PIiRoom.LayoutConfig, int, CaptureParam, StreamingParam, FramePreprocessor)}
     *
     * @param previewCallback    The preview callback.
     * @param externalVideoSource external video source
     */
    @Deprecated
    public void configure(
            PIiRoomConfig piiRoomConfig, PIiRoom.LayoutConfig layoutConfig, int mode,
            CaptureParam sourceFormat, StreamingParam sinkFormat,
            TranscoderCallbacks.PreviewCallback previewCallback, ExternalVideoSource externalVideoSource
    ) {
        configureInternal(piiRoomConfig, layoutConfig, mode, sourceFormat, sinkFormat, previewCallback, externalVideoSource, new IdlePreprocessor());
    }

    /**
     * This peer builds its transcoder in configure through TranscoderWrapper, so the base class
     * factory gets null here.
     */
    @Override
    protected TranscoderApi createTranscoderApi() {
        return null;
    }

    @Override
    protected void handleEvent(int event) {

    }
    //endregion
}

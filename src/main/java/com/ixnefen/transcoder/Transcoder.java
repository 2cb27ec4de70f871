package com.ixnefen.transcoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ixnefen.audio_mixer.AudioMixer;
import com.ixnefen.audio_mixer.AudioMixerSettings;
import com.ixnefen.audio_mixer.MixerConfig;
import com.ixnefen.audio_mixer.MixerMusicCallback;
import com.ixnefen.audio_mixer.MixerSource;
import com.ixnefen.audio_mixer.MixerSourceMetronome;
import com.ixnefen.audio_mixer.MixerSourceOnlineMusic;
import com.ixnefen.libaec.LibAecAndroid;
import com.ixnefen.libaec.LibAecNative;
import com.ixnefen.libaec.Logging;
import com.ixnefen.media_core.LibMediaCoreNative;
import com.ixnefen.ps_native.PIiLiveBaseJNI;
import com.ixnefen.third_party.camera.CameraSwitchCallback;
import com.ixnefen.transcoder.capture.RotatableVideoSource;
import com.ixnefen.transcoder.encoder.AudioTrackEncoder;
import com.ixnefen.transcoder.encoder.EncoderSupport;
import com.ixnefen.transcoder.encoder.MediaEncoder;
import com.ixnefen.transcoder.encoder.VideoEncoder;
import com.ixnefen.transcoder.encoder.PreviewEncoder;
import com.ixnefen.transcoder.functions.Action0;
import com.ixnefen.transcoder.preprocessor.FramePreprocessor;
import com.ixnefen.transcoder.preprocessor.IdlePreprocessor;
import com.ixnefen.transcoder.sink.FrameSink;
import com.ixnefen.transcoder.source.AudioCaptureSource;
import com.ixnefen.transcoder.source.AudioEngine;
import com.ixnefen.transcoder.source.CameraVideoSource;
import com.ixnefen.transcoder.source.ExternalVideoSource;
import com.ixnefen.transcoder.source.FrameInputSource;
import com.ixnefen.transcoder.source.MediaSource;
import com.ixnefen.transcoder.source.ScreencastSource;
import com.ixnefen.transcoder.source.VideoSource;
import com.ixnefen.transcoder.utils.CapabilityInfo;
import com.ixnefen.transcoder.utils.DeviceUtil;
import com.ixnefen.transcoder.utils.ExceptionUtils;
import com.ixnefen.transcoder.utils.LogUtil;
import com.ixnefen.transcoder.utils.TextureInfo;
import com.ixnefen.transcoder.utils.ThreadedCallbacks;
import com.ixnefen.uac.LibUAC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.powerinfo.player.IMediaPlayer;
import net.powerinfo.player.PIMediaPlayer;

/**
 * Implements MixerMusicCallback so that each AudioMixer built in attachMixerToEngine, which
 * receives this object, reports music end and errors here. The online music completion listener
 * also reports here, and both paths are forwarded to the caller's callback when one is set.
 */
public final class Transcoder implements MixerMusicCallback {
    /**
     * Written to the log by the constructor and by globalInit, so each log shows which build
     * produced it.
     */
    public static final String VERSION_NAME = "1.9.2.0-20200408-1500R-129";
    static final String TAG = "Transcoder";

    private static final int featureRefreshIntervalMs = 500;

    /**
     * Compared against the yIndicate argument in usEnablePushAsync: 0, 100, 200 and 300 switch
     * key-frame logging on, while 400 or any other value switches it off.
     */
    private static final int PUSH_STATE_0 = 0;
    private static final int PUSH_STATE_100 = 100;
    private static final int PUSH_STATE_200 = 200;
    private static final int PUSH_STATE_300 = 300;
    private static final int PUSH_STATE_400 = 400;

    /**
     * Static and shared by every instance, reset to 0 by each constructor, and copied into every
     * Status built by getStatus(int), whichever stream it is for.
     */
    public static volatile int sExpectBr = 0;
    public static volatile int sTotalSendFrames = 0;

    /**
     * back facing camera
     *
     * @see #switchCamera(int)
     * @see #currentCameraFace()
     */
    @Deprecated
    public static final int CAMERA_FACE_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * front facing camera
     *
     * @see #switchCamera(int)
     * @see #currentCameraFace()
     */
    @Deprecated
    public static final int CAMERA_FACE_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * no camera face
     *
     * @see #currentCameraFace()
     */
    @Deprecated
    public static final int CAMERA_FACE_NONE = 2;

    /**
     * audio only mode
     *
     * @deprecated use {@link #MODE_AUDIO_ONLY} instead
     */
    @Deprecated
    public static final int MODE_A_ONLY = 8;

    /**
     * both audio and video mode
     */
    public static final int MODE_NORMAL = 1;

    /**
     * video only mode
     */
    public static final int MODE_VIDEO_ONLY = 2;

    /**
     * audio only mode
     */
    public static final int MODE_AUDIO_ONLY = MODE_A_ONLY;

    /**
     * audio encoding only mode
     */
    public static final int MODE_A_ENCODE_ONLY = 4;

    /**
     * audio encoding mode, video is sent by the caller
     *
     * @see #sendVideoFrame2(int, byte[], int, boolean, long, long)
     */
    public static final int MODE_A_ENCODE_V_SEND = 5;

    /**
     * both audio and video encoding only, video passed as texture
     *
     * @see #encodeVideoFrame2(int, int, int, int, long)
     */
    public static final int MODE_AV_ENCODE_ONLY_TEX = 6;

    /**
     * both audio and video encoding only, video passed as byte[]
     *
     * @see #encodeVideoFrame2(int, byte[], int, int, int, int, long)
     */
    public static final int MODE_AV_ENCODE_ONLY_YUV = 7;

    /**
     * video encoding only, video passed as texture
     *
     * @see #encodeVideoFrame2(int, int, int, int, long)
     */
    public static final int MODE_V_ENCODE_ONLY_TEX = 9;

    /**
     * video encoding only, video passed as byte[]
     *
     * @see #encodeVideoFrame2(int, byte[], int, int, int, int, long)
     */
    public static final int MODE_V_ENCODE_ONLY_YUV = 10;

    /**
     * CocosGame mode
     */
    public static final int MODE_COCOS_GAME = 20;

    /**
     * CocosGame mode with camera
     */
    public static final int MODE_COCOS_GAME_WITH_CAMERA = 21;

    /**
     * Scale type codes kept in previewScaleType and streamingScaleType and handed unchanged to
     * PreviewEncoder.setScaleType or VideoEncoder.setInputSize; both fields start at
     * SCALE_TYPE_CENTER_CROP.
     */
    public static final int SCALE_TYPE_FIT_XY = 1001;
    public static final int SCALE_TYPE_CENTER_CROP = 1002;
    public static final int SCALE_TYPE_CENTER_INSIDE = 1003;
    public static final int SCALE_TYPE_TOP_CROP = 1004;
    public static final int SCALE_TYPE_BOTTOM_CROP = 1005;
    public static final int SCALE_TYPE_CUSTOM_VERTICAL_CROP = 1006;

    /**
     * setToBackground takes one of these STOP_ACTION values; the BG_BEHAVIOR values use the same
     * numbers 0, 1 and 2, so the deprecated stop(int, int) can pass its bg argument straight
     * through.
     */
    public static final int STOP_ACTION_STOP_STREAMING = 0;
    public static final int STOP_ACTION_KEEP_AUDIO = 1;
    public static final int STOP_ACTION_KEEP_ALL = 2;
    public static final int BG_BEHAVIOR_STOP_STREAMING = 0;
    public static final int BG_BEHAVIOR_KEEP_AUDIO = 1;
    public static final int BG_BEHAVIOR_KEEP_ALL = 2;
    public static final int FLIP_NONE = 2001;
    public static final int FLIP_HORIZONTAL = 2002;
    public static final int FLIP_VERTICAL = 2003;
    public static final int FLIP_HORIZONTAL_VERTICAL = 2004;

    /**
     * write log to internal private directory
     */
    public static final int LOG_DIR_LOC_INTERNAL_PRIVATE = 1;
    /**
     * write log to external private directory
     */
    public static final int LOG_DIR_LOC_EXTERNAL_PRIVATE = 2;
    /**
     * write log to external public directory
     */
    public static final int LOG_DIR_LOC_EXTERNAL_PUBLIC = 3;

    public static final int DEFAULT_AUDIO_SAMPLE_RATE = 48000;
    public static final int DEFAULT_AUDIO_CHANNEL_NUM = 1;
    public static final int DEFAULT_AUDIO_ELEMENT_SIZE = 2;
    public static final int DEFAULT_AUDIO_BIT_RATE = 48000;
    public static final int DEFAULT_VIDEO_RATIO_WIDTH = 1;
    public static final int DEFAULT_VIDEO_RATIO_HEIGHT = 1;
    public static final int DEFAULT_I_FRAME_INTERVAL = 2;

    /**
     * Static maps keyed by pslId. delayTooLarge keeps the last large-delay flag of each stream, so
     * that dispatchStatusChange fires onDelayTooLarge only when that flag changes. Both maps are
     * emptied by clearPushStatus, which setCurrentInstance calls for every new transcoder.
     */
    static final SparseIntArray pushStatusCodes = new SparseIntArray(1);
    static final SparseBooleanArray delayTooLarge = new SparseBooleanArray(1);
    public static final long AUDIO_OP_TIMEOUT_MS = 8000L;
    public static final long VIDEO_OP_TIMEOUT_MS = 8000L;
    /**
     * Set only at the very end of a successful globalInit; once true, later globalInit calls log
     * and return at once, whatever arguments they pass.
     */
    private static volatile boolean globalInitialized;
    /**
     * Read through shouldLogKeyFrame. Reset to true by each constructor, recomputed from the URL
     * in addStreaming, and recomputed from yIndicate in usEnablePushAsync; the value written last
     * wins.
     */
    private static volatile boolean logKeyFrame = true;
    /**
     * Plain static value with a getter and setter that holds 1 until setKeyFrameResponseDelay
     * changes it; nothing in this class reads it beyond the getter.
     */
    private static volatile int keyFrameResponseDelay = 1;
    /**
     * Most recently created transcoder, written under the Transcoder.class lock by
     * setCurrentInstance; the static onError releases and notifies only this instance.
     */
    private static volatile Transcoder currentInstance;
    /**
     * appContext, mainHandler and featureRefresher are filled in by globalInit only when it gets a
     * non-null context; while all three stay null, refreshAndroidFeature neither refreshes nor
     * reschedules.
     */
    private static Context appContext;
    private static Handler mainHandler;
    private static Runnable featureRefresher;

    /**
     * Static like sExpectBr: zeroed per constructor and reported as measuredFrameRate in every
     * Status.
     */
    public static volatile double sMeasuredFrameRate = 0;
    /**
     * Created per transcoder in createTranscoder and handed to MediaCore too. Nearly every public
     * setter queues its real work here, so changes to mediaCore state happen on the executor
     * instead of the caller's thread.
     */
    final ScheduledExecutorService executor;
    private final MediaCore mediaCore;
    /**
     * Set only on API 17 and above; on older versions all three are null and no display listener
     * exists. destroy unregisters the listener when it is present.
     */
    private final DisplayManager displayManager;
    private final Object displayListener;
    private final WindowManager windowManager;
    /**
     * Dispatchers and single callbacks hold wrappers made by ThreadedCallbacks.create in the add
     * and set methods below, never the raw objects the caller passed.
     */
    final com.ixnefen.transcoder.utils.StatusDispatcher statusCallbacks = new com.ixnefen.transcoder.utils.StatusDispatcher();
    final com.ixnefen.transcoder.utils.IaEventDispatcher iaEventCallbacks = new com.ixnefen.transcoder.utils.IaEventDispatcher();
    volatile TranscoderCallbacks.MscStatusCallback mscStatusCallback;
    volatile TranscoderCallbacks.CoreSdkStatusCallback coreSdkStatusCallback;
    volatile TranscoderCallbacks.UserControlDataCallback userControlDataCallback;
    /**
     * Non-null while a periodic status check is scheduled; startStatusCheck returns early when it
     * is set, and stopStatusCheck cancels it and sets it back to null.
     */
    private ScheduledFuture statusCheckFuture;
    /**
     * Last string passed to LibMediaCoreNative.FeatureParam; applyMcGlobalParams compares against
     * it to skip a repeated value.
     */
    private String mcGlobalParams;
    private volatile MixerMusicCallback mixerMusicCallback;
    /**
     * Filled in only by createLegacyTranscoder, and read by the deprecated start(boolean) to begin
     * capture with the mode and parameters given at creation.
     */
    @Deprecated
    private int legacyMode;
    @Deprecated
    private volatile Future<Integer> legacyFuture;
    @Deprecated
    private CaptureParam legacyCaptureParam;
    @Deprecated
    private TranscoderConfigV2.SinkFormat legacySinkFormat;
    volatile Camera externalCamera;
    /**
     * Last rotation in degrees applied by applyRotationDegree; a request with the same value is
     * dropped there before any encoder or sink is touched.
     */
    volatile int rotationDegree;
    /**
     * Stored by startCapture and changeCapture on the caller's thread. addStreaming and
     * addRecording copy whatever value it holds at call time into their StreamRequest, so a stream
     * added before any capture call carries null.
     */
    volatile CaptureParam captureParam;
    /**
     * Written by the camera switch callback with CAMERA_FACE_FRONT or CAMERA_FACE_BACK, then
     * passed into the queued size and facing update.
     */
    volatile int cameraFace;
    /**
     * Last state applied by applyAec. Both start false, so a first toggleAec(false) finds nothing
     * changed and is skipped.
     */
    volatile boolean aecSoftware, aecHardware;
    volatile boolean pendingRelease;
    /**
     * Crop height for SCALE_TYPE_CUSTOM_VERTICAL_CROP, set by setScreencastCustomCrop and reset to
     * 0 by setStreamingScaleType.
     */
    int customCropHeight;
    /**
     * flipVerticalSet becomes true on the first setFlipVertical, which tells a default false in
     * flipVertical apart from an explicit false.
     */
    boolean flipVerticalSet;
    boolean flipVertical;
    long joinRoomId;
    /**
     * mixerSettings holds the requested mixer state; audioMixer is non-null only after
     * attachMixerToEngine has built one and before stopMixerAsync destroys it. onlineMusicPlayer
     * exists only when the settings include online music with a native source.
     */
    AudioMixerSettings mixerSettings;
    AudioMixer audioMixer;
    PIMediaPlayer onlineMusicPlayer;
    /**
     * -1 means no forced rotation or flip. switchCamera(int) passes -1 for both, and startCapture
     * copies the values from its CaptureParam.
     */
    volatile int forceVideoRotation = -1;
    volatile int forceVideoFlip = -1;
    int previewScaleType = SCALE_TYPE_CENTER_CROP;
    int streamingScaleType = SCALE_TYPE_CENTER_CROP;
    /**
     * Per audio source flag for using music progress as an extra timestamp. Remembered so
     * attachMixerToEngine can replay it on a newly built mixer, and emptied by stopMixerAsync.
     */
    SparseBooleanArray extraTsEnabled = new SparseBooleanArray(2);
    /**
     * Created lazily on API 18 and above, where SparseLongArray exists; maps audio source id to a
     * native provider, and a provider of 0 deletes the entry.
     */
    SparseLongArray extraTsProviders = null;
    /**
     * Mic volumes default to 100. They are kept even without a mixer so the next
     * attachMixerToEngine can give its recording source the last values set.
     */
    int micVolumeLeft = 100;
    int micVolumeRight = 100;
    FrameLayout previewParentView;
    private final com.ixnefen.transcoder.utils.ErrorDispatcher errorCallbacks = new com.ixnefen.transcoder.utils.ErrorDispatcher();
    /**
     * Pending screenshot tasks keyed by task id; a task runs only while its id is still here.
     * Access goes through methods synchronized on this.
     */
    private final SparseArray<com.ixnefen.transcoder.utils.ScreenshotTask> scheduledScreenshots = new SparseArray<>();
    /**
     * delayMs is compared with >= this value, so by default only a delay of exactly
     * Integer.MAX_VALUE counts as large.
     */
    private int largeDelayThreshold = Integer.MAX_VALUE;

    /**
     * Wires display change notifications to rotation updates on API 17 and above, and resets the
     * static counters and key-frame logging flag so stats from an earlier instance don't leak into
     * this one.
     */
    private Transcoder(Context context, FrameLayout previewWrapper, MediaCore core, com.ixnefen.transcoder.utils.WorkQueue mediaDispatcher, ScheduledExecutorService executor) {
        this.previewParentView = previewWrapper;
        this.mediaCore = core;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            displayListener = new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                }

                @Override
                public void onDisplayChanged(int displayId) {
                    // windowManager is assigned only after this listener object is built, and it
                    // is null below API 17.
                    if (windowManager != null) {
                        onActivityRotationChanged(windowManager.getDefaultDisplay().getRotation());
                    }
                }
            };
            displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The listener runs on the main looper; onActivityRotationChanged then moves the
            // actual work onto the executor.
            displayManager.registerDisplayListener((DisplayManager.DisplayListener) displayListener, new Handler(Looper.getMainLooper()));
        } else {
            displayManager = null;
            displayListener = null;
            windowManager = null;
        }
        this.executor = executor;
        sMeasuredFrameRate = 0;
        sExpectBr = 0;
        sTotalSendFrames = 0;
        logKeyFrame = true;
        PSLog.s(TAG, "transcoder create " + this.hashCode() + ", ver " + Transcoder.VERSION_NAME);
    }

    /**
     * @param context     application context
     * @param groupId     group id
     * @param appId       app id
     * @param appKey      app key
     * @param logDirName  log output directory
     * @param useInnerDir true for {@link #LOG_DIR_LOC_INTERNAL_PRIVATE}, false for {@link #LOG_DIR_LOC_EXTERNAL_PUBLIC}
     * @param logLevel    log level
     * @deprecated use {@link #globalInit(Context, String, int, String, String, int, int, boolean)} instead
     */
    @Deprecated
    public static void globalInit(Context context,
                                  String groupId,
                                  int appId,
                                  String appKey,
                                  String logDirName,
                                  boolean useInnerDir,
                                  int logLevel) {
        // Maps the boolean to a location: true selects the internal private log directory, and
        // false selects the external public one.
        globalInit(context, groupId, appId, appKey, logDirName, useInnerDir ? LOG_DIR_LOC_INTERNAL_PRIVATE : LOG_DIR_LOC_EXTERNAL_PUBLIC, logLevel, true);
    }

    /**
     * @param context           application context
     * @param groupId           group id
     * @param appId             app id
     * @param appKey            app key
     * @param logDirName        log output directory
     * @param logDirLoc         see {@link #LOG_DIR_LOC_EXTERNAL_PRIVATE}, {@link #LOG_DIR_LOC_EXTERNAL_PUBLIC}, {@link #LOG_DIR_LOC_INTERNAL_PRIVATE}
     * @param logLevel          log level
     * @param unused            not used
     * @param loadLibTranscoder whether to load the native library
     * @deprecated see {@link #globalInit(Context, String, int, String, String, int, int, boolean)}
     */
    @Deprecated
    public static void globalInit(Context context,
                                  String groupId,
                                  int appId,
                                  String appKey,
                                  String logDirName,
                                  int logDirLoc,
                                  int logLevel,
                                  int unused,
                                  boolean loadLibTranscoder) {
        // The unused int is dropped and the rest is forwarded unchanged.
        globalInit(context, groupId, appId, appKey, logDirName, logDirLoc, logLevel, loadLibTranscoder);
    }

    /**
     * @param context    application context
     * @param groupId    group id
     * @param appId      app id
     * @param appKey     app key
     * @param logDirName log output directory
     * @param logDirLoc  see {@link #LOG_DIR_LOC_EXTERNAL_PRIVATE}, {@link #LOG_DIR_LOC_EXTERNAL_PUBLIC}, {@link #LOG_DIR_LOC_INTERNAL_PRIVATE}
     * @param logLevel   log level
     * @param unused     not used
     * @deprecated see {@link #globalInit(Context, String, int, String, String, int, int, boolean)}
     */
    @Deprecated
    public static void globalInit(Context context,
                                  String groupId,
                                  int appId,
                                  String appKey,
                                  String logDirName,
                                  int logDirLoc,
                                  int logLevel,
                                  int unused) {
        // This variant always asks for the native library to be loaded.
        globalInit(context, groupId, appId, appKey, logDirName, logDirLoc, logLevel, true);
    }

    /**
     * @param context           application context
     * @param groupId           group id
     * @param appId             app id
     * @param appKey            app key
     * @param logDirName        log output directory
     * @param logDirLoc         see {@link #LOG_DIR_LOC_EXTERNAL_PRIVATE}, {@link #LOG_DIR_LOC_EXTERNAL_PUBLIC}, {@link #LOG_DIR_LOC_INTERNAL_PRIVATE}
     * @param logLevel          log level
     * @param loadLibTranscoder whether to load the native library
     */
    public static void globalInit(Context context,
                                  String groupId,
                                  int appId,
                                  String appKey,
                                  String logDirName,
                                  int logDirLoc,
                                  int logLevel,
                                  boolean loadLibTranscoder) {

        // Only the first call takes effect, so a later call with a different log directory or
        // level changes nothing.
        if (globalInitialized) {
            PSLog.s(TAG, "globalInit has been called before, return now.");
            return;
        }
        // The log directory path is resolved from the location code and directory name before the
        // native library is initialised with it.
        String logDir = DeviceUtil.getLogDir(context, logDirLoc, logDirName);
        PSJNILib.GlobalInit(1 << 14, groupId,
                logDir, 2, com.ixnefen.utils.DeviceUtil.getDeviceId(), groupId,
                appKey, logLevel);

        // The second argument joins app id and group id with an underscore; for example app id 12
        // and group "g" give "12_g".
        PIiLiveBaseJNI.PI_set_device_info2(com.ixnefen.utils.DeviceUtil.getDeviceId(), String.format(Locale.ENGLISH, "%d_%s", appId, groupId), appKey, android.os.Build.VERSION.SDK_INT);

        // Callers that load transcoder_jni themselves pass false so the library is not loaded a
        // second time.
        if (loadLibTranscoder) {
            System.loadLibrary("transcoder_jni");
        }
        // Without a context, the libaec logger, the NdSelect setting, libaec initialisation and
        // the periodic feature refresh are all skipped.
        if (context != null) {
            Transcoder.appContext = context.getApplicationContext();
            // Routes libaec log output into PSLog; error messages that come with a Throwable get
            // its stack trace appended.
            Logging.setLogger(new Logging.Logger() {
                @Override
                public void severe(String tag, String msg) {
                    PSLog.s(tag, msg);
                }

                @Override
                public void error(String tag, String msg, Throwable e) {
                    if (e == null) {
                        PSLog.e(tag, msg);
                    } else {
                        PSLog.e(tag, msg + " " + ExceptionUtils.getStackTrace(e));
                    }
                }
            });
            com.ixnefen.utils.DeviceUtil.setNdSelect(Transcoder.appContext, appId);
            LibAecAndroid.initialize(Transcoder.appContext);
            mainHandler = new Handler(Looper.getMainLooper());
            // The first refresh runs here synchronously; each run then posts the next one 500 ms
            // later on the main looper.
            featureRefresher = Transcoder::refreshAndroidFeature;
            featureRefresher.run();
        }
        // Encoder support probing runs after the native libraries above are set up.
        EncoderSupport.init();
        // Set last, so an exception thrown by any step above leaves the flag false and a later
        // globalInit tries again.
        globalInitialized = true;
        PSLog.s(TAG, "transcoder version: " + Transcoder.VERSION_NAME + ", device id: " + com.ixnefen.utils.DeviceUtil.getDeviceId() + ", groupId: " + groupId);
    }

    /**
     * Refreshes the native Android feature settings, then schedules itself again after 500 ms as
     * long as the main handler and refresher exist.
     */
    private static void refreshAndroidFeature() {
        if (appContext != null) {
            Transcoder.globalSetAndroidFeature(appContext);
        }
        if (mainHandler != null && featureRefresher != null) {
            mainHandler.postDelayed(featureRefresher, 500);
        }
    }

    /**
     * Reads the last push status for one stream straight from the native layer; both static status
     * methods share the class lock.
     */
    public static synchronized int getPushStatus(int pslId) {
        return PSJNILib.getLastStatus(pslId);
    }

    public static synchronized void clearPushStatus() {
        pushStatusCodes.clear();
        delayTooLarge.clear();
    }

    /**
     * Catches exceptions so a failing refresh is only logged, and refreshAndroidFeature still goes
     * on to schedule the next run.
     */
    public static void globalSetAndroidFeature(Context context) {
        try {
            PSJNILib.GlobalSetAndroidFeature(context);
        } catch (Exception e) {
            PSLog.e(TAG, "GlobalSetAndroidFeature error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * place one transcoder into the preview wrapper
     *
     * @param previewWrapper the preview wrapper
     * @return the transcoder ready to use
     */
    public static Transcoder getTranscoder(ViewGroup previewWrapper) {
        // Uses the wrapper's application context and an IdlePreprocessor; a new FrameLayout is
        // added inside the wrapper to hold the preview.
        return createTranscoder(previewWrapper, previewWrapper.getContext().getApplicationContext(), null, new IdlePreprocessor());
    }

    /**
     * create a transcoder with an external video source
     *
     * @param previewWrapper the preview wrapper
     * @param preprocessor   the external video source
     * @return the transcoder ready to use
     */
    public static Transcoder getTranscoder(ViewGroup previewWrapper, ExternalVideoSource preprocessor) {
        // With an external video source, the preview wrapper comes from the source itself instead
        // of a new child of previewWrapper.
        return createTranscoder(previewWrapper, previewWrapper.getContext().getApplicationContext(), preprocessor, new IdlePreprocessor());
    }

    /**
     * create a transcoder with a frame preprocessor
     *
     * @param previewWrapper        the preview wrapper
     * @param framePreprocessorImpl the frame preprocessor
     * @return the transcoder ready to use
     */
    public static Transcoder getTranscoder(ViewGroup previewWrapper, FramePreprocessor framePreprocessorImpl) {
        return createTranscoder(previewWrapper, previewWrapper.getContext().getApplicationContext(), null, framePreprocessorImpl);
    }


    /**
     * The context-only factories pass no wrapper, so unless an external source supplies one,
     * previewParentView stays null until setPreviewParentView is called.
     */
    public static Transcoder getTranscoder(Context context) {
        return createTranscoder(null, context, null, new IdlePreprocessor());
    }

    public static Transcoder getTranscoder(Context context, ExternalVideoSource preprocessor) {
        return createTranscoder(null, context, preprocessor, new IdlePreprocessor());
    }

    public static Transcoder getTranscoder(Context context, FramePreprocessor framePreprocessorImpl) {
        return createTranscoder(null, context, null, framePreprocessorImpl);
    }

    /**
     * @param previewWrapper the preview wrapper
     * @param legacyMode     capture mode
     * @param previewConfig  initial source format
     * @return the transcoder ready to use
     */
    @Deprecated
    public static Transcoder getTranscoder(ViewGroup previewWrapper, int legacyMode, TranscoderConfigV2.SourceFormat previewConfig) {
        return createLegacyTranscoder(previewWrapper, legacyMode, previewConfig, null, new IdlePreprocessor());
    }

    /**
     * @param previewWrapper the preview wrapper
     * @param legacyMode     capture mode
     * @param previewConfig  initial source format
     * @param effectFilter   the external video source
     * @return the transcoder ready to use
     */
    @Deprecated
    public static Transcoder getTranscoder(ViewGroup previewWrapper, int legacyMode, TranscoderConfigV2.SourceFormat previewConfig, ExternalVideoSource effectFilter) {
        return createLegacyTranscoder(previewWrapper, legacyMode, previewConfig, effectFilter, new IdlePreprocessor());
    }

    /**
     * @param previewWrapper        the preview wrapper
     * @param legacyMode            capture mode
     * @param previewConfig         initial source format
     * @param framePreprocessorImpl the frame preprocessor
     * @return the transcoder ready to use
     */
    @Deprecated
    public static Transcoder getTranscoder(ViewGroup previewWrapper, int legacyMode, TranscoderConfigV2.SourceFormat previewConfig, FramePreprocessor framePreprocessorImpl) {
        return createLegacyTranscoder(previewWrapper, legacyMode, previewConfig, null, framePreprocessorImpl);
    }

    /**
     * Builds a normal transcoder, then stores the mode and the converted capture parameters so the
     * deprecated start() can begin capture later; previewConfig must not be null.
     */
    @Deprecated
    private static Transcoder createLegacyTranscoder(ViewGroup previewWrapper, int legacyMode, TranscoderConfigV2.SourceFormat previewConfig, ExternalVideoSource effectFilter, FramePreprocessor fp) {
        Transcoder transcoder = createTranscoder(previewWrapper, previewWrapper.getContext().getApplicationContext(), effectFilter, fp);
        transcoder.legacyMode = legacyMode;
        transcoder.legacyCaptureParam = previewConfig.toCaptureParam();
        return transcoder;
    }

    /**
     * Creates a new work queue, executor and MediaCore for each transcoder and links the core, the
     * preprocessor and this object to each other. The new transcoder becomes the current instance,
     * gets the current display rotation, and has a foreground request queued.
     */
    private static Transcoder createTranscoder(ViewGroup previewWrapper, Context context, ExternalVideoSource preprocessor, FramePreprocessor framePreprocessorImpl) {
        FrameLayout realWrapper = null;
        // Three cases: no external source but a wrapper gives a new full-size FrameLayout child,
        // an external source gives its own wrapper, and neither leaves realWrapper null.
        if (preprocessor == null && previewWrapper != null) {
            realWrapper = new FrameLayout(previewWrapper.getContext());
            previewWrapper.addView(realWrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (preprocessor != null) {
            realWrapper = preprocessor.getPreviewWrapper();
        }
        com.ixnefen.transcoder.utils.WorkQueue mediaDispatcher = new com.ixnefen.transcoder.utils.WorkQueue(1);
        com.ixnefen.transcoder.utils.ScheduledTaskExecutor executor = new com.ixnefen.transcoder.utils.ScheduledTaskExecutor(1);
        MediaCore mediaCore = new MediaCore(context, preprocessor, framePreprocessorImpl, executor, mediaDispatcher);
        Transcoder transcoder = new Transcoder(context, realWrapper, mediaCore, mediaDispatcher, executor);
        // MediaCore is built before the Transcoder, so its owner back-reference can only be set
        // here.
        mediaCore.owner = transcoder;
        framePreprocessorImpl.setTranscoder(transcoder);
        // Switching the current instance also clears the static push status and delay maps.
        setCurrentInstance(transcoder);
        // Applies the rotation at creation time so encoders start in line with the current display
        // orientation.
        if (transcoder.windowManager != null) {
            int rotation = transcoder.windowManager.getDefaultDisplay().getRotation();
            transcoder.onActivityRotationChanged(rotation);
        }
        // The warning toasts appear only when one of the test flags is set in the build
        // configuration.
        if (BuildConfig.TEST_AUDIO_CAP_STUCK || BuildConfig.TEST_DUMP_YUV || BuildConfig.TEST_DUMP_H264 || BuildConfig.TEST_ANALYSE_DELAY || BuildConfig.TEST_DUMP_PCM) {
            Toast toast = Toast.makeText(context, "This is a test version of transcoder.", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
        }
        if (com.ixnefen.libaec.BuildConfig.TEST_DUMP_PCM || com.ixnefen.libaec.BuildConfig.TEST_FORCE_V16 || com.ixnefen.libaec.BuildConfig.TEST_FORCE_NGL || com.ixnefen.libaec.BuildConfig.TEST_FORCE_VBR || com.ixnefen.libaec.BuildConfig.TEST_AEC_NO_AC_RESTART
                || com.ixnefen.libaec.BuildConfig.TEST_FORCE_IPV6 || com.ixnefen.libaec.BuildConfig.TEST_FORCE_SUPPORT_UAC_A50 || com.ixnefen.libaec.BuildConfig.TEST_FORCE_SUPPORT_UAC_A40 || com.ixnefen.libaec.BuildConfig.TEST_FORCE_HP) {
            Toast toast = Toast.makeText(context, "This is a test version of libAEC.", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
        }
        // Every new transcoder queues a foreground request with streaming resume before it is
        // returned.
        transcoder.setToForeground(true);
        return transcoder;
    }

    /**
     * Logs the failure, then, under the class lock, queues a release of the current instance's
     * MediaCore and reports errCode to its error callbacks. Without a current instance it only
     * logs.
     */
    public static void onError(Throwable e, int errCode) {
        PSLog.e(TAG, "fatal error " + errCode + ": " + e.getMessage());
        PSLog.e(TAG, ExceptionUtils.getStackTrace(e));
        Transcoder transcoder;
        synchronized (Transcoder.class) {
            if ((transcoder = currentInstance) == null) {
                return;
            }
            transcoder.releaseMediaCore();
            transcoder.errorCallbacks.onFatalError2(errCode);
        }
    }

    /**
     * {@link AudioEngine#updateThresholds(int, long, int, int, long, int)}
     */
    public static void updateAudioEngineThresholds(int level32_sw_conf,
                                                   long stuck64_sw_conf,
                                                   int level32_hw_conf,
                                                   int level16_revert16_fc_sw_conf,
                                                   long stuck64_hw_conf,
                                                   int stuck32_hw_conf) {
        // Static pass-through of audio engine thresholds; it needs no transcoder instance.
        AudioEngine.updateThresholds(level32_sw_conf, stuck64_sw_conf, level32_hw_conf, level16_revert16_fc_sw_conf, stuck64_hw_conf, stuck32_hw_conf);
    }

    public static boolean shouldLogKeyFrame() {
        return logKeyFrame;
    }

    public static int getKeyFrameResponseDelay() {
        return keyFrameResponseDelay;
    }

    public static void setKeyFrameResponseDelay(int keyFrameResponseDelay) {
        Transcoder.keyFrameResponseDelay = keyFrameResponseDelay;
    }

    /**
     * Clears the per-stream status maps first, so a new instance never sees flags recorded for an
     * older one.
     */
    static void setCurrentInstance(Transcoder transcoder) {
        clearPushStatus();
        synchronized (Transcoder.class) {
            currentInstance = transcoder;
        }
    }

    /**
     * Converts the Surface rotation constant to degrees through StreamingParam and applies it on
     * the executor; the display listener and createTranscoder both call this.
     */
    public void onActivityRotationChanged(int surfaceRotation) {
        int rotationDegree = StreamingParam.rotationToDegree(surfaceRotation);
        PSLog.s(TAG, "onActivityRotationChanged " + rotationDegree);
        executor.execute(() -> applyRotationDegree(rotationDegree));
    }

    /**
     * Pushes a changed rotation to the preview encoder, to a rotatable video source, and to every
     * sink; each sink is reconfigured with its current width, height and fps so the encoded output
     * follows the new orientation.
     */
    private void applyRotationDegree(int rotationDegree) {
        if (this.rotationDegree == rotationDegree) return;
        this.rotationDegree = rotationDegree;
        if (mediaCore.previewEncoder != null) {
            mediaCore.previewEncoder.setRotation(rotationDegree);
        }
        if (mediaCore.videoSource instanceof RotatableVideoSource) {
            ((RotatableVideoSource) mediaCore.videoSource).setRotation(rotationDegree);
        }
        if (mediaCore.sinks.size() > 0) {
            int count = mediaCore.sinks.size();
            for (int i = 0; i < count; i++) {
                FrameSink sink = mediaCore.sinks.valueAt(i);
                mediaCore.updateSinkParams(sink.getPslId(), sink.getSizeInfo().getWidth(), sink.getSizeInfo().getHeight(), sink.getSizeInfo().getFps(), true);
            }
        }
    }

    /**
     * reconfigure an added streaming or recording
     */
    public void resetConfig(Future<Integer> pslId, int frameCacheDepth, CaptureParam captureParam, StreamingParam streamingParam) {
        // The pslId future may still be pending; the queued task waits for it before
        // reconfiguring.
        executor.execute(() -> resetConfigAsync(pslId, frameCacheDepth, captureParam, streamingParam));
    }

    /**
     * Waits for the pslId, then reconfigures that sink; a null id is skipped, and any exception,
     * such as a failed addStreaming, is only logged.
     */
    private void resetConfigAsync(Future<Integer> pslIdGetter, int frameCacheDepth, CaptureParam captureParam, StreamingParam streamingParam) {
        try {
            Integer pslId = pslIdGetter.get();
            if (pslId != null) {
                mediaCore.reconfigureSink(pslId, frameCacheDepth, captureParam, streamingParam, false);
            }
        } catch (Exception e) {
            PSLog.e(TAG, "resetConfig error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * The capture parameters and forced rotation and flip are stored on the caller's thread before
     * the task is queued, so an addStreaming made right afterwards already sees them.
     */
    public void startCapture(int frameCacheDepth, CaptureParam captureParam) {
        PSLog.s(TAG, "startCapture " + LogUtil.tcsMode(frameCacheDepth) + " " + captureParam);
        this.captureParam = captureParam;
        forceVideoRotation = captureParam.forceVideoRotation();
        forceVideoFlip = captureParam.forceVideoFlip();
        executor.execute(() -> startCaptureAsync(frameCacheDepth, captureParam));
    }

    private void startCaptureAsync(int frameCacheDepth, CaptureParam captureParam) {
        mediaCore.startCapture(frameCacheDepth, captureParam);
    }

    /**
     * Only replaces the stored parameters; capture is not restarted, and only streams or
     * recordings added later pick up the new values.
     */
    public void changeCapture(int frameCacheDepth, CaptureParam captureParam) {
        PSLog.s(TAG, "changeCapture " + LogUtil.tcsMode(frameCacheDepth) + " " + captureParam);
        this.captureParam = captureParam;
    }

    public void stopCapture() {
        PSLog.s(TAG, "stopCapture");
        // stopCapture, setToBackground and setToForeground only queue the matching MediaCore call.
        executor.execute(mediaCore::stopCapture);
    }

    /**
     * when the host app enters the background
     *
     * @param stopAction STOP_ACTION_STOP_STREAMING, STOP_ACTION_KEEP_AUDIO, STOP_ACTION_KEEP_ALL
     */
    public void setToBackground(int stopAction) {
        PSLog.s(TAG, "setToBackground " + LogUtil.stopAction(stopAction));
        executor.execute(() -> setBackgroundAsync(stopAction));
    }

    private void setBackgroundAsync(int stopAction) {
        mediaCore.setBackground(stopAction);
    }

    /**
     * when the host app resumes from the background
     *
     * @param resumeStreaming pass true to resume streaming
     */
    public void setToForeground(boolean resumeStreaming) {
        PSLog.s(TAG, "setToForeground " + (resumeStreaming ? "with" : "without") + " resume streaming");
        executor.execute(() -> setForegroundAsync(resumeStreaming));
    }

    private void setForegroundAsync(boolean resumeStreaming) {
        mediaCore.setForeground(resumeStreaming);
    }

    /**
     * Key-frame logging stays on when the URL has no "us=", or contains "us=0" or "us=1". For
     * example "...?us=2" turns it off, while "...?us=10" keeps it on because it contains "us=1".
     */
    public Future<Integer> addStreaming(int frameCacheDepth, StreamingParam streamingParam) {
        logKeyFrame = !streamingParam.url().contains("us=") || streamingParam.url().contains("us=0") || streamingParam.url().contains("us=1");
        // The request copies the capture parameters current at this moment.
        StreamRequest streamConfig = new StreamRequest(frameCacheDepth, captureParam, streamingParam);
        PSLog.s(TAG, "addStreaming " + streamConfig);
        // The returned future resolves to the pslId that later per-stream calls take.
        return executor.submit(() -> addStreamingAsync(streamConfig));
    }

    private Integer addStreamingAsync(StreamRequest streamRequest) throws Exception {
        // The first argument tells MediaCore.addSink the kind of sink: 0 here for streaming, 1 in
        // addRecordingAsync for recording.
        return mediaCore.addSink(0, -1, streamRequest);
    }

    public Future<Integer> addRecording(int frameCacheDepth, StreamingParam streamingParam) {
        StreamRequest streamRequest = new StreamRequest(frameCacheDepth, captureParam, streamingParam);
        PSLog.s(TAG, "addRecording " + streamRequest);
        return executor.submit(() -> addRecordingAsync(streamRequest));
    }

    private Integer addRecordingAsync(StreamRequest streamRequest) throws Exception {
        return mediaCore.addSink(1, -1, streamRequest);
    }

    public void removeRecording(Future<Integer> future) {
        PSLog.s(TAG, "removeRecording");
        // Recordings are removed with the same path as streams, with 1 as the stop reason.
        removeStreaming(future, 1);
    }

    /**
     * whether in streaming state
     *
     * @return true if streaming count >0 and streaming is not suspended
     */
    public boolean streaming() {
        // True only when at least one sink exists and MediaCore has not suspended streaming.
        return streamingCount() > 0 && !mediaCore.streamingSuspended;
    }

    public int streamingCount() {
        return mediaCore.sinkCount();
    }

    public void setTargetDelay(Future<Integer> pslId, int targetDelay) {
        executor.execute(() -> setTargetDelayAsync(pslId, targetDelay));
    }

    /**
     * Waits for the pslId and hands the new target delay to the push controller; a null id is
     * logged as an error.
     */
    private void setTargetDelayAsync(Future<Integer> pslIdGetter, int targetDelay) {
        try {
            Integer pslId = pslIdGetter.get();
            if (pslId != null) {
                PSLog.s(TAG, "setTargetDelay " + targetDelay + " @ " + pslId);
                mediaCore.pushController.resetTargetDelay(pslId, targetDelay, 0);
            } else {
                PSLog.e(TAG, "setTargetDelay null pslId");
            }
        } catch (Exception e) {
            PSLog.e(TAG, "setTargetDelay error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * post an IAEvent to a stream
     *
     * @param pslId    the pslId of the stream
     * @param eventId  IAEvent type
     * @param jsonData data content
     */
    public void postIAEvent(Future<Integer> pslId, int eventId, String jsonData, long ts) {
        executor.execute(() -> postIAEventAsync(pslId, eventId, jsonData, ts));
    }

    /**
     * Static because it needs no instance state; the event goes straight to the native layer for
     * the resolved pslId.
     */
    private static void postIAEventAsync(Future<Integer> pslIdGetter, int eventId, String jsonData, long ts) {
        try {
            Integer pslId = pslIdGetter.get();
            if (pslId != null) {
                PSJNILib.postIAEvent2(pslId, eventId, jsonData, ts);
            } else {
                PSLog.e(TAG, "postIAEvent null pslId");
            }
        } catch (Exception e) {
            PSLog.e(TAG, "postIAEvent error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Runs on the caller's thread and blocks until the pslId future completes. Returns -2 for a
     * null id, -1 when the future or the native call throws, and otherwise the native result,
     * which fills the given array.
     */
    public int getSampleInfoStats(Future<Integer> pslId, int streamType, long[] innerSampleBrNative) {
        try {
            Integer id = pslId.get();
            if (id != null) {
                return PSJNILib.GetSampleInfoStats(id, streamType, innerSampleBrNative);
            } else {
                PSLog.e(TAG, "getSampleInfoStats null pslId");
                return -2;
            }
        } catch (Exception e) {
            PSLog.e(TAG, "getSampleInfoStats error: " + ExceptionUtils.getStackTrace(e));
        }
        return -1;
    }

    /**
     * The volatile field is read once into a local, so a concurrent setMixerMusicCallback cannot
     * swap it between the null check and the call.
     */
    @Override
    public void onMixerMusicFinished(int ssrc) {
        PSLog.s(TAG, "onMixerMusicFinished " + ssrc);
        MixerMusicCallback callback = mixerMusicCallback;
        if (callback != null) {
            callback.onMixerMusicFinished(ssrc);
        }
    }

    @Override
    public void onMixerMusicError(int ssrc, int error) {
        PSLog.s(TAG, "onMixerMusicError " + ssrc + ", code " + error);
        MixerMusicCallback callback = mixerMusicCallback;
        if (callback != null) {
            callback.onMixerMusicError(ssrc, error);
        }
    }

    public String reportUsPushState(Future<Integer> future) {
        return null;
    }

    public void setPushFailTimeout(int timeoutMs) {
        PSLog.s(TAG, "setPushFailTimeout " + timeoutMs);
        executor.execute(() -> applyPushFailTimeout(timeoutMs));
    }

    /**
     * Stored on mediaCore from the executor, like the other plain setters.
     */
    private void applyPushFailTimeout(int timeoutMs) {
        mediaCore.pushFailTimeout = timeoutMs;
    }

    /**
     * Null or empty strings are dropped before anything is queued.
     */
    public void setMcGlobalParams(String params) {
        PSLog.s(TAG, "setMcGlobalParams " + params);
        if (TextUtils.isEmpty(params)) {
            return;
        }
        executor.execute(() -> applyMcGlobalParams(params));
    }

    /**
     * Skips a string equal to the last one applied. Otherwise it passes the string to native code
     * and resets the push controller for every sink, giving 1 to all but the last sink and 0 to
     * the last; with three sinks the flags run 1, 1, 0.
     */
    private void applyMcGlobalParams(String params) {
        if (TextUtils.equals(params, this.mcGlobalParams)) {
            return;
        }
        this.mcGlobalParams = params;
        LibMediaCoreNative.FeatureParam(params);
        int count = mediaCore.sinks.size();
        for (int i = 0; i < count; i++) {
            FrameSink sink = mediaCore.sinks.valueAt(i);
            mediaCore.pushController.reset(sink.getPslId(), sink.getStreamConfig(), i == count - 1 ? 0 : 1);
        }
    }

    /**
     * Runs on the caller's thread and holds the mediaCore lock while it finds the source and feeds
     * it. Only FrameInputSource sources accept frames, so any other id drops the frame. The
     * timestamp is multiplied by 100 first, so 40 becomes 4000.
     */
    public void encodeVideoFrame2(int sourceId,
                                  byte[] buffer,
                                  int width,
                                  int height,
                                  int orientation,
                                  int format,
                                  long timestamp) {
        synchronized (mediaCore) {
            MediaSource videoSource = mediaCore.sources.get(sourceId);
            if (videoSource instanceof FrameInputSource) {
                ((FrameInputSource) videoSource).encodeFrame(buffer, width, height, orientation, format, timestamp * 100);
            }
        }
    }

    /**
     * Records the EGL context and texture size under the source id, on the executor.
     */
    public void onVideoCaptureStarted(int id, EGLContext eglContext, int textureW, int textureH) {
        PSLog.s(TAG, "onVideoCaptureStarted @" + id + " " + textureW + "x" + textureH + " " + eglContext);
        executor.execute(() -> registerVideoCapture(eglContext, textureW, textureH, id));
    }

    /**
     * Stored in mediaCore.textures whether or not the source already exists, and also handed to
     * the source at once when it is a FrameInputSource.
     */
    private void registerVideoCapture(EGLContext eglContext, int textureW, int textureH, int id) {
        TextureInfo textureInfo = new TextureInfo(eglContext, textureW, textureH);
        mediaCore.textures.put(id, textureInfo);
        MediaSource source = mediaCore.sources.get(id);
        if (source instanceof FrameInputSource) {
            ((FrameInputSource) source).setTextureInfo(textureInfo);
        }
    }

    public void setExternalCamera(Camera camera) {
        externalCamera = camera;
    }

    /**
     * Texture variant of the frame input: same lock, same FrameInputSource check, and the same
     * timestamp times 100.
     */
    public void encodeVideoFrame2(int sourceId,
                                  int textureId,
                                  int width,
                                  int height,
                                  long timestamp) {
        synchronized (mediaCore) {
            MediaSource videoSource = mediaCore.sources.get(sourceId);
            if (videoSource instanceof FrameInputSource) {
                ((FrameInputSource) videoSource).encodeTexture(textureId, width, height, timestamp * 100);
            }
        }
    }

    public void setAudioCaptureCallback(TranscoderCallbacks.AudioCaptureCallback audioDataCallback) {
        executor.execute(() -> applyAudioCaptureCallback(audioDataCallback));
    }

    /**
     * Sets the audio capture callback on mediaCore from the executor.
     */
    private void applyAudioCaptureCallback(TranscoderCallbacks.AudioCaptureCallback audioDataCallback) {
        mediaCore.audioCaptureCallback = audioDataCallback;
        for (int i = 0, count = mediaCore.sources.size(); i < count; i++) {
            final MediaSource source = mediaCore.sources.valueAt(i);
            if (source instanceof AudioCaptureSource) {
            }
        }
    }

    public void encodeAudioFrame(int sourceId,
                                 byte[] buffer,
                                 int size,
                                 long pts,
                                 long serverPzvt,
                                 boolean parsePzvt) {
        // nothing
    }

    /**
     * Forwards an already encoded video frame to every sink mapped to this source id, under the
     * mediaCore lock. An unknown source id returns at once, ids with no sink are skipped, and the
     * current pzvt is attached at send time.
     */
    public void sendVideoFrame2(int sourceId,
                                byte[] pData,
                                int size,
                                boolean iframe,
                                long pts,
                                long serverPzvt) {
        synchronized (mediaCore) {
            List<Integer> sinks = mediaCore.videoSinkIds.get(sourceId);
            if (sinks == null) {
                return;
            }
            for (int i = 0, count = sinks.size(); i < count; i++) {
                FrameSink sink = mediaCore.sinks.get(sinks.get(i));
                if (sink != null) {
                    sink.pushVideo(pData, size, iframe, pts, PIiLiveBaseJNI.getPzvt(), serverPzvt);
                }
            }
        }
    }

    /**
     * Like sendVideoFrame2 but for data frames: the pts is divided by 100 (4000 becomes 40), and
     * -1 is passed as the server pzvt.
     */
    public void sendDataFrame(int sourceId,
                              byte[] pData,
                              int size,
                              boolean iframe,
                              long pts) {
        synchronized (mediaCore) {
            List<Integer> sinks = mediaCore.dataSinkIds.get(sourceId);
            if (sinks == null) {
                return;
            }
            for (int i = 0, count = sinks.size(); i < count; i++) {
                FrameSink sink = mediaCore.sinks.get(sinks.get(i));
                if (sink != null) {
                    sink.pushData(pData, size, iframe, pts / 100L, PIiLiveBaseJNI.getPzvt(), -1L);
                }
            }
        }
    }

    /**
     * Runs at once on the caller's thread; the engine is read into a local so a concurrent change
     * cannot null it between the check and the call.
     */
    public void setFixedGain(float gain) {
        final AudioEngine audioEngine = mediaCore.audioEngine;
        if (audioEngine != null) {
            audioEngine.setReservedFloat(gain);
        }
    }

    public void setVideoEncoderEvents(int sourceId, TranscoderCallbacks.VideoEncoderControl videoEventsImpl) {
        // nothing
    }

    public void setDataEncoderEvents(int sourceId, TranscoderCallbacks.VideoEncoderControl dataEventsImpl) {
        // nothing
    }

    /**
     * @param paused postpone view update
     */
    public void setScreencastPauseUpdating(boolean paused) {
        executor.execute(() -> applyScreencastPaused(paused));
    }

    /**
     * Pauses or resumes view updates on every screencast source among mediaCore's sources.
     */
    private void applyScreencastPaused(boolean paused) {
        for (int i = 0, size = mediaCore.sources.size(); i < size; i++) {
            MediaSource source = mediaCore.sources.valueAt(i);
            if (source instanceof ScreencastSource) {
                ((ScreencastSource) source).setPaused(paused);
            }
        }
    }

    /**
     * One flag drives both software and hardware AEC, with scene 0.
     */
    public void toggleAec(boolean enabled) {
        toggleAec(enabled, enabled, 0);
    }

    public void toggleAec(boolean aecSoftware, boolean aecHardware, int scene) {
        PSLog.s(TAG, "toggleAec: sw " + aecSoftware + ", hw " + aecHardware + ", paramSet " + scene);
        executor.execute(() -> applyAec(aecSoftware, aecHardware, scene));
    }

    /**
     * Skips the call when both software and hardware flags match the stored state, so a call that
     * only changes the scene does nothing. Otherwise the native setting always changes, while the
     * live hardware controller and audio engine are updated only while streaming.
     */
    private void applyAec(boolean aecSoftware, boolean aecHardware, int scene) {
        PSLog.s(TAG, "toggleAec start");
        if (aecSoftware == this.aecSoftware && aecHardware == this.aecHardware) {
            PSLog.s(TAG, "toggleAec for the same status, skip");
            return;
        }
        this.aecSoftware = aecSoftware;
        this.aecHardware = aecHardware;
        LibAecNative.APMToggleAec(aecSoftware, aecHardware, scene);
        if (streaming()) {
            if (mediaCore.hardwareAecController != null) {
                mediaCore.hardwareAecController.setHardwareAec(aecHardware);
            }
            if (mediaCore.audioEngine != null) {
                mediaCore.audioEngine.toggleAec(aecSoftware);
            }
        }
        PSLog.s(TAG, "toggleAec finish");
    }

    /**
     * True when either kind of AEC was last switched on.
     */
    public boolean getToggleAecStatus() {
        return aecSoftware || aecHardware;
    }

    /**
     * Returns -1 when there is no audio engine; otherwise the engine's last amplitude.
     */
    public int getAudioRecordAmplitude() {
        final AudioEngine audioEngine = mediaCore.audioEngine;
        return audioEngine == null ? -1 : audioEngine.getLastAmplitude();
    }

    /**
     * Stop a live streaming or recording, does nothing if there is no streaming
     *
     * @param pslId streaming pslId or recording id
     * @param type  stop reason
     */
    public void removeStreaming(Future<Integer> pslId, int type) {
        PSLog.s(TAG, "removeStreaming " + LogUtil.stopReason(type));
        executor.execute(() -> removeStreamingAsync(pslId, type));
    }

    /**
     * When there are no sinks it logs and returns without waiting on the future; otherwise it
     * resolves the pslId and removes that sink with the given reason.
     */
    private void removeStreamingAsync(Future<Integer> pslIdGetter, int reason) {
        if (streamingCount() == 0) {
            PSLog.e(TAG, "removeStreaming but no streaming");
            return;
        }
        try {
            Integer pslId = pslIdGetter.get();
            if (pslId != null) {
                mediaCore.removeSink(pslId, reason);
            }
        } catch (Exception e) {
            PSLog.e(TAG, "removeStreaming error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    public void pauseStreaming() {
        PSLog.s(TAG, "pauseStreaming");
        executor.execute(this::pauseStreamingAsync);
    }

    /**
     * Marks the pause as requested by the caller before pausing the sinks; resumeStreamingAsync
     * checks this flag.
     */
    private void pauseStreamingAsync() {
        mediaCore.backgroundPaused = true;
        mediaCore.pauseSinks();
    }

    public void resumeStreaming() {
        PSLog.s(TAG, "resumeStreaming");
        executor.execute(this::resumeStreamingAsync);
    }

    /**
     * Resumes only after a pauseStreaming, so an unmatched resumeStreaming does nothing.
     */
    private void resumeStreamingAsync() {
        if (mediaCore.backgroundPaused) {
            mediaCore.backgroundPaused = false;
            mediaCore.resumeSinks();
        }
    }

    /**
     * release all resources of the transcoder
     */
    public synchronized void destroy(Action0 callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && displayManager != null && displayListener instanceof DisplayManager.DisplayListener) {
            displayManager.unregisterDisplayListener((DisplayManager.DisplayListener) this.displayListener);
        }
        mediaCore.destroy(callback);
        statusCallbacks.clear();
        errorCallbacks.clear();
        scheduledScreenshots.clear();
    }

    /**
     * Switches without forcing rotation or flip (-1 for both).
     */
    public boolean switchCamera(int cameraFace) {
        return switchCamera(cameraFace, -1, -1);
    }

    /**
     * Always returns true right away; the switch happens later on the executor, and its success
     * shows up only through cameraFace and the follow-up updates.
     */
    public boolean switchCamera(int cameraFace, int forceVideoRotation, int forceVideoFlip) {
        PSLog.s(TAG, "switchCamera to " + LogUtil.cameraFace(cameraFace) + ", forceVideoRotation " + forceVideoRotation + ", forceVideoFlip " + forceVideoFlip);
        executor.execute(() -> applyCameraSwitch(cameraFace, forceVideoRotation, forceVideoFlip));
        return true;
    }

    /**
     * For a camera source it switches with a callback, notifies the switch observer, then
     * refreshes and restarts capture; any other source type is just asked to switch. A secondary
     * source, when present, is switched as well, and capture is refreshed and restarted again.
     */
    private void applyCameraSwitch(int cameraFace, int forceVideoRotation, int forceVideoFlip) {
        final VideoSource videoSource = mediaCore.videoSource;
        if (videoSource instanceof CameraVideoSource) {
            CameraVideoSource cameraSource = (CameraVideoSource) videoSource;
            cameraSource.switchCamera(cameraFace, new CameraSwitchCallback() {
                @Override
                public void onCameraSwitchResult(boolean isFrontCamera) {
                    // The callback records the resulting face and forced values, then queues the
                    // encoder and facing update with them.
                    Transcoder.this.cameraFace = isFrontCamera ? CAMERA_FACE_FRONT : CAMERA_FACE_BACK;
                    Transcoder.this.forceVideoRotation = forceVideoRotation;
                    Transcoder.this.forceVideoFlip = forceVideoFlip;
                    scheduleCameraSizeUpdate(Transcoder.this.cameraFace, Transcoder.this.forceVideoRotation, Transcoder.this.forceVideoFlip);
                }

                @Override
                public void onCameraSwitchError(String error) {
                    // ignore
                }
            });
            if (mediaCore.cameraSwitchObserver != null) {
                mediaCore.cameraSwitchObserver.onCameraSwitched();
            }
            mediaCore.refreshCamera(1);
            mediaCore.restartCapture();
        } else if (videoSource != null) {
            videoSource.switchCamera(cameraFace);
        }
        VideoSource sVideoSource = mediaCore.secondaryVideoSource;
        if (sVideoSource != null) {
            sVideoSource.switchCamera(cameraFace);
            mediaCore.refreshCamera(1);
            mediaCore.restartCapture();
        }
    }

    private void scheduleCameraSizeUpdate(int cameraFace, int forceVideoRotation, int forceVideoFlip) {
        executor.execute(() -> applyCameraSizeAndFacing(forceVideoRotation, forceVideoFlip, cameraFace));
    }

    /**
     * Applies the forced rotation and flip to the preview encoder and to every VideoEncoder, then
     * reports the camera facing to each sink.
     */
    private void applyCameraSizeAndFacing(int forceVideoRotation, int forceVideoFlip, int cameraFace) {
        if (mediaCore.previewEncoder != null) {
            mediaCore.previewEncoder.setOrientation(forceVideoRotation, forceVideoFlip);
        }
        int size = mediaCore.encoders.size();
        for (int i = 0; i < size; i++) {
            MediaEncoder encoder = mediaCore.encoders.valueAt(i);
            if (encoder instanceof VideoEncoder) {
                ((VideoEncoder) encoder).setEncodedSize(forceVideoRotation, forceVideoFlip);
            }
        }
        updateCameraFacing(cameraFace);
    }

    public void notifyCameraFaceChanged(int cameraFace) {
        PSLog.s(TAG, "notifyCameraFaceChanged to " + LogUtil.cameraFace(cameraFace));
        executor.execute(() -> notifyCameraFaceAsync(cameraFace));
    }

    private void notifyCameraFaceAsync(int cameraFace) {
        updateCameraFacing(cameraFace);
    }

    /**
     * Maps CAMERA_FACE_BACK to 2 and CAMERA_FACE_FRONT to 1 for the native layer; any other value,
     * such as CAMERA_FACE_NONE, returns without touching the sinks.
     */
    private void updateCameraFacing(int cameraFace) {
        int cf;
        switch (cameraFace) {
            case CAMERA_FACE_BACK:
                cf = 2;
                break;
            case CAMERA_FACE_FRONT:
                cf = 1;
                break;
            default:
                return;
        }
        for (int i = 0, size = mediaCore.sinks.size(); i < size; i++) {
            final FrameSink sink = mediaCore.sinks.valueAt(i);
            PSJNILib.setCameraFacing(sink.getPslId(), cf);
        }
    }

    /**
     * The callback is wrapped by ThreadedCallbacks before it is stored.
     */
    public void setMixerMusicCallback(MixerMusicCallback callback) {
        mixerMusicCallback = ThreadedCallbacks.create(MixerMusicCallback.class, callback);
    }

    public void createMixer(boolean fix, List<MixerSource> mixerSources) {
        PSLog.s(TAG, "createMixer " + (fix ? "enable" : "disable") + " music sync fix, " + mixerSources);
        executor.execute(() -> createMixerSettings(fix, mixerSources));
    }

    /**
     * Replaces the settings; when an audio engine already exists the mixer is built at once,
     * otherwise the settings are kept until attachMixerToEngine runs with an engine.
     */
    private void createMixerSettings(boolean fix, List<MixerSource> sources) {
        mixerSettings = new AudioMixerSettings(fix, sources);
        if (mediaCore.audioEngine != null) {
            attachMixerToEngine(mediaCore.audioEngine);
        }
    }

    public void setUseMusicProgressAsExtraTs(int audioSourceId, boolean use) {
        PSLog.s(TAG, "setUseMusicProgressAsExtraTs aSrc " + audioSourceId + ": " + use);
        executor.execute(() -> applyMusicProgressAsTs(audioSourceId, use));
    }

    /**
     * Does nothing before createMixer has stored settings. Otherwise the flag is remembered for
     * replay on later mixers and applied to a running engine together with the music ssrc.
     */
    private void applyMusicProgressAsTs(int audioSourceId, boolean use) {
        if (mixerSettings == null) return;
        extraTsEnabled.put(audioSourceId, use);
        if (mediaCore.audioEngine != null) {
            mediaCore.audioEngine.setUseMusicProgressAsExtraTs(audioSourceId, use, mixerSettings.getMusicSsrc());
        }
    }

    /**
     * set the extra timestamp provider of an audio source
     *
     * @param audioSourceId      audio source id
     * @param nativeTimestampUsm native provider, 0 to remove it
     */
    public void setExtraTsProvider(int audioSourceId, long nativeTimestampUsm) {
        executor.execute(() -> applyExtraTsProvider(audioSourceId, nativeTimestampUsm));
    }

    /**
     * A negative latency reading is clamped to 0. On API 18 and above, a provider of 0 removes the
     * source's entry and any other value stores it, and a running engine receives the provider
     * with the latency; below API 18 nothing is recorded.
     */
    private void applyExtraTsProvider(int audioSourceId, long nativeUsm) {
        int latency = com.ixnefen.utils.DeviceUtil.getAudioLatency(null);
        if (latency < 0) {
            latency = 0;
        }
        PSLog.s(TAG, "setExtraTsProvider " + audioSourceId + ": native " + nativeUsm + ", latency " + latency);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (extraTsProviders == null) {
                extraTsProviders = new SparseLongArray(2);
            }
            if (nativeUsm == 0) {
                extraTsProviders.delete(audioSourceId);
            } else {
                extraTsProviders.put(audioSourceId, nativeUsm);
            }
            if (mediaCore.audioEngine != null) {
                mediaCore.audioEngine.setExtraTsProvider(audioSourceId, nativeUsm, latency);
            }
        }
    }

    /**
     * change the data source of an audio track
     *
     * @param pslId           future in future pattern
     * @param audioTrackId    audio track id
     * @param audioDataSource new audio data source
     */
    public void changeSourceOfAudioTrack(Future<Integer> pslId, int audioTrackId, int audioDataSource) {
        PSLog.s(TAG, "changeSourceOfAudioTrack audioTrackId " + audioTrackId + ", audioDataSource " + audioDataSource);
        executor.execute(() -> changeSourceOfAudioTrackAsync(pslId, audioTrackId, audioDataSource));
    }

    /**
     * Resolves the sink, then searches its encoders for the AudioTrackEncoder with the requested
     * track id. It switches that encoder to the new data source and tells the audio engine both
     * the old and new source ids, so that routing follows. Each missing piece logs and returns,
     * and a missing audio engine returns silently.
     */
    private void changeSourceOfAudioTrackAsync(Future<Integer> pslIdGetter, int audioTrackId, int audioDataSource) {
        try {
            Integer pslId = pslIdGetter.get();
            if (pslId == null) {
                PSLog.e(TAG, "changeSourceOfAudioTrack error: null pslId");
                return;
            }
            FrameSink sink = mediaCore.sinks.get(pslId);
            if (sink == null) {
                PSLog.e(TAG, "changeSourceOfAudioTrack error: null sink");
                return;
            }
            AudioTrackEncoder audioTrackEncoder = null;
            AudioTrackEncoder tmpEncoder;
            for (int id : sink.getEncoderIds()) {
                MediaEncoder encoder = mediaCore.encoders.get(id);
                if (encoder instanceof AudioTrackEncoder && (tmpEncoder = (AudioTrackEncoder) encoder).getTrackId() == audioTrackId) {
                    audioTrackEncoder = tmpEncoder;
                    break;
                }
            }
            if (audioTrackEncoder == null) {
                PSLog.e(TAG, "changeSourceOfAudioTrack error: null encoder");
                return;
            }
            if (mediaCore.audioEngine == null) {
                return;
            }
            int oldSource = audioTrackEncoder.getSourceId();
            audioTrackEncoder.changeSource(audioDataSource);
            mediaCore.audioEngine.changeSourceOfEncoder(audioTrackEncoder.getId(), oldSource, audioDataSource);
        } catch (Exception e) {
            PSLog.e(TAG, "changeSourceOfAudioTrack error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    public void startMixer() {
        PSLog.s(TAG, "startMixer");
        executor.execute(this::startMixerAsync);
    }

    /**
     * Marks start as requested, then applies at once only when a mixer exists; otherwise
     * attachMixerToEngine applies the settings when it finds the flag set.
     */
    private void startMixerAsync() {
        if (mixerSettings != null) {
            mixerSettings.setStartRequested(true);
            applyMixerSettingsIfReady();
        }
    }

    public void pauseMixer() {
        PSLog.s(TAG, "pauseMixer");
        executor.execute(this::pauseMixerAsync);
    }

    /**
     * This and the following mixer edits need both a mixer and settings, so a call made before the
     * mixer exists has no effect; each change is applied right away when start was requested.
     */
    private void pauseMixerAsync() {
        if (audioMixer != null && mixerSettings != null) {
            mixerSettings.pause();
            applyMixerSettingsIfReady();
        }
    }

    public void resumeMixer() {
        PSLog.s(TAG, "resumeMixer");
        executor.execute(this::resumeMixerAsync);
    }

    private void resumeMixerAsync() {
        if (audioMixer != null && mixerSettings != null) {
            mixerSettings.resume();
            applyMixerSettingsIfReady();
        }
    }

    public void pauseMixerSsrc(int ssrc) {
        PSLog.s(TAG, "pauseMixerSsrc " + ssrc);
        executor.execute(() -> pauseMixerSsrcAsync(ssrc));
    }

    private void pauseMixerSsrcAsync(int ssrc) {
        if (audioMixer != null && mixerSettings != null) {
            mixerSettings.pauseSsrc(ssrc);
            applyMixerSettingsIfReady();
        }
    }

    public void resumeMixerSsrc(int ssrc) {
        PSLog.s(TAG, "resumeMixerSsrc " + ssrc);
        executor.execute(() -> resumeMixerSsrcAsync(ssrc));
    }

    private void resumeMixerSsrcAsync(int ssrc) {
        if (audioMixer != null && mixerSettings != null) {
            mixerSettings.resumeSsrc(ssrc);
            applyMixerSettingsIfReady();
        }
    }

    public void toggleMixerMusicStreaming(boolean enable) {
        PSLog.s(TAG, "toggleMixerMusicStreaming " + enable);
        executor.execute(() -> toggleMusicStreaming(enable));
    }

    private void toggleMusicStreaming(boolean enable) {
        if (audioMixer != null && mixerSettings != null) {
            mixerSettings.setMusicStreaming(enable);
            applyMixerSettingsIfReady();
        }
    }

    public void setMicVolume(int left, int right) {
        PSLog.s(TAG, "setMicVolume " + left + " " + right);
        executor.execute(() -> applyMicVolume(left, right));
    }

    /**
     * The volumes are stored even without a mixer so the next mixer's recording source uses them,
     * and they also reach a running audio engine directly.
     */
    private void applyMicVolume(int left, int right) {
        micVolumeLeft = left;
        micVolumeRight = right;
        if (audioMixer != null && mixerSettings != null) {
            mixerSettings.setMicVolume(left, right);
            applyMixerSettingsIfReady();
        }
        if (mediaCore.audioEngine != null) {
            mediaCore.audioEngine.setMicVolume(left, right);
        }
    }

    /**
     * One value sets local and remote volume for both primary and secondary music.
     */
    public void setMixerMusicVolume(int vol) {
        setMixerMusicVolume(vol, vol);
    }

    /**
     * The local and remote values are reused for the secondary music: (l, r) becomes (l, r, l, r).
     */
    public void setMixerMusicVolume(int localVol, int remoteVol) {
        setMixerMusicVolume(localVol, remoteVol, localVol, remoteVol);
    }

    public void setMixerMusicVolume(int localPrimaryVolume,
                                    int remotePrimaryVolume,
                                    int localSecondaryVolume,
                                    int remoteSecondaryVolume) {
        PSLog.s(TAG, "setMixerMusicVolume " + localPrimaryVolume + " " + remotePrimaryVolume + " " + localSecondaryVolume + " " + remoteSecondaryVolume);
        executor.execute(() -> applyMusicVolume(localPrimaryVolume, remotePrimaryVolume, localSecondaryVolume, remoteSecondaryVolume));
    }

    private void applyMusicVolume(int localPrimaryVolume,
                                  int remotePrimaryVolume,
                                  int localSecondaryVolume,
                                  int remoteSecondaryVolume) {
        if (audioMixer != null && mixerSettings != null) {
            mixerSettings.setMusicVolume(localPrimaryVolume,
                    remotePrimaryVolume,
                    localSecondaryVolume,
                    remoteSecondaryVolume);
            applyMixerSettingsIfReady();
        }
    }

    public void toggleMixerMetronomeStreaming(boolean enable) {
        PSLog.s(TAG, "toggleMixerMetronomeStreaming " + enable);
        executor.execute(() -> applyMetronomeStreaming(enable));
    }

    private void applyMetronomeStreaming(boolean enable) {
        if (audioMixer != null && mixerSettings != null) {
            mixerSettings.setMetronomeStreaming(enable);
            applyMixerSettingsIfReady();
        }
    }

    public void setMixerMetronomeVolume(int vol) {
        setMixerMetronomeVolume(vol, vol);
    }

    public void setMixerMetronomeVolume(int localVol, int remoteVol) {
        PSLog.s(TAG, "setMixerMetronomeVolume " + localVol + " " + remoteVol);
        executor.execute(() -> applyMetronomeVolume(localVol, remoteVol));
    }

    private void applyMetronomeVolume(int localVol, int remoteVol) {
        if (audioMixer != null && mixerSettings != null) {
            mixerSettings.setMetronomeVolume(localVol, remoteVol);
            applyMixerSettingsIfReady();
        }
    }

    public void seekMixer(long position) {
        PSLog.s(TAG, "seekMixer " + position);
        executor.execute(() -> seekMixerAsync(position));
    }

    /**
     * Seeks the music source named by the settings' music ssrc.
     */
    private void seekMixerAsync(long position) {
        if (audioMixer != null) {
            audioMixer.seek(mixerSettings.getMusicSsrc(), position);
        }
    }

    /**
     * Runs on the caller's thread under the mediaCore lock, which is also held where the mixer is
     * destroyed. Returns -3 when no mixer exists.
     */
    public long getMixerMusicProgress() {
        synchronized (mediaCore) {
            return audioMixer == null ? -3 : audioMixer.getProgressMs(mixerSettings.getMusicSsrc());
        }
    }

    /**
     * Returns 0 when no mixer exists; otherwise the music length in milliseconds from the mixer.
     */
    public long getMixerMusicLength() {
        synchronized (mediaCore) {
            return audioMixer == null ? 0 : audioMixer.getLengthMs(mixerSettings.getMusicSsrc());
        }
    }

    public void toggleMixerMicEcho(boolean on) {
        PSLog.s(TAG, "toggleMixerMicEcho " + on);
        executor.execute(() -> applyMicEcho(on));
    }

    private void applyMicEcho(boolean on) {
        if (audioMixer != null && mixerSettings != null) {
            mixerSettings.setMicEcho(on);
            applyMixerSettingsIfReady();
        }
    }

    public void stopMixer() {
        PSLog.s(TAG, "stopMixer");
        executor.execute(this::stopMixerAsync);
    }

    /**
     * Clears the timestamp state, detaches the mixer from the engine before stopping the online
     * player, then destroys the mixer and drops its settings under the mediaCore lock, so a later
     * mixer call needs a new createMixer.
     */
    private void stopMixerAsync() {
        extraTsEnabled.clear();
        if (extraTsProviders != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            extraTsProviders.clear();
            extraTsProviders = null;
        }
        if (mediaCore.audioEngine != null) {
            mediaCore.audioEngine.injectMixer(null);
        }
        if (onlineMusicPlayer != null) {
            onlineMusicPlayer.stop();
            onlineMusicPlayer.release();
            onlineMusicPlayer = null;
        }
        synchronized (mediaCore) {
            if (audioMixer != null) {
                audioMixer.destroy();
                audioMixer = null;
                mixerSettings = null;
            }
        }
    }

    /**
     * Builds a live mixer from the stored settings once the engine reports a positive sample rate,
     * channel count and frame size. Invalid settings report code -900 for ssrc 0 and stop there.
     * Any previous player and mixer are torn down, the new mixer gets its metronome and online
     * music player, it is injected into the engine, the extra-timestamp flags are replayed, and
     * the settings are applied when start was requested.
     */
    void attachMixerToEngine(AudioEngine audioEngine) {
        int sampleRate = audioEngine.getSampleRate(),
                numChannels = audioEngine.getChannelNum(),
                samplePerFrame = audioEngine.getProcessFrameSamples();
        if (sampleRate > 0 && numChannels > 0 && samplePerFrame > 0) {
            if (validateMixerSettings(mixerSettings)) {
                onMixerMusicError(0, -900);
                return;
            }
            // The recording source uses the last mic volumes, which defaults to 100 and 100 when
            // no setMicVolume came first.
            mixerSettings.addRecSource(sampleRate, numChannels, micVolumeLeft, micVolumeRight);
            MixerConfig config = new MixerConfig(new ArrayList<>(this.mixerSettings.getMixerSources(false)), sampleRate, numChannels, samplePerFrame, mixerSettings.isEnableMusicSyncFix());
            if (onlineMusicPlayer != null) {
                onlineMusicPlayer.stop();
                onlineMusicPlayer.release();
                onlineMusicPlayer = null;
            }
            if (audioMixer != null) {
                // The old mixer is detached from the engine before it is destroyed, and destroyed
                // under the mediaCore lock that the progress and length getters also take.
                audioEngine.injectMixer(null);
                synchronized (mediaCore) {
                    audioMixer.destroy();
                    audioMixer = null;
                }
            }
            audioMixer = new AudioMixer(config, this);
            MixerSourceMetronome metronome = mixerSettings.getMetronome();
            if (metronome != null) {
                audioMixer.createMetronome(metronome);
            }
            MixerSourceOnlineMusic onlineMusic = mixerSettings.getOnlineMusic();
            if (onlineMusic != null) {
                PSLog.s(TAG, "doCreateAudioMixer create online music player");
                // A native source of 0 means the mixer has none for this ssrc; the player is then
                // skipped but the mixer is still injected.
                long nsource = audioMixer.getNativeSource(onlineMusic.getSsrc());
                int onlineMusicSsrc = onlineMusic.getSsrc();
                if (nsource != 0) {
                    onlineMusicPlayer = new PIMediaPlayer();
                    onlineMusicPlayer.setOption(4, "start-on-prepared", 1L);
                    onlineMusicPlayer.setOption(4, "audio-mode", 1L);
                    onlineMusicPlayer.setupMp3Mix(nsource);
                    try {
                        onlineMusicPlayer.setDataSource(onlineMusic.getPath());
                    } catch (IOException e) {
                        PSLog.e(TAG, "doCreateAudioMixer error, create online music source fail: " + ExceptionUtils.getStackTrace(e));
                        // A bad data source reports -1001 for the online music ssrc and returns
                        // before the new mixer is injected or any settings are applied.
                        onMixerMusicError(onlineMusic.getSsrc(), -1001);
                        return;
                    }
                    onlineMusicPlayer.setOnPreparedListener(
                            iMediaPlayer -> Transcoder.this.onOnlineMusicPrepared(nsource, iMediaPlayer));
                    onlineMusicPlayer.setOnCompletionListener(
                            iMediaPlayer -> Transcoder.this.onOnlineMusicCompleted(onlineMusicSsrc, iMediaPlayer));
                    onlineMusicPlayer.prepareAsync();
                } else {
                    PSLog.e(TAG, "doCreateAudioMixer create online music player error: no native source");
                }
            }
            audioEngine.injectMixer(audioMixer);
            for (int i = 0, n = extraTsEnabled.size(); i < n; i++) {
                int aSrc = extraTsEnabled.keyAt(i);
                boolean extra = extraTsEnabled.valueAt(i);
                audioEngine.setUseMusicProgressAsExtraTs(aSrc, extra, mixerSettings.getMusicSsrc());
            }
            if (mixerSettings.isStartRequested()) {
                audioMixer.applyMixerSettings(this.mixerSettings.getMixerSources());
            }
        } else {
            PSLog.e(TAG, "doCreateAudioMixer error, bad audio param: sampleRate " + sampleRate + ", channelNum " + numChannels + ", processFrameSamples " + samplePerFrame);
        }
    }

    private void onOnlineMusicPrepared(long native_ptr, IMediaPlayer player) {
        executor.execute(() -> updateOnlineMusicDuration(player, native_ptr));
    }

    /**
     * The duration reaches the native source only while a mixer still exists when the task runs.
     */
    private void updateOnlineMusicDuration(IMediaPlayer player, long native_ptr) {
        if (audioMixer != null) {
            long duration = player.getDuration();
            PSLog.s(TAG, "MixerOnlineMusic duration " + duration);
            AudioMixer.nativeSetOnlineMusicSourceDuration(native_ptr, duration);
        }
    }

    private void onOnlineMusicCompleted(int musicSsrc, IMediaPlayer iMediaPlayer) {
        executor.execute(() -> notifyOnlineMusicCompleted(musicSsrc));
    }

    /**
     * Completion of online music is reported like any other mixer music end.
     */
    private void notifyOnlineMusicCompleted(int musicSsrc) {
        PSLog.s(TAG, "MixerOnlineMusic completed");
        onMixerMusicFinished(musicSsrc);
    }

    /**
     * Returns true when a setting is invalid. A type 1 source needs an existing file at its path.
     * A type 3 source is treated as a metronome and needs non-null arrays, equal numbers of
     * element sizes and rhythms, every beat a valid rhythm index, and every rhythm non-null and at
     * least as long as its non-negative size; with two rhythms a beat of 2 fails. Other types are
     * not checked.
     */
    private boolean validateMixerSettings(AudioMixerSettings mixerSettings) {
        for (MixerSource source : mixerSettings.getMixerSources()) {
            switch (source.getType()) {
                case 1:
                    File file = new File(source.getPath());
                    if (!file.exists()) {
                        PSLog.e(TAG, "invalidMixerSetting, music file not exist: " + source.getPath());
                        return true;
                    }
                    break;
                case 3:
                    MixerSourceMetronome metronome = (MixerSourceMetronome) source;
                    byte[] beats = metronome.getBeats();
                    int[] eleSizes = metronome.getElementSize();
                    byte[][] rhythms = metronome.getElementRhythm();
                    if (beats == null || eleSizes == null || rhythms == null) {
                        PSLog.e(TAG, "invalidMixerSetting, metronome setting has null");
                        return true;
                    }
                    if (eleSizes.length != rhythms.length) {
                        PSLog.e(TAG, "invalidMixerSetting, metronome setting wrong length");
                        return true;
                    }
                    for (int i = 0; i < beats.length; i++) {
                        if (beats[i] < 0 || beats[i] >= rhythms.length) {
                            PSLog.e(TAG, "invalidMixerSetting, metronome beats wrong value: " + Arrays.toString(beats));
                            return true;
                        }
                    }
                    for (int i = 0; i < eleSizes.length; i++) {
                        if (rhythms[i] == null || eleSizes[i] < 0 || rhythms[i].length < eleSizes[i]) {
                            PSLog.e(TAG, "invalidMixerSetting, metronome rhythm or size wrong value");
                            return true;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Applies all mixer sources only when a mixer exists and start was requested.
     */
    private void applyMixerSettingsIfReady() {
        if (audioMixer != null && mixerSettings != null) {
            if (mixerSettings.isStartRequested()) {
                audioMixer.applyMixerSettings(mixerSettings.getMixerSources());
            }
        }
    }

    /**
     * The field is set on the caller's thread so setPreviewParentView can reuse it, and each
     * PreviewEncoder gets the type with a crop value of 0.
     */
    public void setPreviewScaleType(int scaleType) {
        this.previewScaleType = scaleType;
        executor.execute(() -> applyPreviewScale(scaleType));
    }

    private void applyPreviewScale(int scaleType) {
        for (int i = 0, count = mediaCore.encoders.size(); i < count; i++) {
            MediaEncoder encoder = mediaCore.encoders.valueAt(i);
            if (encoder instanceof PreviewEncoder) {
                ((PreviewEncoder) encoder).setScaleType(scaleType, 0);
            }
        }
    }

    /**
     * Picking a normal scale type drops any custom crop height and passes 0 to every VideoEncoder.
     */
    public void setStreamingScaleType(int scaleType) {
        this.streamingScaleType = scaleType;
        this.customCropHeight = 0;
        executor.execute(() -> applyStreamingScale(scaleType));
    }

    private void applyStreamingScale(int scaleType) {
        for (int i = 0, count = mediaCore.encoders.size(); i < count; i++) {
            MediaEncoder encoder = mediaCore.encoders.valueAt(i);
            if (encoder instanceof VideoEncoder) {
                ((VideoEncoder) encoder).setInputSize(scaleType, 0);
            }
        }
    }

    /**
     * Stores the scale type and crop height for later use, and passes the height to every
     * VideoEncoder as its crop value.
     */
    public void setScreencastCustomCrop(int scaleType, int height) {
        this.streamingScaleType = scaleType;
        this.customCropHeight = height;
        executor.execute(() -> applyCustomCrop(scaleType, height));
    }

    private void applyCustomCrop(int scaleType, int cropY) {
        for (int i = 0, count = mediaCore.encoders.size(); i < count; i++) {
            MediaEncoder encoder = mediaCore.encoders.valueAt(i);
            if (encoder instanceof VideoEncoder) {
                ((VideoEncoder) encoder).setInputSize(scaleType, cropY);
            }
        }
    }

    public void setFlipVertical(boolean flipVertical) {
        PSLog.s(TAG, "setFlipVertical " + flipVertical);
        executor.execute(() -> applyFlipVertical(flipVertical));
    }

    /**
     * Records that a value was chosen, then passes the flag to each VideoEncoder through
     * setKeyFrameRequest.
     */
    private void applyFlipVertical(boolean flipVertical) {
        this.flipVerticalSet = true;
        this.flipVertical = flipVertical;
        for (int i = 0, count = mediaCore.encoders.size(); i < count; i++) {
            MediaEncoder encoder = mediaCore.encoders.valueAt(i);
            if (encoder instanceof VideoEncoder) {
                ((VideoEncoder) encoder).setKeyFrameRequest(flipVertical);
            }
        }
    }

    /**
     * Falls back to CAMERA_FACE_FRONT when the video source is not a camera source, even when
     * there is no source at all.
     */
    public int currentCameraFace() {
        final VideoSource videoSource = mediaCore.videoSource;
        if (videoSource instanceof CameraVideoSource) {
            return ((CameraVideoSource) videoSource).getCameraFace();
        }
        return CAMERA_FACE_FRONT;
    }

    /**
     * Returns 0 unless the video source is a camera source.
     */
    public int getCameraSensorDegree() {
        final VideoSource videoSource = mediaCore.videoSource;
        if (videoSource instanceof CameraVideoSource) {
            return ((CameraVideoSource) videoSource).getSensorDegree();
        }
        return 0;
    }

    /**
     * Width and height read 0 when there is no video source.
     */
    public int currentPreviewWidth() {
        final VideoSource videoSource = mediaCore.videoSource;
        if (videoSource == null) return 0;
        return videoSource.getVideoInputWidth();
    }

    public int currentPreviewHeight() {
        final VideoSource videoSource = mediaCore.videoSource;
        if (videoSource == null) return 0;
        return videoSource.getVideoInputHeight();
    }

    /**
     * @param torchOn toggle the camera torch
     * @return true if toggle succeeded
     */
    public boolean toggleTorch(boolean torchOn) {
        // The primary video source is asked first, and the secondary one only when there is no
        // primary; false when there is neither.
        if (mediaCore.videoSource != null) {
            return mediaCore.videoSource.toggleTorch(torchOn);
        } else if (mediaCore.secondaryVideoSource != null) {
            return mediaCore.secondaryVideoSource.toggleTorch(torchOn);
        }
        return false;
    }

    /**
     * The exposure, focus and zoom calls act only on the primary video source, and the getters
     * return 0 without one.
     */
    public void setExposure(int level) {
        if (mediaCore.videoSource != null) {
            mediaCore.videoSource.setExposure(level);
        }
    }

    public int getMaxExposure() {
        if (mediaCore.videoSource != null) {
            return mediaCore.videoSource.getMaxExposure();
        }
        return 0;
    }

    public int getMinExposure() {
        if (mediaCore.videoSource != null) {
            return mediaCore.videoSource.getMinExposure();
        }
        return 0;
    }

    public float getExposureStep() {
        if (mediaCore.videoSource != null) {
            return mediaCore.videoSource.getExposureStep();
        }
        return 0f;
    }

    public void setFocus(float xProportion, float yProportion) {
        if (mediaCore.videoSource != null) {
            mediaCore.videoSource.setFocus(xProportion, yProportion);
        }
    }

    public int getMaxZoom() {
        if (mediaCore.videoSource != null) {
            return mediaCore.videoSource.getMaxZoom();
        }
        return 0;
    }

    public void setZoom(int level) {
        if (mediaCore.videoSource != null) {
            mediaCore.videoSource.setZoom(level);
        }
    }

    /**
     * Without a source the maximum zoom ratio is 1, meaning no zoom.
     */
    public float getMaxZoomRatio() {
        if (mediaCore.videoSource != null) {
            return mediaCore.videoSource.getMaxZoomRatio();
        }
        return 1;
    }

    /**
     * @param zoomRatio 1.0f~maxZoomRatio ( {@link #getMaxZoomRatio()} )
     */
    public void setZoomRatio(float zoomRatio) {
        PSLog.s(TAG, "setZoomRatio " + zoomRatio);
        if (mediaCore.videoSource != null) {
            mediaCore.videoSource.setZoomRatio(zoomRatio);
        }
    }

    /**
     * Prefers the preview encoder's TextureView, then the video source's own preview, else null.
     */
    public TextureView getView() {
        if (mediaCore.previewEncoder != null) {
            return mediaCore.previewEncoder.getTextureView();
        } else if (mediaCore.videoSource != null) {
            return mediaCore.videoSource.getPreview();
        }
        return null;
    }

    /**
     * @return null if there is no preview encoder
     */
    public SurfaceView getSurfaceView() {
        if (mediaCore.previewEncoder != null) {
            return mediaCore.previewEncoder.getSurfaceView();
        }
        return null;
    }

    public FrameLayout getPreviewParentView() {
        return previewParentView;
    }

    /**
     * reset the preview parent view
     *
     * @param viewGroup parent view of the new {@link #previewParentView}
     */
    public void setPreviewParentView(FrameLayout viewGroup) {
        // Creates a fresh full-size FrameLayout inside the given group and moves the source
        // preview and preview encoder into it. The current rotation, forced orientation and
        // preview scale type are applied again, since the encoder is attached anew.
        this.previewParentView = new FrameLayout(viewGroup.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewGroup.addView(this.previewParentView, params);
        if (mediaCore.videoSource != null) {
            mediaCore.videoSource.setPreviewParentView(this.previewParentView);
        }
        if (mediaCore.previewEncoder != null) {
            mediaCore.previewEncoder.attachTo(this.previewParentView, rotationDegree);
            mediaCore.previewEncoder.setOrientation(forceVideoRotation, forceVideoFlip);
            mediaCore.previewEncoder.setScaleType(previewScaleType, 0);
        }
    }

    /**
     * Never blocks: returns null unless streaming and the pslId future has already completed, and
     * also when it resolves to null or fails.
     */
    public Status getStatus(Future<Integer> pslId) {
        if (!streaming() || !pslId.isDone()) {
            PSLog.e(TAG, "getStatus not streaming, streaming " + streaming() + " pslId.isDone " + pslId.isDone());
            return null;
        }
        Integer id;
        try {
            if ((id = pslId.get()) != null) {
                return getStatus(id);
            }
        } catch (Exception e) {
            // ignore
        }
        PSLog.e(TAG, "getStatus error");
        return null;
    }

    /**
     * Per-stream bitrates, delay and push status come from native calls for this id, while frame
     * rate, expected bitrate, sent frames, total bytes and packet loss are shared across all
     * streams.
     */
    public Status getStatus(int id) {
        int pushStatus = getPushStatus(id);
        return new Status(
                PSJNILib.getdatabr2(id),
                PSJNILib.getnetbr2(id),
                PSJNILib.getdelayms2(id),
                pushStatus,
                sMeasuredFrameRate,
                sExpectBr,
                sTotalSendFrames,
                PSJNILib.getTotalSent(),
                PSJNILib.getPLR());
    }

    /**
     * @return the bitmap of the current preview, or null if there is no preview view
     */
    public Bitmap saveFrame() {
        // Runs on the caller's thread and returns null when getView finds no preview.
        TextureView view = getView();
        return view == null ? null : view.getBitmap();
    }

    /**
     * schedule a png screenshot task
     *
     * @param atPzvt   if atPzvt <= current pzvt, execute immediately
     * @param pngPath  should end with ".png"
     * @param callback {@link TranscoderCallbacks.ScheduledScreenshotCallback}
     * @return the taskId for cancellation, or -1 if {@code pngPath} is invalid
     */
    public synchronized int scheduleScreenshot(final long atPzvt, String pngPath, TranscoderCallbacks.ScheduledScreenshotCallback callback) {
        // The path must be non-empty and end with ".png", otherwise -1 is returned. The task is
        // registered before it is queued so doScreenshot can find it. The delay is the pzvt
        // difference in milliseconds: atPzvt 5000 with current pzvt 3200 runs after 1800 ms, and a
        // target at or before the current pzvt runs at once.
        PSLog.s(TAG, "scheduleScreenshot " + atPzvt + " " + pngPath + ", cur pzvt " + PIiLiveBaseJNI.getPzvt());
        if (TextUtils.isEmpty(pngPath) || !pngPath.endsWith(".png")) return -1;
        com.ixnefen.transcoder.utils.ScreenshotTask task = new com.ixnefen.transcoder.utils.ScreenshotTask(atPzvt, pngPath,
                ThreadedCallbacks.create(TranscoderCallbacks.ScheduledScreenshotCallback.class, callback));
        scheduledScreenshots.put(task.getId(), task);
        Runnable action = () -> takeScreenshot(task);
        long curPzvt = PIiLiveBaseJNI.getPzvt();
        if (atPzvt <= curPzvt) {
            executor.execute(action);
        } else {
            executor.schedule(action, atPzvt - curPzvt, TimeUnit.MILLISECONDS);
        }
        return task.getId();
    }

    private void takeScreenshot(com.ixnefen.transcoder.utils.ScreenshotTask task) {
        doScreenshot(task);
    }

    /**
     * cancel a previously scheduled screenshot task
     *
     * @param id task id returned by {@link #scheduleScreenshot(long, String, TranscoderCallbacks.ScheduledScreenshotCallback)}
     */
    public synchronized void cancelScheduledScreenshot(int id) {
        // Removing the id makes a queued doScreenshot for this task return without capturing; an
        // unknown or finished id only logs.
        PSLog.s(TAG, "cancelScheduledScreenshot " + id);
        com.ixnefen.transcoder.utils.ScreenshotTask task = scheduledScreenshots.get(id);
        if (task == null) {
            PSLog.s(TAG, "cancelScheduledScreenshot fail, task not exist " + id);
            return;
        }
        scheduledScreenshots.delete(id);
        task.cancel();
    }

    public void usEnablePush(Future<Integer> pslId, int yIndicate) {
        PSLog.s(TAG, "usEnablePush " + yIndicate);
        executor.execute(() -> usEnablePushAsync(pslId, yIndicate));
    }

    /**
     * Waits for the pslId, forwards yIndicate to the push controller, and sets key-frame logging
     * from it through the PUSH_STATE values.
     */
    private void usEnablePushAsync(Future<Integer> pslIdGetter, int yIndicate) {
        try {
            Integer pslId = pslIdGetter.get();
            if (pslId != null) {
                mediaCore.pushController.usEnablePush(pslId, yIndicate, 0);
                logKeyFrame = yIndicate == PUSH_STATE_0 || yIndicate == PUSH_STATE_100 || yIndicate == PUSH_STATE_200 || yIndicate == PUSH_STATE_300;
            }
        } catch (Exception e) {
            PSLog.e(TAG, "usEnablePush error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    public void nsTestRule(Future<Integer> pslId, String content) {
        executor.execute(() -> nsTestRuleAsync(pslId, content));
    }

    private static void nsTestRuleAsync(Future<Integer> pslIdGetter, String content) {
        try {
            Integer pslId = pslIdGetter.get();
            if (pslId != null) {
                PSLog.s(TAG, "nstestRule " + pslId + " " + content);
                PSJNILib.nstestRule(pslId, content);
            }
        } catch (Exception e) {
            PSLog.e(TAG, "nsTestRule error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Never blocks: null while the future is pending, when it resolves to null, or when it throws.
     */
    public String getCap(Future<Integer> pslId) {
        if (!pslId.isDone()) {
            // not ready
            return null;
        }
        try {
            Integer pslIdZ = pslId.get();
            if (pslIdZ != null) {
                return PSJNILib.getCap(pslIdZ);
            }
        } catch (Exception e) {
            PSLog.e(TAG, "getCap error: " + ExceptionUtils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Returns 100 while the future is pending, on any error, or when the conditions fail.
     * Otherwise it parses the native capability JSON and returns its level when that level is at
     * least 300 and the device and LibUAC both support it; a level of 400 gives 400, while 250
     * gives 100.
     */
    public int usDevice_ReportCapablity(Future<Integer> pslId) {
        if (!pslId.isDone()) {
            // not ready
            return 100;
        }
        try {
            Integer pslIdZ = pslId.get();
            if (pslIdZ != null) {
                String cap = PSJNILib.getCap(pslIdZ);
                CapabilityInfo capabilityInfo = mediaCore.gson.fromJson(cap, CapabilityInfo.class);
                if (capabilityInfo != null && capabilityInfo.getLevel() >= 300 && com.ixnefen.utils.DeviceUtil.supportUacA50() && LibUAC.available()) {
                    return capabilityInfo.getLevel();
                }
            }
        } catch (Exception e) {
            PSLog.e(TAG, "getCap error: " + ExceptionUtils.getStackTrace(e));
        }
        return 100;
    }

    public void setMasterSlave(Future<Integer> pslId, int level) {
        executor.execute(() -> setMasterSlaveAsync(pslId, level));
    }

    /**
     * Both static helpers wait for the pslId and pass the value straight to the native layer,
     * logging any failure.
     */
    private static void setMasterSlaveAsync(Future<Integer> pslIdGetter, int level) {
        try {
            Integer pslId = pslIdGetter.get();
            if (pslId != null) {
                PSLog.s(TAG, "setMasterSlave " + pslId + " " + level);
                PSJNILib.setMasterSlave(pslId, level);
            }
        } catch (Exception e) {
            PSLog.e(TAG, "setMasterSlave error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    public void updateStreamParam(Future<Integer> pslId, int key, String value) {
        executor.execute(() -> updateStreamParamAsync(pslId, key, value));
    }

    private static void updateStreamParamAsync(Future<Integer> pslIdGetter, int key, String value) {
        try {
            Integer pslId = pslIdGetter.get();
            if (pslId != null) {
                PSLog.s(TAG, "updateStreamParam " + pslId + ": " + key + ", " + value);
                PSJNILib.updateStreamParam(pslId, key, value);
            }
        } catch (Exception e) {
            PSLog.e(TAG, "updateStreamParam error: " + ExceptionUtils.getStackTrace(e));
        }
    }

    @Deprecated
    public void setScaleType(int surfaceType, int scaleType) {
        // ignore
    }

    @Deprecated
    public void toggleMute(boolean isMute) {
        // ignore
    }

    @Deprecated
    public void toggleMute(boolean isMute, int audioSourceIndex) {
        // ignore
    }

    /**
     * Synchronized on this with cancel and destroy, so a task cannot be cancelled halfway. It runs
     * only if its id is still registered, grabs the current preview bitmap, and writes it as PNG.
     * The finally block closes the file and removes the id even when the bitmap is null, so each
     * task runs at most once.
     */
    private synchronized void doScreenshot(com.ixnefen.transcoder.utils.ScreenshotTask task) {
        PSLog.s(TAG, "doScreenshot " + task.getId() + " " + task.getPath() + " " + PIiLiveBaseJNI.getPzvt());
        if (scheduledScreenshots.indexOfKey(task.getId()) < 0) {
            PSLog.s(TAG, "doScreenshot canceled " + task.getId());
            return;
        }
        FileOutputStream fos = null;
        try {
            Bitmap bitmap = saveFrame();
            if (bitmap == null) {
                PSLog.e(TAG, "doScreenshot bitmap is null");
                return;
            }
            fos = new FileOutputStream(task.getPath());
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            // Marked saved only after compress returns without throwing.
            task.markSaved();
        } catch (IOException e) {
            PSLog.e(TAG, "doScreenshot compress fail " + ExceptionUtils.getStackTrace(e));
            task.onError(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            scheduledScreenshots.delete(task.getId());
        }
    }

    /**
     * Every add and set method below stores a ThreadedCallbacks wrapper instead of the caller's
     * object.
     */
    public void addStatusCallback(TranscoderCallbacks.StatusCallback callback) {
        statusCallbacks.add(ThreadedCallbacks.create(TranscoderCallbacks.StatusCallback.class, callback));
    }

    public void addIAEventCallback(TranscoderCallbacks.IAEventCallback callback) {
        iaEventCallbacks.add(ThreadedCallbacks.create(TranscoderCallbacks.IAEventCallback.class, callback));
    }

    public void setMscStatusCallback(TranscoderCallbacks.MscStatusCallback callback) {
        mscStatusCallback = ThreadedCallbacks.create(TranscoderCallbacks.MscStatusCallback.class, callback);
    }

    public void setCoreSdkStatusCallback(TranscoderCallbacks.CoreSdkStatusCallback callback) {
        coreSdkStatusCallback = ThreadedCallbacks.create(TranscoderCallbacks.CoreSdkStatusCallback.class, callback);
    }

    public void setUserControlDataCallback(TranscoderCallbacks.UserControlDataCallback callback) {
        userControlDataCallback = ThreadedCallbacks.create(TranscoderCallbacks.UserControlDataCallback.class, callback);
    }

    public void addErrorCallback(TranscoderCallbacks.ErrorCallback callback) {
        errorCallbacks.add(ThreadedCallbacks.create(TranscoderCallbacks.ErrorCallback.class, callback));
    }

    public void addPreviewCallback(TranscoderCallbacks.PreviewCallback callback) {
        PSLog.s(TAG, "addPreviewCallback " + callback);
        // Preview callbacks are kept on mediaCore rather than on this object.
        mediaCore.previewCallbacks.add(ThreadedCallbacks.create(TranscoderCallbacks.PreviewCallback.class, callback));
    }

    /**
     * @param thresholdMs delay notification threshold in ms
     */
    public void setLargeDelayNotificationThreshold(int thresholdMs) {
        // Read by dispatchStatusChange on each status change; a new value counts from the next
        // check.
        this.largeDelayThreshold = thresholdMs;
    }

    public void setScreencastNoRealCapErrThreshold(long thresholdUs) {
        executor.execute(() -> applyNoRealCapErrThreshold(thresholdUs));
    }

    /**
     * Changes the threshold only when mediaCore has a no-real-capture handler.
     */
    private void applyNoRealCapErrThreshold(long thresholdUs) {
        if (mediaCore.noRealCapHandler != null) {
            mediaCore.noRealCapHandler.setThreshold(thresholdUs);
        }
    }

    public void reportJoinRoom(long joinRoomId) {
        this.joinRoomId = joinRoomId;
    }

    /**
     * Queued on the executor so the release runs after tasks queued before the error.
     */
    private void releaseMediaCore() {
        executor.execute(mediaCore::release);
    }

    /**
     * @deprecated use {@link #start(boolean)} instead
     */
    @Deprecated
    public void start() {
        start(true);
    }

    /**
     * @param isForegroundState initial state , true=foreground, false=background
     * @deprecated use {@link #startCapture} + {@link #setToForeground} instead
     */
    @Deprecated
    public void start(boolean isForegroundState) {
        // Queues the foreground request first, then starts capture only for transcoders made by a
        // legacy factory.
        setToForeground(isForegroundState);
        if (legacyCaptureParam != null) {
            startCapture(legacyMode, legacyCaptureParam);
        }
    }

    /**
     * @param who STOP_ACTION_STOP_STREAMING,STOP_ACTION_KEEP_AUDIO,STOP_ACTION_KEEP_ALL
     * @deprecated use {@link #stopCapture()} + {@link #setToBackground(int)} instead
     */
    @Deprecated
    public void stop(int who) {
        stop(who, BG_BEHAVIOR_STOP_STREAMING);
    }

    /**
     * @param who STOP_ACTION_STOP_STREAMING,STOP_ACTION_KEEP_AUDIO,STOP_ACTION_KEEP_ALL
     * @param bg  BG_BEHAVIOR_STOP_STREAMING,BG_BEHAVIOR_KEEP_AUDIO,BG_BEHAVIOR_KEEP_ALL
     * @deprecated use {@link #stopCapture()} + {@link #setToBackground(int)} instead
     */
    @Deprecated
    public void stop(int who, int bg) {
        // Stops capture and then applies bg as the background action.
        stopCapture();
        setToBackground(bg);
    }

    /**
     * @param mode        configuration mode, same as getTranscoder
     * @param videoConfig video configuration
     * @deprecated use {@link #startCapture(int, CaptureParam)} instead
     */
    @Deprecated
    public void setPreviewConfig(int mode, TranscoderConfigV2.SourceFormat videoConfig) {
        // Converts the legacy source format to capture parameters and starts capture with them.
        startCapture(mode, videoConfig.toCaptureParam());
    }

    /**
     * @param videoConfig source format
     * @param audioConfig sink format
     * @deprecated use {@link #resetConfig(Future, int, CaptureParam, StreamingParam)} instead
     */
    @Deprecated
    public void reconfigure(Future<Integer> pslId, int mode, TranscoderConfigV2.SourceFormat videoConfig, TranscoderConfigV2.SinkFormat audioConfig) {
        resetConfig(pslId, mode, videoConfig.toCaptureParam(), audioConfig.toStreamingParam());
    }

    @Deprecated
    public Future<Integer> addStreaming(int mode, TranscoderConfigV2.SourceFormat videoConfig, TranscoderConfigV2.SinkFormat audioConfig) {
        // The sink format is run through handleLegacyUser with the source format before it becomes
        // streaming parameters.
        return addStreaming(mode, audioConfig.handleLegacyUser(videoConfig).toStreamingParam());
    }

    @Deprecated
    public Future<Integer> addRecording(int mode, TranscoderConfigV2.SourceFormat videoConfig, TranscoderConfigV2.SinkFormat audioConfig) {
        return addRecording(mode, audioConfig.handleLegacyUser(videoConfig).toStreamingParam());
    }

    /**
     * Schedules at most one check, running MediaCore.checkStatus one second after this call and
     * then one second after each run finishes.
     */
    void startStatusCheck() {
        //schedule status every second
        PSLog.s(TAG, "startStatusCheck");
        if (statusCheckFuture != null) return;
        statusCheckFuture = executor.scheduleWithFixedDelay(
                mediaCore::checkStatus,
                1, 1, TimeUnit.SECONDS
        );
    }

    /**
     * Returns at once when the status is unchanged, which also skips the delay check. Codes -1, 31
     * and 32 go to onCaptureStatusChanged and 12 to onNetworkStatusChanged; 0 reports to whichever
     * callback its previous code belongs to, and other codes report nothing.
     */
    void dispatchStatusChange(int pslId, int lastStatus, int prevStatus, TranscoderCallbacks.StatusCallback statusCallback) {
        if (prevStatus == lastStatus) return;
        switch (lastStatus) {
            case -1:
            case 31:
            case 32:
                statusCallback.onCaptureStatusChanged(pslId, lastStatus);
                break;
            case 0:
                if (prevStatus == -1 ||
                        prevStatus == 31 ||
                        prevStatus == 32) {
                    statusCallback.onCaptureStatusChanged(pslId, lastStatus);
                } else if (prevStatus == 12) {
                    statusCallback.onNetworkStatusChanged(pslId, lastStatus);
                }
                break;
            case 12:
                statusCallback.onNetworkStatusChanged(pslId, lastStatus);
                break;
            default:
                break;
        }
        // With a threshold of 3000, delays of 2500 then 3200 fire onDelayTooLarge with 3200, 3500
        // after that fires nothing, and 2000 fires again because the flag went back to false.
        int delayMs = PSJNILib.getdelayms2(pslId);
        boolean largeDelay = delayMs >= largeDelayThreshold;
        boolean prevLargeDelay = delayTooLarge.get(pslId, false);
        delayTooLarge.put(pslId, largeDelay);
        if (largeDelay != prevLargeDelay) {
            statusCallbacks.onDelayTooLarge(pslId, delayMs);
        }
    }

    /**
     * cancel(false) lets a check that is already running finish.
     */
    void stopStatusCheck() {
        PSLog.s(TAG, "stopStatusCheck");
        if (statusCheckFuture != null) {
            statusCheckFuture.cancel(false);
            statusCheckFuture = null;
        }
    }

    /**
     * transcoder status data
     */
    public static class Status {

        /**
         * Each value is a snapshot taken when getStatus(int) builds the object.
         */
        public final int dataBr;
        public final int netBr;
        public final int delayMs;
        public final int pushStatus;
        public final double measuredFrameRate;
        public final int expectBr;
        public final int totalSendFrames;
        /**
         * Set to 0 by the only constructor.
         */
        public final int droppedFrames;
        /**
         * network traffic consumed in byte
         */
        public final long totalSentBytes;

        /**
         * packet lost rate
         */
        public final double plr;

        /**
         * The constructor has no dropped-frames argument and fills that field with 0.
         */
        public Status(int dataBr, int netBr, int delayMs, int pushStatus, double measuredFrameRate, int expectBr, int totalSendFrames, long totalSentBytes, double plr) {
            this.dataBr = dataBr;
            this.netBr = netBr;
            this.delayMs = delayMs;
            this.pushStatus = pushStatus;
            this.measuredFrameRate = measuredFrameRate;
            this.expectBr = expectBr;
            this.totalSendFrames = totalSendFrames;
            this.totalSentBytes = totalSentBytes;
            this.plr = plr;
            this.droppedFrames = 0;
        }
    }
}

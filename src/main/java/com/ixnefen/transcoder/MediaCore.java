/*
 * Keeps the transcoder's capture sources, encoders and open streams in id-keyed tables and wires
 * them together. startCapture opens the audio engine with its capture source and one video source
 * chosen by mode and capture type, and may attach a preview encoder. addSink then creates a native
 * stream and hangs one encoder per audio and video track on it, linking audio encoders to the
 * engine and video encoders to the video source. removeSink undoes this for one stream, tearing an
 * encoder down only when its removeSink call reports true. release closes every stream before the
 * capture, and the pause, background and status methods walk the same tables.
 */
package com.ixnefen.transcoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.ixnefen.third_party.EglBase;
import com.ixnefen.transcoder.encoder.AudioTrackEncoder;
import com.ixnefen.transcoder.encoder.MediaEncoder;
import com.ixnefen.transcoder.encoder.PreviewEncoder;
import com.ixnefen.transcoder.encoder.VideoEncoder;
import com.ixnefen.transcoder.functions.Action0;
import com.ixnefen.transcoder.preprocessor.FramePreprocessor;
import com.ixnefen.transcoder.sink.FrameSink;
import com.ixnefen.transcoder.source.AudioCaptureSource;
import com.ixnefen.transcoder.source.AudioEngine;
import com.ixnefen.transcoder.source.AudioEngineCallback;
import com.ixnefen.transcoder.source.CameraVideoSource;
import com.ixnefen.transcoder.source.ExternalVideoSource;
import com.ixnefen.transcoder.source.FrameInputSource;
import com.ixnefen.transcoder.source.MediaSource;
import com.ixnefen.transcoder.source.NativeAudioCapture;
import com.ixnefen.transcoder.source.ScreencastSource;
import com.ixnefen.transcoder.source.VideoSource;
import com.ixnefen.transcoder.utils.EncoderExecutor;
import com.ixnefen.transcoder.utils.FrameSize;
import com.ixnefen.transcoder.utils.ScheduledTaskExecutor;
import com.ixnefen.transcoder.utils.TextureInfo;
import com.ixnefen.transcoder.utils.WorkQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * The transcoder's media graph: capture sources (microphone through the audio engine, camera,
 * screen or app frames), the encoders attached to them and the open streams (sinks, by psl id).
 * Every method runs on the transcoder's control thread, except where it says otherwise.
 */
final class MediaCore {
    private static final String TAG = "MediaCore";
    /**
     * Fixed keys in sources for the internally built audio and video sources; an external video
     * source is stored under its own getId().
     */
    private static final int AUDIO_SOURCE_ID = 1;
    private static final int VIDEO_SOURCE_ID = 2;

    /**
     * sources is keyed by source id, sinks by psl id, and encoders by the ids handed out from
     * nextEncoderId.
     */
    final SparseArray<MediaSource> sources = new SparseArray<>();
    final SparseArray<FrameSink> sinks = new SparseArray<>();
    final SparseArray<MediaEncoder> encoders = new SparseArray<>();
    final SparseArray<TextureInfo> textures = new SparseArray<>();
    /**
     * Maps a video source id to the psl ids of the streams it feeds; addSinkId keeps each list
     * free of duplicates.
     */
    final SparseArray<List<Integer>> videoSinkIds = new SparseArray<>();
    /**
     * Maps a data source id to the psl ids of the streams that carry that data track.
     */
    final SparseArray<List<Integer>> dataSinkIds = new SparseArray<>();
    final List<TranscoderCallbacks.PreviewCallback> previewCallbacks = new ArrayList<>();
    final Gson gson = new Gson();
    final PushController pushController = new PushController();
    final HardwareAecController hardwareAecController = new HardwareAecController();
    final NoRealCapHandler noRealCapHandler = new NoRealCapHandler();
    final FramePreprocessor cameraSwitchObserver;
    /**
     * May be null, and every use in this class checks it first.
     */
    volatile Transcoder owner;
    volatile PreviewEncoder previewEncoder;
    volatile AudioEngine audioEngine;
    volatile VideoSource videoSource;
    volatile VideoSource secondaryVideoSource;
    /**
     * Set by pauseSinks and cleared by resumeSinks, whichever path calls them.
     */
    volatile boolean streamingSuspended;
    /**
     * Set only by the default branch of setBackground and cleared only by setForeground(true);
     * while it is set, addSink creates its encoders inactive.
     */
    volatile boolean backgroundPaused;
    volatile int pushFailTimeout = 20000;
    volatile TranscoderCallbacks.AudioCaptureCallback audioCaptureCallback;

    private final Context context;
    private final ExternalVideoSource externalVideoSource;
    private final ScheduledTaskExecutor executor;
    private final WorkQueue mediaDispatcher;
    private final EncoderExecutor encoderExecutor = new EncoderExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AudioCaptureSource audioSource;
    private CaptureParam captureParam;
    /**
     * Recorded by startCapture; captureParam stays null until the first call, which is how
     * restartCapture and setForeground tell whether capture ever ran.
     */
    private int mode;
    /**
     * Shared counter for preview, audio and video encoders; it only grows, so an id freed by
     * removeSink is never handed out again.
     */
    private int nextEncoderId = 1;

    MediaCore(Context context, ExternalVideoSource externalVideoSource, FramePreprocessor framePreprocessor,
              ScheduledTaskExecutor executor, WorkQueue mediaDispatcher) {
        this.context = context;
        this.externalVideoSource = externalVideoSource;
        this.cameraSwitchObserver = framePreprocessor;
        this.executor = executor;
        this.mediaDispatcher = mediaDispatcher;
    }

    /**
     * True for every mode except the three video-only ones.
     */
    private static boolean hasAudio(int mode) {
        return mode != Transcoder.MODE_VIDEO_ONLY && mode != Transcoder.MODE_V_ENCODE_ONLY_TEX
                && mode != Transcoder.MODE_V_ENCODE_ONLY_YUV;
    }

    /**
     * True for every mode except the two audio-only ones.
     */
    private static boolean hasVideo(int mode) {
        return mode != Transcoder.MODE_AUDIO_ONLY && mode != Transcoder.MODE_A_ENCODE_ONLY;
    }

    /**
     * Opens the microphone (through the audio engine) and the video source the mode asks for.
     */
    void startCapture(int mode, CaptureParam captureParam) {
        this.mode = mode;
        this.captureParam = captureParam;
        // The null check keeps a repeated call from opening a second engine and microphone; the
        // video branch uses the same guard.
        if (hasAudio(mode) && audioEngine == null) {
            AudioEngine engine = new AudioEngine(mode, new AudioEngineCallback() {
                @Override
                public void onAudioCaptureError(int code) {
                    PSLog.e(TAG, "audio capture error " + code);
                    Transcoder.onError(new IllegalStateException("audio capture error " + code),
                            TranscoderCallbacks.ErrorCallback.ERR_AUDIO_RECORD_FAIL);
                }

                @Override
                public void onAudioCaptureNeedRestart() {
                    // Hands the restart to the executor, so restartCapture runs on the executor's
                    // thread rather than on the thread that delivered the callback.
                    executor.execute(MediaCore.this::restartCapture);
                }
            });
            audioEngine = engine;
            engine.toggleCalculateAmplitude(captureParam.enableAudioAmplitude());
            // The stereo flag is derived from the channel count: 2 channels gives true and 1 gives
            // false.
            audioSource = new AudioCaptureSource(mode, AUDIO_SOURCE_ID, captureParam,
                    new NativeAudioCapture(NativeAudioCapture.TYPE_CUSTOM_CHANNELS, captureParam.audioSampleRate(),
                            captureParam.audioChannelNum(), captureParam.audioChannelNum() > 1, engine));
            // The source is registered before start, so it stays in sources even when start fails,
            // and stopCapture still removes it.
            sources.put(AUDIO_SOURCE_ID, audioSource);
            if (audioSource.start() < 0) {
                PSLog.e(TAG, "startAudioCapture failed");
                Transcoder.onError(new IllegalStateException("startAudioCapture failed"),
                        TranscoderCallbacks.ErrorCallback.ERR_AUDIO_RECORD_FAIL);
            } else {
                // The last argument is samples per 10 ms: at 48000 Hz it is 48000 / 100 = 480.
                engine.onAudioCaptureStarted(captureParam.audioSampleRate(), captureParam.audioChannelNum(),
                        captureParam.audioSampleRate() / 100);
            }
            if (owner != null && owner.mixerSettings != null) {
                owner.attachMixerToEngine(engine);
            }
        }
        if (hasVideo(mode) && videoSource == null) {
            VideoSource source;
            // An external source wins over everything. After that, the encode-only and frame-input
            // modes get a FrameInputSource whatever the capture type, the two screen types get a
            // screencast, and any other case uses the camera.
            if (externalVideoSource != null) {
                source = externalVideoSource;
            } else if (mode == Transcoder.MODE_AV_ENCODE_ONLY_TEX || mode == Transcoder.MODE_AV_ENCODE_ONLY_YUV
                    || mode == Transcoder.MODE_V_ENCODE_ONLY_TEX || mode == Transcoder.MODE_V_ENCODE_ONLY_YUV
                    || mode == Transcoder.MODE_A_ENCODE_V_SEND) {
                source = new FrameInputSource(mode, VIDEO_SOURCE_ID, captureParam);
            } else if (captureParam.videoCaptureType() == TranscoderConfigV2.VIDEO_TYPE_SCREEN
                    || captureParam.videoCaptureType() == TranscoderConfigV2.VIDEO_TYPE_SCREEN_WITH_CAMERA_PREVIEW) {
                source = new ScreencastSource(mode, VIDEO_SOURCE_ID, captureParam);
            } else {
                source = new CameraVideoSource(mode, VIDEO_SOURCE_ID, captureParam);
            }
            // The source is stored and registered before start, so after a failed start it stays
            // set. The return then skips both the preview and the size callbacks.
            videoSource = source;
            sources.put(source.getId(), source);
            if (source.start() < 0) {
                // Only the camera capture type reports a camera error; any other type reports a
                // screencast error.
                Transcoder.onError(new IllegalStateException("video capture failed"),
                        captureParam.videoCaptureType() == TranscoderConfigV2.VIDEO_TYPE_CAMERA
                                ? TranscoderCallbacks.ErrorCallback.ERR_CAMERA_OP_FAIL
                                : TranscoderCallbacks.ErrorCallback.ERR_SCREENCAST_FAIL);
                return;
            }
            // A preview encoder exists only when the owner has a parent view. It takes its id from
            // the same counter as the stream encoders.
            if (owner != null && owner.getPreviewParentView() != null) {
                source.setPreviewParentView(owner.getPreviewParentView());
                PreviewEncoder preview = new PreviewEncoder(context, source.getId(), nextEncoderId++);
                encoders.put(preview.getId(), preview);
                source.addEncoder(preview);
                preview.attachTo(owner.getPreviewParentView(), owner.rotationDegree);
                preview.setActive(true);
                previewEncoder = preview;
            }
            // Listeners learn the source's input size only after a successful start.
            int width = source.getVideoInputWidth();
            int height = source.getVideoInputHeight();
            for (TranscoderCallbacks.PreviewCallback callback : previewCallbacks) {
                callback.onPreviewSizeChanged(width, height);
            }
        }
    }

    void stopCapture() {
        // The capture source, which was built on top of the engine, is destroyed before the
        // engine. Stream encoders and sinks are not touched here, which is why release removes the
        // sinks first.
        if (audioSource != null) {
            audioSource.destroy();
            sources.remove(audioSource.getId());
            audioSource = null;
        }
        if (audioEngine != null) {
            audioEngine.destroy();
            audioEngine = null;
        }
        // The preview encoder is stopped and unregistered before the video source it reads from is
        // destroyed.
        if (previewEncoder != null) {
            previewEncoder.stop();
            encoders.remove(previewEncoder.getId());
            previewEncoder = null;
        }
        if (videoSource != null) {
            videoSource.destroy();
            sources.remove(videoSource.getId());
            videoSource = null;
        }
    }

    void restartCapture() {
        // Does nothing before the first startCapture. Sources are restarted in place rather than
        // rebuilt, so the encoders attached to them stay attached.
        if (captureParam == null) {
            return;
        }
        if (audioSource != null) {
            audioSource.restart();
        }
        if (videoSource != null) {
            videoSource.stop();
            videoSource.start();
        }
    }

    /**
     * After a camera switch: every stream is sent its own output size again, with the rotation
     * applied in mode 1.
     */
    void refreshCamera(int reason) {
        // Works on a local copy of the volatile field. Each stream's stored size is sent again,
        // and rotation is applied only for reason 1: for example, a stored 1280x720 with owner
        // rotation 90 is sent as 720x1280.
        VideoSource source = videoSource;
        if (source == null) {
            return;
        }
        for (int i = 0; i < sinks.size(); i++) {
            FrameSink sink = sinks.valueAt(i);
            updateSinkParams(sink.getPslId(), sink.getSizeInfo().getWidth(), sink.getSizeInfo().getHeight(),
                    sink.getSizeInfo().getFps(), reason == 1);
        }
    }

    /**
     * Opens a stream for the request and attaches an encoder per track; returns its psl id.
     */
    Integer addSink(int type, int fixedPslId, StreamRequest request) throws Exception {
        StreamingParam param = request.getStreamingParam();
        // The capture param falls back in order: the request's own, then the one from the last
        // startCapture, then a default build.
        CaptureParam cp = request.getCaptureParam() != null ? request.getCaptureParam()
                : captureParam != null ? captureParam : CaptureParam.builder().build();
        int rotation = owner == null ? 0 : owner.rotationDegree;
        PushConfig pushConfig = param.toPushConfig(request.getMode(), false, false, cp, rotation);
        // createStream receives the number of tracks of each kind. A negative id throws before
        // anything is registered, so a failure leaves no partial state.
        int pslId = PSJNILib.createStream(type, pushConfig.getUrl(), pushConfig.getDelayMs(),
                pushConfig.getAudioEncParams().size(), pushConfig.getVideoEncParams().size(),
                pushConfig.getDataEncParams().size());
        if (pslId < 0) {
            throw new IllegalStateException("createStream failed: " + pslId + " " + pushConfig);
        }
        PSLog.s(TAG, "addSink " + pslId + " " + pushConfig);
        // The sink's size comes from the first video track, or is 0x0 when the stream carries only
        // audio or data.
        VideoEncParam firstVideo = pushConfig.getVideoEncParams().isEmpty() ? null : pushConfig.getVideoEncParams().get(0);
        FrameSink sink = new FrameSink(pslId, request, firstVideo == null ? new FrameSize(0, 0)
                : new FrameSize(firstVideo.getWidth(), firstVideo.getHeight(), firstVideo.getFps()));
        sinks.put(pslId, sink);
        // Audio track ids count from 0 in config order, separately from encoder ids.
        int trackId = 0;
        for (AudioEncParam a : pushConfig.getAudioEncParams()) {
            AudioTrackEncoder encoder = new AudioTrackEncoder(a.getFormat(), trackId++, a.getADatasource(), nextEncoderId++);
            encoder.addSink(sink);
            // A stream added while in the background starts with inactive encoders.
            encoder.setActive(!backgroundPaused);
            encoders.put(encoder.getId(), encoder);
            sink.addEncoder(encoder.getId());
            // Without an engine, as in the video-only modes, the encoder is still registered but
            // no engine-side encoder or output is created for it.
            if (audioEngine != null) {
                audioEngine.registerSource(a.getADatasource());
                audioEngine.createEncoder(encoder.getId(), a.getFormat(), a.getBitrate(), a.getSampleRate(),
                        a.getChannels(), a.getSamplesPerFrame());
                audioEngine.addEncoderOutput(encoder.getId(), pslId, a.getADatasource());
            }
        }
        VideoSource source = videoSource;
        for (VideoEncParam v : pushConfig.getVideoEncParams()) {
            // With no video source, no video encoder is made for any video track of the request.
            if (source == null) {
                break;
            }
            PslStreamingCallback.Cmd.VEConfig veConfig = new PslStreamingCallback.Cmd.VEConfig(nextEncoderId++,
                    v.getFormat(), v.getWidth(), v.getHeight(), v.getBitrate(), v.getBitrateMode(), v.getFps(),
                    v.getKeyIntervalSec(), v.getInputYuvFormat());
            VideoEncoder encoder = new VideoEncoder(request.getMode(), type, source.getId(), source,
                    new VideoEncoder.SurfaceListener() {
                        @Override
                        public void onSurfaceCreated(VideoEncoder e, android.view.Surface surface) {
                            source.onEncoderPreRestart(e, surface);
                        }

                        @Override
                        public void onSurfaceReplaced(VideoEncoder e, android.view.Surface surface) {
                            source.onEncoderPostRestart(e, surface);
                        }
                    }, context, true, v.getVDatasource(), owner != null && owner.aecSoftware,
                    owner != null && owner.aecHardware, veConfig, (EglBase.Context) null, encoderExecutor,
                    param.fpsReportInterval());
            encoder.addSink(sink);
            encoders.put(encoder.getId(), encoder);
            sink.addEncoder(encoder.getId());
            source.addEncoder(encoder);
            encoder.setActive(!backgroundPaused);
            // Records that this video source feeds this stream; a second track from the same
            // source on the same stream is not listed twice.
            addSinkId(videoSinkIds, source.getId(), pslId);
        }
        // Data tracks get no encoder here, only the mapping from their data source id to the
        // stream.
        for (DataEncParam d : pushConfig.getDataEncParams()) {
            addSinkId(dataSinkIds, d.getDDatasource(), pslId);
        }
        // The status check is started on every add and stopped in removeSink once no stream is
        // left.
        if (owner != null) {
            owner.startStatusCheck();
        }
        return pslId;
    }

    private static void addSinkId(SparseArray<List<Integer>> map, int sourceId, int pslId) {
        // The list for a source is created on first use.
        List<Integer> ids = map.get(sourceId);
        if (ids == null) {
            ids = new ArrayList<>();
            map.put(sourceId, ids);
        }
        if (!ids.contains(pslId)) {
            ids.add(pslId);
        }
    }

    int sinkCount() {
        return sinks.size();
    }

    void removeSink(int pslId, int reason) {
        // An unknown psl id is ignored.
        FrameSink sink = sinks.get(pslId);
        if (sink == null) {
            return;
        }
        PSLog.s(TAG, "removeSink " + pslId + " reason " + reason);
        for (int id : sink.getEncoderIds()) {
            MediaEncoder encoder = encoders.get(id);
            if (encoder == null) {
                continue;
            }
            // Only when removeSink reports true is the encoder stopped, dropped from the encoder
            // table and its source, and, for audio, removed from the engine together with its
            // output.
            if (encoder.removeSink(sink)) {
                encoder.stop();
                encoder.releaseSinks();
                encoders.remove(id);
                MediaSource source = sources.get(encoder.getSourceId());
                if (source != null) {
                    source.removeEncoder(encoder);
                }
                if (encoder instanceof AudioTrackEncoder && audioEngine != null) {
                    audioEngine.removeEncoderOutput(id, pslId, encoder.getSourceId());
                    audioEngine.destroyEncoder(id, pslId);
                }
            }
        }
        // The psl id is cleared from every list of both maps; lists that become empty are kept.
        removeSinkId(videoSinkIds, pslId);
        removeSinkId(dataSinkIds, pslId);
        sinks.remove(pslId);
        // The native stream is destroyed only after the Java side has detached from it.
        PSJNILib.destroyStream(pslId);
        if (sinks.size() == 0 && owner != null) {
            owner.stopStatusCheck();
        }
    }

    private static void removeSinkId(SparseArray<List<Integer>> map, int pslId) {
        for (int i = 0; i < map.size(); i++) {
            // Integer.valueOf makes this call List.remove(Object), which removes the value; a
            // plain int would remove by index.
            map.valueAt(i).remove(Integer.valueOf(pslId));
        }
    }

    /**
     * Applies a new capture and streaming param to an open stream by reopening it with the same
     * request type.
     */
    void reconfigureSink(int pslId, int mode, CaptureParam captureParam, StreamingParam streamingParam,
                         boolean keepId) {
        FrameSink sink = sinks.get(pslId);
        // The stream is closed first with reason 0, then opened again with the type from the new
        // streaming param. keepId passes the old id or -1. If the add throws, the stream stays
        // closed and the push-fail event is reported under the old id.
        if (sink == null) {
            PSLog.e(TAG, "reconfigureSink no sink " + pslId);
            return;
        }
        removeSink(pslId, 0);
        try {
            addSink(streamingParam.type(), keepId ? pslId : -1, new StreamRequest(mode, captureParam, streamingParam));
        } catch (Exception e) {
            PSLog.e(TAG, "reconfigureSink error " + e);
            if (owner != null) {
                owner.statusCallbacks.onStreamingEvent(pslId, TranscoderCallbacks.StatusCallback.PS_STREAMING_EVENT_PUSH_FAIL);
            }
        }
    }

    void updateSinkParams(int pslId, int width, int height, int fps, boolean rotate) {
        FrameSink sink = sinks.get(pslId);
        if (sink == null) {
            return;
        }
        int degree = owner == null ? 0 : owner.rotationDegree;
        // The size is swapped only when rotation is asked for, the owner rotation is 90 or 270,
        // and the input is landscape. For example, 1280x720 at 90 becomes 720x1280, while at 180
        // it is kept as is.
        boolean swap = rotate && degree % 180 != 0 && width > height;
        sink.setSizeInfo(swap ? new FrameSize(height, width, fps) : new FrameSize(width, height, fps));
        // Sends the stored size as a string under parameter kind 1.
        PSJNILib.updateStreamParam(pslId, 1, sink.getSizeInfo().toString());
    }

    void pauseSinks() {
        streamingSuspended = true;
        // Every encoder is deactivated here, the preview encoder included, and every native stream
        // is paused.
        for (int i = 0; i < encoders.size(); i++) {
            encoders.valueAt(i).setActive(false);
        }
        for (int i = 0; i < sinks.size(); i++) {
            PSJNILib.setStreamPaused(sinks.keyAt(i), true);
        }
    }

    void resumeSinks() {
        streamingSuspended = false;
        // Reactivates every encoder, including the non-audio ones that the KEEP_AUDIO background
        // path turned off.
        for (int i = 0; i < encoders.size(); i++) {
            encoders.valueAt(i).setActive(true);
        }
        for (int i = 0; i < sinks.size(); i++) {
            PSJNILib.setStreamPaused(sinks.keyAt(i), false);
        }
    }

    /**
     * Going to background: STOP_ACTION_STOP_STREAMING pauses everything, KEEP_AUDIO pauses video
     * only, KEEP_ALL keeps streaming.
     */
    void setBackground(int stopAction) {
        switch (stopAction) {
            case Transcoder.STOP_ACTION_KEEP_ALL:
                return;
            // Non-audio encoders, the preview included, are turned off and the video source is
            // stopped, but backgroundPaused stays false and the native streams keep running.
            case Transcoder.STOP_ACTION_KEEP_AUDIO:
                for (int i = 0; i < encoders.size(); i++) {
                    MediaEncoder encoder = encoders.valueAt(i);
                    if (!(encoder instanceof AudioTrackEncoder)) {
                        encoder.setActive(false);
                    }
                }
                if (videoSource != null) {
                    videoSource.stop();
                }
                return;
            // Any other action value lands here: everything is paused and the video source is
            // stopped.
            default:
                backgroundPaused = true;
                pauseSinks();
                if (videoSource != null) {
                    videoSource.stop();
                }
        }
    }

    void setForeground(boolean resumeStreaming) {
        // The video source is restarted only if startCapture has run. With resumeStreaming false,
        // the encoders and streams stay paused.
        if (videoSource != null && captureParam != null) {
            videoSource.start();
        }
        if (resumeStreaming) {
            backgroundPaused = false;
            resumeSinks();
        }
    }

    /**
     * Compares every stream's push status with the last one seen and reports changes.
     */
    void checkStatus() {
        // Works on a local copy of the volatile owner.
        Transcoder transcoder = owner;
        if (transcoder == null) {
            return;
        }
        for (int i = 0; i < sinks.size(); i++) {
            int pslId = sinks.keyAt(i);
            int status = PSJNILib.getLastStatus(pslId);
            int prev;
            // pushStatusCodes is static, so the read and the replace happen together under the
            // class lock. Integer.MIN_VALUE marks a stream seen for the first time, which is
            // reported with a previous status of 0.
            synchronized (Transcoder.class) {
                prev = Transcoder.pushStatusCodes.get(pslId, Integer.MIN_VALUE);
                Transcoder.pushStatusCodes.put(pslId, status);
            }
            transcoder.dispatchStatusChange(pslId, status, prev == Integer.MIN_VALUE ? 0 : prev,
                    transcoder.statusCallbacks);
        }
    }

    /**
     * Closes every stream and the capture (after a fatal error or on destroy).
     */
    void release() {
        // Always removes the key at index 0, because each removeSink shrinks sinks; the loop ends
        // once the table is empty.
        while (sinks.size() > 0) {
            removeSink(sinks.keyAt(0), 0);
        }
        stopCapture();
        textures.clear();
    }

    void destroy(Action0 callback) {
        // Returns at once, and the work runs on the executor. The callback is posted to the main
        // thread, and the executor is shut down last, from inside its own task.
        executor.execute(() -> {
            release();
            encoderExecutor.shutdown();
            mediaDispatcher.shutdown();
            if (callback != null) {
                mainHandler.post(callback::call);
            }
            executor.shutdown();
        });
    }

    /**
     * Pushes target delay and push switches to the streaming library.
     */
    static final class PushController {
        void resetTargetDelay(int pslId, int targetDelayMs, int flags) {
            PSJNILib.resetTargetDelay(pslId, targetDelayMs, flags);
        }

        void reset(int pslId, StreamRequest request, int flags) {
            // Same call as resetTargetDelay, with the delay taken from the request's streaming
            // param.
            PSJNILib.resetTargetDelay(pslId, request.getStreamingParam().delayMs(), flags);
        }

        void usEnablePush(int pslId, int yIndicate, int flags) {
            PSJNILib.usEnablePush(pslId, yIndicate, flags);
        }
    }

    /**
     * Switches the platform (hardware) echo canceller of the capture.
     */
    static final class HardwareAecController {
        private volatile boolean enabled;

        void setHardwareAec(boolean enable) {
            // Turns on only when asked and when the platform reports an echo canceller; the result
            // is logged.
            enabled = enable && android.media.audiofx.AcousticEchoCanceler.isAvailable();
            PSLog.s(TAG, "hardware aec " + (enabled ? "on" : "off"));
        }
    }

    /**
     * How long a screencast may deliver no real frame before it counts as failed.
     */
    static final class NoRealCapHandler {
        private volatile long thresholdUs;

        void setThreshold(long thresholdUs) {
            this.thresholdUs = thresholdUs;
        }
    }
}

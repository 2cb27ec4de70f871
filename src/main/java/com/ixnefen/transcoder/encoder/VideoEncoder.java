/*
 * Video encoder that owns one active SecondaryFrameConsumer, picked by codec type and the device's
 * codec API level. It forwards raw frames (VideoFrame objects, GL textures or YUV buffers) to that
 * consumer and, through the EncoderSupport.Listener callbacks, fans the encoded output out to the
 * sinks. When a config change needs a new encoder surface, it swaps consumers in one of two ways:
 * it builds the replacement first and then stops the old one, or, on devices flagged by
 * DeviceUtil, it stops the old one first and builds the replacement in onEos. The volatile fields
 * currentConsumer, newConsumer and oldConsumer track the swap, and frames are dropped while
 * oldConsumer is set. createConsumer replays earlier settings into each new consumer.
 */
package com.ixnefen.transcoder.encoder;

import android.content.Context;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.ixnefen.third_party.EglBase;
import com.ixnefen.third_party.EglBase14;
import com.ixnefen.third_party.ReusableTextureBuffer;
import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.transcoder.BuildConfig;
import com.ixnefen.transcoder.PSJNILib;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.PslStreamingCallback;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.transcoder.TranscoderCallbacks;
import com.ixnefen.transcoder.sink.EncodedFrameSink;
import com.ixnefen.transcoder.source.MediaSource;
import com.ixnefen.transcoder.utils.CodecTypes;
import com.ixnefen.transcoder.utils.EncoderExecutor;
import com.ixnefen.transcoder.utils.FrameStatsCollector;
import com.ixnefen.utils.DeviceUtil;

import java.io.FileOutputStream;
import java.io.IOException;

public class VideoEncoder extends BaseVideoEncoder implements EncoderSupport.Listener {

    private static final String TAG = "VideoEncoder";

    private final Context context;
    private final boolean sharedSurface;
    private final boolean aecSoftware;
    private final boolean aecHardware;
    private final PslStreamingCallback.Cmd.VEConfig veConfig;
    private final EncoderExecutor executor;
    /**
     * Counts calls to requestKeyFrame while a consumer exists. Used to pass only every Nth
     * request.
     */
    private int keyFrameRequests;
    private final MediaSource source;
    private final SurfaceListener surfaceListener;
    /**
     * True when the media type passed to the constructor equals 3. applyConfig and the API 21
     * texture consumer read it.
     */
    private final boolean typeThree;
    private final FrameStatsCollector statsCollector;
    private volatile int currentBitrate;
    private boolean trackingStarted;
    /**
     * Consumer currently receiving frames.
     */
    private volatile SecondaryFrameConsumer currentConsumer;
    /**
     * Set only while a replacement is being built and started.
     */
    private volatile SecondaryFrameConsumer newConsumer;
    /**
     * Set while a consumer that was swapped out is still draining. onFrame drops frames until
     * onEos clears it.
     */
    private volatile SecondaryFrameConsumer oldConsumer;
    private int streamSourceId;
    private FileOutputStream dumpStream;
    /**
     * Guarded by this object's monitor.
     */
    private int skipFrames;
    private boolean started;
    /**
     * Remembered so that every consumer built later also gets markEos with the same value.
     */
    private volatile boolean eosSet;
    private volatile boolean eosValue;
    private volatile boolean released;
    /**
     * Once set by startWithContext, applyConfig never rebuilds the consumer and only updates it in
     * place.
     */
    private boolean contextStarted;
    private int inputWidth = 1002;
    private int inputHeight = 0;
    /**
     * -1 means setEncodedSize has not been called. createConsumer then skips forwarding it.
     */
    private volatile int encodedWidth = -1;
    private volatile int encodedHeight = -1;
    private final EglBase.Context eglContext;
    /**
     * One frame and one buffer are reused for every onTexture call, and each call overwrites the
     * texture and timestamp of the previous one.
     */
    private final VideoFrame reusableFrame = new VideoFrame();
    private final ReusableTextureBuffer textureBuffer = new ReusableTextureBuffer(
            0, 0, VideoFrame.TextureBuffer.Type.OES, 0, null, null, 0, null);

    public VideoEncoder(int codecType, int type, int eid,
                        MediaSource source,
                        SurfaceListener surfaceListener, Context context,
                        boolean isSharedContext, int streamSourceId, boolean aecSoftware,
                        boolean aecHardware, PslStreamingCallback.Cmd.VEConfig veConfig, EglBase.Context eglContext,
                        EncoderExecutor executor, long reportIntervalMs) {
        // The eid argument becomes this encoder's id, while the base class's source id is taken
        // from veConfig.getEid().
        super(codecType, type, eid, veConfig.getEid());
        this.source = source;
        this.surfaceListener = surfaceListener;
        this.context = context;
        this.sharedSurface = isSharedContext;
        this.streamSourceId = streamSourceId;
        this.aecSoftware = aecSoftware;
        this.aecHardware = aecHardware;
        this.typeThree = type == 3;
        this.veConfig = veConfig;
        this.eglContext = eglContext;
        this.executor = executor;
        this.currentBitrate = this.veConfig.getBitrate();
        this.statsCollector = new FrameStatsCollector(1, reportIntervalMs);
        // Must stay last: createConsumer reads the fields assigned above. It can return null when
        // no consumer matches the codec type and API level.
        this.currentConsumer = createConsumer();
    }

    public interface SurfaceListener {
        void onSurfaceCreated(VideoEncoder encoder, Surface surface);

        void onSurfaceReplaced(VideoEncoder encoder, Surface surface);
    }

    public void resetThrottle() {
        // The volatile field is read once into a local so that a concurrent swap cannot null it
        // between the check and the call. Most methods below use the same pattern.
        SecondaryFrameConsumer consumer = currentConsumer;
        if (consumer != null) {
            consumer.resetThrottle();
        }
    }

    @Override
    public void setActive(boolean active) {
        // Only texture codecs and codec types 7 and 10 react. For other types, started stays
        // false, and that value is passed to each replacement consumer's start.
        if (CodecTypes.usesTexture(codecType) || codecType == 7 || codecType == 10) {
            this.started = active;
            SecondaryFrameConsumer consumer = currentConsumer;
            if (consumer != null) {
                consumer.start(started);
            }
        }
    }

    @Override
    public void stop() {
        SecondaryFrameConsumer consumer = currentConsumer;
        if (consumer != null) {
            // Pauses rather than releases, so the consumer can be started again.
            consumer.pause();
        }
    }

    @Override
    public void releaseSinks() {
        super.releaseSinks();
        // Set before the consumer is released so that a later onEos returns without building a
        // replacement.
        this.released = true;
        currentConsumer.release(SecondaryFrameConsumer.STATE_RELEASE);
        if (dumpStream != null) {
            try {
                dumpStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // After this, the methods that null-check currentConsumer become no-ops.
        currentConsumer = null;
    }

    public void startWithContext(EGLContext glContext, int inputWidth, int inputHeight) {
        // Applies only to codec types 6 and 9. contextStarted is set even when there is no
        // consumer.
        if (codecType == 6 || codecType == 9) {
            this.contextStarted = true;
            SecondaryFrameConsumer consumer = currentConsumer;
            if (consumer != null) {
                // The reusable texture buffer takes the input size before the consumer starts,
                // because onTexture frames carry no size of their own.
                textureBuffer.setSize(inputWidth, inputHeight, null);
                consumer.start(glContext);
            }
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Frames arriving while an old consumer drains are dropped and not counted in stats.
        if (oldConsumer != null) {
            return;
        }
        synchronized (this) {
            // After setSkipFrames(2), the next two frames are dropped and the third is forwarded.
            if (skipFrames > 0) {
                skipFrames--;
                PSLog.s(TAG, "onFrame skipNextFrame");
                return;
            }
        }
        SecondaryFrameConsumer consumer = currentConsumer;
        if (consumer != null) {
            // Stats are recorded when a frame is handed to the consumer, not when it has been
            // encoded.
            notifyFrameSinks();
            consumer.onFrame(frame);
        }
    }

    public void onTexture(int texture, int type, int rotation, long timestampNS) {
        // GL_TEXTURE_2D maps to an RGB buffer and GL_TEXTURE_EXTERNAL_OES maps to an OES buffer.
        // Any other target returns without producing a frame.
        switch (type) {
            case GLES20.GL_TEXTURE_2D:
                textureBuffer.setTexture(texture, VideoFrame.TextureBuffer.Type.RGB);
                break;
            case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
                textureBuffer.setTexture(texture, VideoFrame.TextureBuffer.Type.OES);
                break;
            default:
                return;
        }
        // Rotation and timestamp come from the caller, and the third argument is fixed at 0.
        reusableFrame.reset(textureBuffer, rotation, 0, timestampNS);
        onFrame(reusableFrame);
    }

    private void notifyFrameSinks() {
        // The flag flips on the first frame of this encoder's lifetime. If no sinks are attached
        // then, no sink ever gets the first-frame event.
        boolean firstEvent = !trackingStarted;
        trackingStarted = true;
        synchronized (sinks) {
            for (EncodedFrameSink sink : sinks) {
                // tracking event 12 is reported only for the first frame
                if (firstEvent) {
                    PSJNILib.InsertEventTrackingData2(sink.getId(), 12, System.currentTimeMillis());
                }
                statsCollector.recordFrame(sink.getId());
            }
        }
    }

    /**
     * Replaces any remaining count rather than adding to it.
     */
    public synchronized void setSkipFrames(int frames) {
        skipFrames = frames;
    }

    public synchronized Surface getEncoderSurface() {
        // During a swap, the replacement's surface is returned, so callers that ask mid-swap get
        // the surface that will receive frames next.
        return newConsumer != null ? newConsumer.getEncoderSurface() :
                currentConsumer == null ? null : currentConsumer.getEncoderSurface();
    }

    public int getOutputWidth() {
        // Reads the shared veConfig, which onResolutionChanged and applyConfig update.
        return veConfig.getWidth();
    }

    public int getOutputHeight() {
        return veConfig.getHeight();
    }

    @Override
    public void onResolutionChanged(int width, int height) {
        // The shared veConfig is updated so that consumers built later get the new size. Both the
        // live consumer and any replacement being built are resized.
        if (width != veConfig.getWidth() || height != veConfig.getHeight()) {
            veConfig.setWidth(width);
            veConfig.setHeight(height);
            SecondaryFrameConsumer consumer = newConsumer;
            if (consumer != null) {
                consumer.setOutputSize(width, height);
            }

            consumer = currentConsumer;
            if (consumer != null) {
                consumer.setOutputSize(width, height);
            }
        }
    }

    @Override
    public void onEncodedFrame(byte[] frame, int length, boolean keyFrame, long pts, long duration, long dts) {
        if (BuildConfig.TEST_DUMP_H264) {
            // With the dump flag on, the file is opened on the first encoded frame and closed in
            // releaseSinks. A failed open is retried on the next frame.
            if (dumpStream == null) {
                try {
                    dumpStream = new FileOutputStream("/sdcard/streamkit/dump.h264");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (dumpStream != null) {
                try {
                    dumpStream.write(frame, 0, length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Sink callbacks run while the sinks lock is held, so adding or removing a sink waits
        // until delivery to every sink is done.
        synchronized (sinks) {
            for (int i = 0, len = sinks.size(); i < len; i++) {
                EncodedFrameSink sink = sinks.get(i);
                sink.onEncodedFrame(frame, length, keyFrame, pts, duration, dts);
            }
        }
    }

    @Override
    public void onEos() {
        // Called when the swapped-out consumer has drained. On flagged devices, the replacement is
        // built only here, after the old one is released, so two encoders never run at once.
        SecondaryFrameConsumer consumer = this.oldConsumer;
        PSLog.s(TAG, "old encoder " + (consumer == null ? "null" : consumer.hashCode()) + " onEos");
        if (consumer != null) {
            if (DeviceUtil.disableMultipleVencSimultaneously()
                    || com.ixnefen.transcoder.utils.DeviceUtil.isIntelEncoder()) {
                consumer.release(SecondaryFrameConsumer.STATE_RELEASE);
                if (released) {
                    PSLog.e(TAG, "onEos but VideoEncoder already destroyed");
                    return;
                }
                // The replacement is started with the current active state, and its surface is
                // reported before it becomes current.
                newConsumer = createConsumer();
                try {
                    newConsumer.start(started);
                    surfaceListener.onSurfaceReplaced(this, newConsumer.getEncoderSurface());
                } catch (Exception e) {
                    // Error code 1008 is reported and the replacement is dropped.
                    newConsumer.release(SecondaryFrameConsumer.STATE_RELEASE);
                    newConsumer = null;
                    Transcoder.onError(e, 1008);
                    return;
                }
                // Carries the old consumer's state over when both are ReusableFrameConsumer.
                if (newConsumer instanceof ReusableFrameConsumer && consumer instanceof ReusableFrameConsumer) {
                    ((ReusableFrameConsumer) newConsumer).restoreState(((ReusableFrameConsumer) consumer).getState());
                }
                // currentConsumer is published before oldConsumer is cleared, so a frame that gets
                // past the oldConsumer check finds the new consumer.
                currentConsumer = newConsumer;
                newConsumer = null;
                oldConsumer = null;
            } else {
                // The replacement is already current, so only the drained consumer remains to
                // release.
                oldConsumer = null;
                consumer.release(SecondaryFrameConsumer.STATE_RELEASE);
            }
        }
    }

    @Override
    public void setEncodedSize(int width, int height) {
        // Stored so that createConsumer replays it. The encoded size is passed as the consumer's
        // input size.
        encodedWidth = width;
        encodedHeight = height;
        if (currentConsumer != null) {
            currentConsumer.setInputSize(encodedWidth, encodedHeight);
        }
    }

    @Override
    public void setInputSize(int width, int height) {
        // Stored for replay as well. The input size goes to the consumer's onSizeChanged, not
        // setInputSize.
        inputWidth = width;
        inputHeight = height;
        if (currentConsumer != null) {
            currentConsumer.onSizeChanged(inputWidth, inputHeight);
        }
    }

    @Override
    public void onEncodedFrame(byte[] data, int length, int format, int width, int height, int rotation, long pts) {
        // Same draining and skip rules as onFrame.
        if (oldConsumer != null) {
            return;
        }
        synchronized (this) {
            if (skipFrames > 0) {
                skipFrames--;
                PSLog.s(TAG, "onFrame skipNextFrame");
                return;
            }
        }
        SecondaryFrameConsumer consumer = currentConsumer;
        // YUV buffers reach only a YuvFrameConsumer. With any other consumer, they are dropped
        // without being counted in stats.
        YuvFrameConsumer yuvFrameConsumer = consumer instanceof YuvFrameConsumer ? (YuvFrameConsumer) consumer : null;
        if (yuvFrameConsumer != null) {
            notifyFrameSinks();
            yuvFrameConsumer.onYuvFrame(data, format, width, height, rotation, pts);
        }
    }

    @Override
    public void onSkipFloat(int ver, float bitrate, int eid) {
    }

    public void setKeyFrameRequest(boolean audioIsSilence) {
        // Stored before forwarding so that consumers built later also get markEos with this value.
        eosSet = true;
        eosValue = audioIsSilence;
        SecondaryFrameConsumer consumer = currentConsumer;

        if (consumer != null) {
            consumer.markEos(audioIsSilence);
        }
    }

    public void requestKeyFrame() {
        SecondaryFrameConsumer consumer = currentConsumer;
        if (consumer != null) {
            ++keyFrameRequests;
            int responseDelay = Transcoder.getKeyFrameResponseDelay();
            // With a response delay of 3, requests 3, 6 and 9 pass, and 1, 2, 4 and 5 are dropped.
            // A delay of 0 or 1 passes every request.
            if (responseDelay > 1 && keyFrameRequests % responseDelay != 0) {
                return;
            }
            consumer.requestKeyFrame();
        }
    }

    public void setBitrate(int bitrate) {
        currentConsumer.setBitrate(bitrate);
    }

    public void setFps(int fps) {
        currentConsumer.setFrameRate(fps);
    }

    private void setKeyInterval(float interval) {
        currentConsumer.onKeyIntervalChanged(interval);
    }

    public void drainEncoder() {
        SecondaryFrameConsumer consumer = currentConsumer;
        if (consumer != null) {
            consumer.drainEncoder();
        }
    }

    public void updateConfig(PslStreamingCallback.Cmd.VEConfig veConfig, int frameIndex) {
        // Compared before the overwrite, so that applyConfig can tell whether the source index
        // moved.
        boolean frameIndexChanged = streamSourceId != frameIndex;
        streamSourceId = frameIndex;
        applyConfig(veConfig, frameIndexChanged);
    }

    public int getStreamSourceId() {
        return streamSourceId;
    }

    private void applyConfig(PslStreamingCallback.Cmd.VEConfig src, boolean indexChanged) {
        // Snapshot of the values before the merge. Both branches below compare against it.
        int targetBitrateMode = veConfig.getBitrateMode();
        int targetBitrate = veConfig.getBitrate();
        int targetFps = veConfig.getFps();
        int targetWidth = veConfig.getWidth();
        int targetHeight = veConfig.getHeight();
        float targetKeyInterval = veConfig.getKeyinterval_sec();

        // A zero or a tiny key interval in src means "keep the current value". Only non-zero
        // fields overwrite veConfig.
        if (src.getBitrateMode() != 0) {
            veConfig.setBitrateMode(src.getBitrateMode());
        }
        if (src.getBitrate() != 0) {
            // Updated whenever src carries a bitrate, even one equal to the current value.
            currentBitrate = src.getBitrate();
            Transcoder.sExpectBr = src.getBitrate();
            veConfig.setBitrate(src.getBitrate());
        }
        if (src.getFps() != 0) {
            veConfig.setFps(src.getFps());
        }
        if (src.getKeyinterval_sec() > 0.01f) {
            veConfig.setKeyinterval_sec(src.getKeyinterval_sec());
        }
        // The size applies only when both width and height are non-zero.
        if (src.getWidth() * src.getHeight() != 0) {
            veConfig.setWidth(src.getWidth());
            veConfig.setHeight(src.getHeight());
        }
        boolean bitrateModeChanged = targetBitrateMode != veConfig.getBitrateMode();
        // Example: with 960x540 stored and src 1280x720, sizeChanged is true. A src of 0x720 is
        // ignored.
        boolean sizeChanged = src.getWidth() * src.getHeight() != 0 &&
                (src.getWidth() != targetWidth || src.getHeight() != targetHeight);
        boolean needReset = typeThree && !sharedSurface && indexChanged;
        // A rebuild is skipped once a GL context has been started. In that case only the in-place
        // updates below run.
        if (!contextStarted && (src.getNeed_reset() == 1 || sizeChanged || bitrateModeChanged || needReset)) {
            // The current surface is reported before any swap.
            surfaceListener.onSurfaceCreated(this, currentConsumer.getEncoderSurface());
            if (DeviceUtil.disableMultipleVencSimultaneously()
                    || com.ixnefen.transcoder.utils.DeviceUtil.isIntelEncoder()) {
                // On flagged devices, the old consumer is only stopped here, and onEos builds its
                // replacement after it drains.
                oldConsumer = currentConsumer;
                currentConsumer.stop();
            } else {
                // Otherwise the replacement is built and started first, then the old consumer is
                // stopped. onEos later releases it.
                newConsumer = createConsumer();
                try {
                    newConsumer.start(started);
                    surfaceListener.onSurfaceReplaced(this, newConsumer.getEncoderSurface());
                } catch (Exception e) {
                    newConsumer.release(SecondaryFrameConsumer.STATE_RELEASE);
                    newConsumer = null;
                    Transcoder.onError(e, 1008);
                    return;
                }
                if (newConsumer instanceof ReusableFrameConsumer && currentConsumer instanceof ReusableFrameConsumer) {
                    ((ReusableFrameConsumer) newConsumer).restoreState(((ReusableFrameConsumer) currentConsumer).getState());
                }
                oldConsumer = currentConsumer;
                currentConsumer.stop();
                currentConsumer = newConsumer;
                newConsumer = null;
            }
        } else {
            // Changes that need no new surface are applied to the live consumer. Each is pushed
            // only when it differs from the snapshot.
            currentConsumer.setFrameIndex(streamSourceId);
            if (src.getBitrate() != 0 && src.getBitrate() != targetBitrate) {
                setBitrate(src.getBitrate());
            }
            if (src.getFps() != 0 && src.getFps() != targetFps) {
                setFps(src.getFps());
            }
            if (src.getKeyinterval_sec() > 0.01f && Math.abs(src.getKeyinterval_sec() - targetKeyInterval) > 0.01f) {
                setKeyInterval(src.getKeyinterval_sec());
            }
        }
    }

    private SecondaryFrameConsumer createConsumer() {
        // Built from the merged veConfig, so each consumer gets the latest size, bitrate, bitrate
        // mode and fps.
        SecondaryFrameConsumer.Config config = SecondaryFrameConsumer.Config
                .fromVEConfig(veConfig, sharedSurface)
                .setStreamSourceId(streamSourceId)
                .setBitrateMode(veConfig.getBitrateMode())
                .setFps(veConfig.getFps())
                .build();
        if (!CodecTypes.isHardware(codecType)) {
            return new SoftwareFrameConsumer(config);
        }
        final SecondaryFrameConsumer consumer;
        int level = DeviceUtil.codecApiLevel(context);
        // API level 16, or codec types 7 and 10, use the YUV consumer. Levels 19 and 21 use
        // surface consumers, and texture codecs there need an EglBase14 context, otherwise the
        // result is null. Any other level also gives null.
        if (level == 16 || codecType == 7 || codecType == 10) {
            consumer = new YuvFrameConsumer(executor, config, veConfig.getV_enc_input_yuv_format(), veConfig.getFormat(), this);
        } else if (level == 19) {
            if (CodecTypes.usesTexture(codecType)) {
                consumer = eglContext instanceof EglBase14.Context ?
                        new Api19FrameConsumer(executor, config, (EglBase14.Context) eglContext, this, aecSoftware, aecHardware, false) : null;
            } else {
                consumer = new Api19FrameConsumer(executor, config, null, this, false, aecHardware, false);
            }
        } else if (level == 21) {
            if (CodecTypes.usesTexture(codecType)) {
                consumer = eglContext instanceof EglBase14.Context ?
                        new Api21FrameConsumer(executor, config, (EglBase14.Context) eglContext, this, aecSoftware, aecHardware, typeThree, veConfig.getFormat()) : null;
            } else {
                consumer = new Api21FrameConsumer(executor, config, null, this, aecSoftware, aecHardware, false, veConfig.getFormat());
            }
        } else {
            consumer = null;
        }
        if (consumer != null) {
            // Settings received before this consumer existed are replayed so that a replacement
            // starts with the same sizes and EOS mark.
            consumer.onSizeChanged(inputWidth, inputHeight);
            if (encodedWidth != -1 || encodedHeight != -1) {
                consumer.setInputSize(encodedWidth, encodedHeight);
            }
            if (eosSet) {
                consumer.markEos(eosValue);
            }
        }
        // Set from the config fps even when no consumer was created.
        Transcoder.sMeasuredFrameRate = config.getFps();
        return consumer;
    }

    public void setVideoEncoderControl(TranscoderCallbacks.VideoEncoderControl videoEncoderControl) {
        if (currentConsumer instanceof SoftwareFrameConsumer) {
            ((SoftwareFrameConsumer) currentConsumer).setVideoEncoderControl(videoEncoderControl);
        }
    }

    public MediaSource getSource() {
        return source;
    }
}

package com.ixnefen.transcoder.encoder;

import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.utils.EncoderExecutor;

/**
 * Frame consumer of YUV buffers (the app's byte[] frames): each buffer the throttle lets through
 * goes to the listener as it is, on the encoder thread.
 */
public class YuvFrameConsumer extends SoftwareFrameConsumer {
    private final EncoderExecutor executor;
    private final int inputYuvFormat;
    private final int format;

    public YuvFrameConsumer(EncoderExecutor executor, Config config, int inputYuvFormat, int format,
                            EncoderSupport.Listener listener) {
        super(config, listener);
        this.executor = executor;
        this.inputYuvFormat = inputYuvFormat;
        this.format = format;
    }

    public void onYuvFrame(byte[] data, int yuvFormat, int width, int height, int rotation, long pts) {
        // A mismatched format is only logged, at the rate logThrottle allows. The buffer is still
        // passed on.
        if (yuvFormat != inputYuvFormat && logThrottle.log()) {
            PSLog.e("YuvFrameConsumer", "yuv format " + yuvFormat + " differs from configured " + inputYuvFormat
                    + " (" + width + "x" + height + ", codec format " + format + ")");
        }
        // Emitting runs on the encoder thread. The buffer is not copied here, so the caller must
        // not reuse it before then.
        executor.execute(() -> emit(data, data.length, pts));
    }
}

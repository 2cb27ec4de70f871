/*
 * Keeps the executor, shared EGL context, aecSoftware/aecHardware flags, separateSurface flag and
 * format for the surface encoder path. As a ReusableFrameConsumer it exports and imports the frame
 * counter inherited from SoftwareFrameConsumer.
 */
package com.ixnefen.transcoder.encoder;

import com.ixnefen.third_party.EglBase14;
import com.ixnefen.transcoder.utils.EncoderExecutor;

/**
 * Frame consumer of the API 21 surface encoder path. Its frame counter survives an encoder
 * rebuild.
 */
public class Api21FrameConsumer extends SoftwareFrameConsumer implements ReusableFrameConsumer {
    protected final EncoderExecutor executor;
    protected final EglBase14.Context sharedContext;
    protected final boolean aecSoftware;
    protected final boolean aecHardware;
    protected final boolean separateSurface;
    protected final int format;

    public Api21FrameConsumer(EncoderExecutor executor, Config config, EglBase14.Context sharedContext,
                              EncoderSupport.Listener listener, boolean aecSoftware, boolean aecHardware,
                              boolean separateSurface, int format) {
        super(config, listener);
        this.executor = executor;
        this.sharedContext = sharedContext;
        this.aecSoftware = aecSoftware;
        this.aecHardware = aecHardware;
        this.separateSurface = separateSurface;
        this.format = format;
    }

    /**
     * The state is the current frame count; pass it to restoreState on the consumer that replaces
     * this one.
     */
    @Override
    public Object getState() {
        return frames;
    }

    @Override
    public void restoreState(Object state) {
        // Anything that is not a Long, including null, is ignored and the counter stays as it was.
        // Restoring 120L makes counting continue from 120.
        if (state instanceof Long) {
            frames = (Long) state;
        }
    }
}

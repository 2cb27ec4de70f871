/*
 * An Api21FrameConsumer with the format fixed at 1; every other argument is passed through
 * unchanged.
 */
package com.ixnefen.transcoder.encoder;

import com.ixnefen.third_party.EglBase14;
import com.ixnefen.transcoder.utils.EncoderExecutor;

/**
 * Frame consumer of the API 19 surface encoder path (AVC only).
 */
public class Api19FrameConsumer extends Api21FrameConsumer {
    public Api19FrameConsumer(EncoderExecutor executor, Config config, EglBase14.Context sharedContext,
                              EncoderSupport.Listener listener, boolean aecSoftware, boolean aecHardware,
                              boolean separateSurface) {
        // Format 1 is the code the codec lookups map to AVC.
        super(executor, config, sharedContext, listener, aecSoftware, aecHardware, separateSurface, 1);
    }
}

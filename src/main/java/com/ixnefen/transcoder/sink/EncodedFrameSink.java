package com.ixnefen.transcoder.sink;

/**
 * Receives the encoded frames of an encoder.
 */
public interface EncodedFrameSink {
    int getId();

    void onEncodedFrame(byte[] frame, int length, boolean keyFrame, long pts, long duration, long dts);

    /**
     * Called with the id of an encoder feeding this sink when that encoder is released.
     */
    void onEncoderReleased(int encoderId);
}

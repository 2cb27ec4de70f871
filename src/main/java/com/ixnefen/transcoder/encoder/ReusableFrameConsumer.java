package com.ixnefen.transcoder.encoder;

/**
 * A frame consumer whose counters can be carried over to its replacement when the encoder is
 * rebuilt.
 */
public interface ReusableFrameConsumer {
    /**
     * Opaque counters taken from the old consumer and handed to the replacement's restoreState.
     */
    Object getState();

    void restoreState(Object state);
}

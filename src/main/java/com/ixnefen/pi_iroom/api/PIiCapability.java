package com.ixnefen.pi_iroom.api;

/**
 * What this device may capture.
 */
public interface PIiCapability {
    /**
     * false makes joinAsParticipator return without sending a join.
     */
    boolean canCaptureAudio();

    boolean canCaptureVideo();
}

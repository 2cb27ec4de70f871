package com.ixnefen.pi_iroom.api;

/**
 * The peer's local capture and push.
 */
public interface TranscoderApi {
    /**
     * Starts pushing to url (replacing any push to another url).
     */
    void startPush(String url);

    void stopPush();

    boolean isPushing();

    /**
     * PeerBase passes true with the lifecycle's behavior on pause, and false with 0 on resume.
     */
    void setBackground(boolean background, int backgroundBehavior);

    void release();
}

package com.ixnefen.transcoder.encoder;

/**
 * One audio track of a stream. The audio engine encodes it natively (as encoder id getId()) from
 * the audio data source getSourceId(); this object keeps the track's ids and state.
 */
public class AudioTrackEncoder extends MediaEncoder {
    private final int trackId;
    private volatile boolean active;

    public AudioTrackEncoder(int codecType, int trackId, int sourceId, int id) {
        super(codecType, 0, sourceId, id);
        this.trackId = trackId;
    }

    public int getTrackId() {
        return trackId;
    }

    /**
     * Changes only the source id; trackId and the encoder id stay the same.
     */
    public void changeSource(int sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Only clears the flag; a later setActive(true) makes the track active again.
     */
    @Override
    public void stop() {
        active = false;
    }
}

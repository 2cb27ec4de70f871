package com.valrato.cc.activity.live.link;

/**
 * Whether a live room streams video or voice only.
 */
public enum LiveMediaType {
    VEDIO,
    /**
     * Voice only, as against VEDIO.
     */
    AUDIO
}

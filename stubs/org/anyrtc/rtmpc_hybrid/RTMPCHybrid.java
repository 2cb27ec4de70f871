// Stand-in for anyRTC's RTMPC hybrid SDK (org.anyrtc, not served by any registry): the engine singleton; there is no media engine here, so it only keeps the audio mode.
package org.anyrtc.rtmpc_hybrid;

import org.webrtc.EglBase;

public class RTMPCHybrid {
    private static final RTMPCHybrid INSTANCE = new RTMPCHybrid();
    private final EglBase egl = new EglBase();
    boolean audioOnly;
    boolean autoSpeaker;

    public static RTMPCHybrid Inst() {
        return INSTANCE;
    }

    public EglBase egl() {
        return egl;
    }

    public void setAudioModel(boolean audioOnly, boolean autoSpeaker) {
        this.audioOnly = audioOnly;
        this.autoSpeaker = autoSpeaker;
    }
}

package com.ixnefen.audio_mixer;

/**
 * Music played from a URL by the online music player and fed into the mixer.
 */
public class MixerSourceOnlineMusic extends MixerSource {
    public MixerSourceOnlineMusic(int ssrc, int gain, boolean streaming, String url) {
        // One gain for all four levels. The source starts playing, not paused, at 48000 Hz stereo,
        // with the url as its path.
        super(TYPE_ONLINE_MUSIC, ssrc, gain, gain, gain, gain, streaming, false, true, false, url, 48000, 2);
    }
}

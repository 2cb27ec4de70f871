/*
 * Receives the mixer's music-finished and music-error notices by ssrc.
 */
package com.ixnefen.audio_mixer;

public interface MixerMusicCallback {
    void onMixerMusicFinished(int ssrc);

    void onMixerMusicError(int ssrc, int error);
}

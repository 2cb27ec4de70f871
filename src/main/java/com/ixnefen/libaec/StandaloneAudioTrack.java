package com.ixnefen.libaec;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * AudioTrack used as the standalone player of the native APM when playback goes through
 * AudioTrack: one for echo-cancelled (voice call stream) and one for plain (music stream) audio.
 * The native player it belongs to is remembered so the PCM it renders can be matched to it.
 */
public class StandaloneAudioTrack {
    private final boolean aec;
    private long nativeAudioTrack;
    private AudioTrack audioTrack;

    public StandaloneAudioTrack(Context context, AudioManager audioManager, boolean aec) {
        this.aec = aec;
    }

    public void setNativeAudioTrack(long nativeAudioTrack) {
        this.nativeAudioTrack = nativeAudioTrack;
    }

    public synchronized boolean initPlayout(int sampleRate, int channels) {
        // Re-initializing releases the earlier track first.
        if (audioTrack != null) {
            audioTrack.release();
        }
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minBuffer = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // Room for four 10 ms chunks of 16-bit PCM, or the platform minimum if that is larger.
        // 48000 Hz stereo gives 480 × 2 × 2 × 4 = 7680 bytes. The division is integer, so 44100 Hz
        // gives 441 frames.
        int bufferSize = Math.max(minBuffer, sampleRate / 100 * channels * 2 * 4);
        // Uses the voice call stream for echo-cancelled audio and the music stream otherwise.
        audioTrack = new AudioTrack(aec ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // On false, the uninitialized track stays in place, and startPlayout then refuses it.
        return audioTrack.getState() == AudioTrack.STATE_INITIALIZED;
    }

    public synchronized boolean startPlayout() {
        if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            Logging.d("StandaloneAudioTrack", "startPlayout without an initialized track, native " + nativeAudioTrack);
            return false;
        }
        audioTrack.play();
        // true only if the track reports playing right after play().
        return audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }
}

/*
 * Wraps a native mixer handle. The constructor creates the native mixer, registers every
 * configured source by type, ssrc and path, and then pushes each source's gains and switches.
 * Later calls look sources up or change them by ssrc. A handle of 0 marks a destroyed mixer, and
 * every instance method that calls into the native mixer first checks it, becoming a no-op or
 * returning a fixed value. The native side reports the end of a music track back through
 * onMusicFinished to the callback.
 */
package com.ixnefen.audio_mixer;

import java.util.List;

/**
 * Java side of the native audio mixer that the audio engine mixes music, metronome and the
 * microphone with. Each source lives in the native mixer under its ssrc.
 */
public class AudioMixer {
    private long nativeMixer;
    private final MixerMusicCallback callback;

    public static void globalInitialize() {
        nativeGlobalInitialize();
    }

    public AudioMixer(MixerConfig config, MixerMusicCallback callback) {
        this.callback = callback;
        nativeMixer = nativeCreate(config.sampleRate, config.channels, config.samplesPerFrame, config.musicSyncFix);
        for (MixerSource source : config.sources) {
            nativeAddSource(nativeMixer, source.getType(), source.getSsrc(), source.getPath());
        }
        // Adding a source passes only type, ssrc and path, so this call is what sets each source's
        // gains and switches.
        applyMixerSettings(config.sources);
    }

    public long getNativeMixer() {
        return nativeMixer;
    }

    public void createMetronome(MixerSourceMetronome metronome) {
        if (nativeMixer == 0) {
            return;
        }
        // The metronome is registered with an empty path and no gains; its gains and switches come
        // only from a later applyMixerSettings.
        nativeAddSource(nativeMixer, metronome.getType(), metronome.getSsrc(), "");
    }

    /**
     * The native source of ssrc, 0 when the mixer has none.
     */
    public long getNativeSource(int ssrc) {
        return nativeMixer == 0 ? 0 : nativeGetSource(nativeMixer, ssrc);
    }

    public void applyMixerSettings(List<MixerSource> sources) {
        if (nativeMixer == 0) {
            return;
        }
        for (MixerSource s : sources) {
            nativeUpdateSource(nativeMixer, s.getSsrc(), s.localLeftGain, s.remoteLeftGain, s.localRightGain,
                    s.remoteRightGain, s.streaming, s.playing, s.paused);
        }
    }

    public void seek(int ssrc, long positionMs) {
        if (nativeMixer != 0) {
            nativeSeek(nativeMixer, ssrc, positionMs);
        }
    }

    public long getProgressMs(int ssrc) {
        // Without a native mixer this returns -3, unlike getLengthMs, which returns 0.
        return nativeMixer == 0 ? -3 : nativeGetProgressMs(nativeMixer, ssrc);
    }

    public long getLengthMs(int ssrc) {
        return nativeMixer == 0 ? 0 : nativeGetLengthMs(nativeMixer, ssrc);
    }

    public void destroy() {
        if (nativeMixer != 0) {
            nativeDestroy(nativeMixer);
            // Zeroing the handle makes a second destroy, and any later call, skip the native side.
            nativeMixer = 0;
        }
    }

    /**
     * Called by the native mixer when a music source reached its end.
     */
    void onMusicFinished(int ssrc) {
        if (callback != null) {
            callback.onMixerMusicFinished(ssrc);
        }
    }

    /**
     * Takes a source handle, such as one from getNativeSource, not the mixer handle.
     */
    public static native void nativeSetOnlineMusicSourceDuration(long nativeSource, long durationMs);

    private static native void nativeGlobalInitialize();

    private static native long nativeCreate(int sampleRate, int channels, int samplesPerFrame, boolean musicSyncFix);

    private static native long nativeAddSource(long mixer, int type, int ssrc, String path);

    private static native long nativeGetSource(long mixer, int ssrc);

    private static native void nativeUpdateSource(long mixer, int ssrc, int localLeftGain, int remoteLeftGain,
                                                  int localRightGain, int remoteRightGain, boolean streaming,
                                                  boolean playing, boolean paused);

    private static native void nativeSeek(long mixer, int ssrc, long positionMs);

    private static native long nativeGetProgressMs(long mixer, int ssrc);

    private static native long nativeGetLengthMs(long mixer, int ssrc);

    private static native void nativeDestroy(long mixer);
}

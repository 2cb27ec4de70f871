package com.ixnefen.audio_mixer;

import java.util.List;

/**
 * Mixer creation parameters: its sources and the frame format of the recording it mixes into.
 */
public class MixerConfig {
    final List<MixerSource> sources;
    final int sampleRate;
    final int channels;
    final int samplesPerFrame;
    final boolean musicSyncFix;

    public MixerConfig(List<MixerSource> sources, int sampleRate, int channels, int samplesPerFrame,
                       boolean musicSyncFix) {
        // The list is kept as given, not copied. AudioMixer's constructor adds and then applies
        // these same objects.
        this.sources = sources;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.samplesPerFrame = samplesPerFrame;
        this.musicSyncFix = musicSyncFix;
    }
}

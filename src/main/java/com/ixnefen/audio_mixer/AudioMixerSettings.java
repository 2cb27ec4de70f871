/*
 * Holds the mixer's sources as mutable MixerSource objects and offers bulk edits. Each edit
 * selects sources by type or ssrc and changes their gains, streaming, playing and paused fields in
 * place. Nothing here talks to the native mixer; edits take effect when the list from
 * getMixerSources is passed to AudioMixer.applyMixerSettings. Of this class's methods, only
 * addRecSource changes which sources are held after construction.
 */
package com.ixnefen.audio_mixer;

import java.util.ArrayList;
import java.util.List;

/**
 * The mixer's wanted state: its sources with their gains and switches, whether mixing has been
 * asked to start, and the music sync fix flag. The transcoder changes it and then re-applies the
 * source list to the running mixer.
 */
public class AudioMixerSettings {
    private final boolean enableMusicSyncFix;
    private final List<MixerSource> sources = new ArrayList<>();
    private boolean startRequested;

    public AudioMixerSettings(boolean enableMusicSyncFix, List<MixerSource> sources) {
        this.enableMusicSyncFix = enableMusicSyncFix;
        // A null list leaves the settings with no sources; otherwise the references are copied
        // into a new list, so the source objects are shared with the caller.
        if (sources != null) {
            this.sources.addAll(sources);
        }
    }

    public boolean isEnableMusicSyncFix() {
        return enableMusicSyncFix;
    }

    public boolean isStartRequested() {
        return startRequested;
    }

    public void setStartRequested(boolean startRequested) {
        this.startRequested = startRequested;
    }

    /**
     * The ssrc of the (local or online) music source, 0 when there is none.
     */
    public int getMusicSsrc() {
        // The first local or online music source in list order wins; later ones are never
        // returned.
        for (MixerSource s : sources) {
            if (s.getType() == MixerSource.TYPE_MUSIC || s.getType() == MixerSource.TYPE_ONLINE_MUSIC) {
                return s.getSsrc();
            }
        }
        return 0;
    }

    public MixerSourceMetronome getMetronome() {
        for (MixerSource s : sources) {
            // Matches by class rather than by TYPE_METRONOME, so only MixerSourceMetronome objects
            // are found.
            if (s instanceof MixerSourceMetronome) {
                return (MixerSourceMetronome) s;
            }
        }
        return null;
    }

    public MixerSourceOnlineMusic getOnlineMusic() {
        for (MixerSource s : sources) {
            if (s instanceof MixerSourceOnlineMusic) {
                return (MixerSourceOnlineMusic) s;
            }
        }
        return null;
    }

    public List<MixerSource> getMixerSources() {
        // Returns the internal list itself, so changes made through it change these settings.
        return sources;
    }

    /**
     * @param withRecording false leaves out the recording (microphone) source.
     */
    public List<MixerSource> getMixerSources(boolean withRecording) {
        if (withRecording) {
            return sources;
        }
        // Without the microphone a new list is built; with it, the internal list is returned as in
        // getMixerSources().
        List<MixerSource> list = new ArrayList<>();
        for (MixerSource s : sources) {
            if (s.getType() != MixerSource.TYPE_REC) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Adds the microphone as a source (replacing an earlier one) with the given volumes.
     */
    public void addRecSource(int sampleRate, int channels, int leftVolume, int rightVolume) {
        // Walking backwards lets remove(i) run without skipping the element that slides into slot
        // i; every earlier recording source goes, so exactly one is left afterwards.
        for (int i = sources.size() - 1; i >= 0; i--) {
            if (sources.get(i).getType() == MixerSource.TYPE_REC) {
                sources.remove(i);
            }
        }
        // The microphone gets ssrc 0, equal local and remote gain per channel, and streaming and
        // playing on, which by setMicEcho means echo starts on; pauseSsrc(0) would also match it.
        sources.add(new MixerSource(MixerSource.TYPE_REC, 0, leftVolume, leftVolume, rightVolume, rightVolume,
                true, false, true, false, "", sampleRate, channels));
    }

    public void pause() {
        for (MixerSource s : sources) {
            // The recording source is skipped, so only music and metronome sources pause; resume
            // clears paused on all sources, the recording one included.
            if (s.getType() != MixerSource.TYPE_REC) {
                s.paused = true;
            }
        }
    }

    public void resume() {
        for (MixerSource s : sources) {
            s.paused = false;
        }
    }

    public void pauseSsrc(int ssrc) {
        for (MixerSource s : sources) {
            // Every source with this ssrc is paused, not just the first.
            if (s.getSsrc() == ssrc) {
                s.paused = true;
            }
        }
    }

    public void resumeSsrc(int ssrc) {
        for (MixerSource s : sources) {
            if (s.getSsrc() == ssrc) {
                s.paused = false;
            }
        }
    }

    public void setMusicStreaming(boolean enable) {
        for (MixerSource s : sources) {
            // Covers both local and online music, as the music setters below do.
            if (s.getType() == MixerSource.TYPE_MUSIC || s.getType() == MixerSource.TYPE_ONLINE_MUSIC) {
                s.streaming = enable;
            }
        }
    }

    public void setMetronomeStreaming(boolean enable) {
        for (MixerSource s : sources) {
            if (s.getType() == MixerSource.TYPE_METRONOME) {
                s.streaming = enable;
            }
        }
    }

    public void setMicVolume(int left, int right) {
        for (MixerSource s : sources) {
            if (s.getType() == MixerSource.TYPE_REC) {
                s.localLeftGain = left;
                // The microphone's left gain is used both for what is heard locally and for what
                // is streamed; the same holds for the right gain.
                s.remoteLeftGain = left;
                s.localRightGain = right;
                s.remoteRightGain = right;
            }
        }
    }

    /**
     * Primary is the left channel, secondary the right; local is what this device hears, remote
     * what goes into the stream.
     */
    public void setMusicVolume(int localPrimary, int remotePrimary, int localSecondary, int remoteSecondary) {
        for (MixerSource s : sources) {
            if (s.getType() == MixerSource.TYPE_MUSIC || s.getType() == MixerSource.TYPE_ONLINE_MUSIC) {
                s.localLeftGain = localPrimary;
                s.remoteLeftGain = remotePrimary;
                s.localRightGain = localSecondary;
                s.remoteRightGain = remoteSecondary;
            }
        }
    }

    public void setMetronomeVolume(int local, int remote) {
        for (MixerSource s : sources) {
            if (s.getType() == MixerSource.TYPE_METRONOME) {
                // One value per destination for both channels: setMetronomeVolume(80, 50) puts 80
                // in both local gains and 50 in both remote gains.
                s.localLeftGain = local;
                s.localRightGain = local;
                s.remoteLeftGain = remote;
                s.remoteRightGain = remote;
            }
        }
    }

    /**
     * Echo on: the microphone is also played back locally.
     */
    public void setMicEcho(boolean on) {
        for (MixerSource s : sources) {
            if (s.getType() == MixerSource.TYPE_REC) {
                s.playing = on;
            }
        }
    }
}

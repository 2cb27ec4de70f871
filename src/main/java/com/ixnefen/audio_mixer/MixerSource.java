/*
 * Describes one mixer input. Type, ssrc, path and format are fixed, while the gains and the
 * streaming, playing and paused switches are package-private fields. AudioMixerSettings edits
 * those fields in place and AudioMixer sends them to native code.
 */
package com.ixnefen.audio_mixer;

/**
 * One input of the audio mixer: its type (1 local music, 2 recording, 3 metronome, 4 online
 * music), ssrc, the local/remote gains of each channel and its playback switches.
 */
public class MixerSource {
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_REC = 2;
    public static final int TYPE_METRONOME = 3;
    public static final int TYPE_ONLINE_MUSIC = 4;

    private final int type;
    private final int ssrc;
    /**
     * Gains are plain ints with no range check here; AudioMixer passes them to native code
     * unchanged.
     */
    int localLeftGain;
    int remoteLeftGain;
    int localRightGain;
    int remoteRightGain;
    boolean streaming;
    final boolean gracefullySwitch;
    boolean playing;
    boolean paused;
    private final String path;
    private final int sampleRate;
    private final int channels;

    public MixerSource(int type, int ssrc, int localLeftGain, int remoteLeftGain, int localRightGain,
                       int remoteRightGain, boolean streaming, boolean gracefullySwitch, boolean playing,
                       boolean paused, String path, int sampleRate, int channels) {
        this.type = type;
        this.ssrc = ssrc;
        this.localLeftGain = localLeftGain;
        this.remoteLeftGain = remoteLeftGain;
        this.localRightGain = localRightGain;
        this.remoteRightGain = remoteRightGain;
        this.streaming = streaming;
        this.gracefullySwitch = gracefullySwitch;
        this.playing = playing;
        this.paused = paused;
        this.path = path;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public int getType() {
        return type;
    }

    public int getSsrc() {
        return ssrc;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        // Gains print in constructor order (local left, remote left, local right, remote right),
        // followed by sampleRate x channels.
        return "MixerSource{type=" + type + ", ssrc=" + ssrc + ", gain=" + localLeftGain + "/" + remoteLeftGain
                + "/" + localRightGain + "/" + remoteRightGain + ", streaming=" + streaming + ", playing=" + playing
                + ", paused=" + paused + ", path=" + path + ", " + sampleRate + "x" + channels + "}";
    }
}

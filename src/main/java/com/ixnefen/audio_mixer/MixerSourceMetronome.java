/*
 * Holds the settings of a metronome mixer source: the tone, the rate, the beats per bar, the
 * per-bar rhythm pattern, the element counts and the element rhythms. The base MixerSource
 * settings are fixed in the constructor. The values are only stored and read back through getters,
 * and nothing here produces audio.
 */
package com.ixnefen.audio_mixer;

/**
 * 节拍器
 **/
public class MixerSourceMetronome extends MixerSource {
    private final int mNote;
    /**
     * 节拍频率
     **/
    private final int mRate;

    /**
     * 小节总拍数, 比如4/4拍, 就有4拍. 小节的第一拍要重拍
     **/
    private final int mBeatNum;

    /**
     * 小节的节奏型
     **/
    private final byte[] mBeats;

    /**
     * 每一小节有多少个element
     **/
    private final int[] mElementSize;

    /**
     * 小节的节奏 */
    private final byte[][] mElementRhythm;

    /**
     * Uses the same gain for both the left and the right channel of the full constructor.
     */
    public MixerSourceMetronome(int id, int gain,
                                boolean graceFullySwitch,
                                int note, int rate, int beatNum, byte[] beats, int[] elementSize,
                                byte[][] elementRhythm) {
        this(id, gain, gain, graceFullySwitch, note, rate, beatNum, beats, elementSize,
                elementRhythm);
    }

    public MixerSourceMetronome(int id, int leftGain, int rightGain,
                                boolean graceFullySwitch,
                                int note, int rate, int beatNum, byte[] beats, int[] elementSize,
                                byte[][] elementRhythm) {
        // The base class gets leftGain in its first two gain slots and rightGain in the next two,
        // plus flags and constants that are the same for every metronome.
        super(3, id, leftGain, leftGain, rightGain, rightGain, true, graceFullySwitch,
                true, false, "", 48000, 1);
        mNote = note;
        mRate = rate;
        mBeatNum = beatNum;
        // The arrays are kept by reference, not copied, so later changes by the caller show
        // through the getters.
        mBeats = beats;
        mElementSize = elementSize;
        mElementRhythm = elementRhythm;
    }

    public int getNote() {
        return mNote;
    }

    public int getRate() {
        return mRate;
    }

    public int getBeatNum() {
        return mBeatNum;
    }

    public byte[] getBeats() {
        return mBeats;
    }

    public int[] getElementSize() {
        return mElementSize;
    }

    public byte[][] getElementRhythm() {
        return mElementRhythm;
    }

    @Override
    public String toString() {
        // Only the scalar fields are appended; the three arrays are left out of the text.
        return super.toString()
                + " mNote=" + mNote
                + ", mRate=" + mRate
                + ", mBeatNum=" + mBeatNum;
    }
}

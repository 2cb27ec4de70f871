/*
 * Holds one audio track's seven settings, all fixed in the constructor. Every value except
 * elementSize has a getter; elementSize is readable only through toString.
 */
package com.ixnefen.transcoder;

/**
 * One audio track of a push, in the form the streaming library takes.
 */
public class AudioEncParam {
    private final int aDatasource;
    private final int format;
    private final int sampleRate;
    private final int channels;
    private final int elementSize;
    private final int bitrate;
    private final int samplesPerFrame;

    public AudioEncParam(int aDatasource, int format, int sampleRate, int channels, int elementSize, int bitrate,
                         int samplesPerFrame) {
        this.aDatasource = aDatasource;
        this.format = format;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.elementSize = elementSize;
        this.bitrate = bitrate;
        this.samplesPerFrame = samplesPerFrame;
    }

    public int getADatasource() {
        return aDatasource;
    }

    public int getFormat() {
        return format;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    @Override
    public String toString() {
        // Sample rate, channel count and element size are joined with x, so sampleRate 48000,
        // channels 1 and elementSize 2 print as 48000x1x2, with source, format, bitrate and
        // samples per frame around them.
        return "AudioEncParam{src=" + aDatasource + ", fmt=" + format + ", " + sampleRate + "x" + channels + "x"
                + elementSize + ", br=" + bitrate + ", spf=" + samplesPerFrame + "}";
    }
}

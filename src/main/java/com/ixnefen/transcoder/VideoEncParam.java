/*
 * Holds the seventeen settings of one video track, fixed in the constructor. Getters cover the
 * source id, format, size, bitrate, fps, key interval, bitrate mode and input YUV format. The
 * aspect ratio, crop, adjust ratios and profile can be read only through toString.
 */
package com.ixnefen.transcoder;

/**
 * One video track of a push, in the form the streaming library takes.
 */
public class VideoEncParam {
    private final int vDatasource;
    private final int format;
    private final int width;
    private final int height;
    private final int ratioWidth;
    private final int ratioHeight;
    private final int bitrate;
    private final int fps;
    private final float keyIntervalSec;
    private final int cropX;
    private final int cropY;
    private final int bitrateMode;
    private final int inputYuvFormat;
    private final int adjustBrMinRatio;
    private final int adjustBrMaxRatio;
    private final int adjustFpsMinRatio;
    private final int profile;

    /**
     * Parameters match the fields one to one and in order. Since most of them are ints, swapping
     * two still compiles, so check the argument order at each call site.
     */
    public VideoEncParam(int vDatasource, int format, int width, int height, int ratioWidth, int ratioHeight,
                         int bitrate, int fps, float keyIntervalSec, int cropX, int cropY, int bitrateMode,
                         int inputYuvFormat, int adjustBrMinRatio, int adjustBrMaxRatio, int adjustFpsMinRatio,
                         int profile) {
        this.vDatasource = vDatasource;
        this.format = format;
        this.width = width;
        this.height = height;
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        this.bitrate = bitrate;
        this.fps = fps;
        this.keyIntervalSec = keyIntervalSec;
        this.cropX = cropX;
        this.cropY = cropY;
        this.bitrateMode = bitrateMode;
        this.inputYuvFormat = inputYuvFormat;
        this.adjustBrMinRatio = adjustBrMinRatio;
        this.adjustBrMaxRatio = adjustBrMaxRatio;
        this.adjustFpsMinRatio = adjustFpsMinRatio;
        this.profile = profile;
    }

    public int getVDatasource() {
        return vDatasource;
    }

    public int getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFps() {
        return fps;
    }

    public float getKeyIntervalSec() {
        return keyIntervalSec;
    }

    public int getBitrateMode() {
        return bitrateMode;
    }

    public int getInputYuvFormat() {
        return inputYuvFormat;
    }

    @Override
    public String toString() {
        // Related values are grouped. For example, width 1280, height 720 and ratio 16:9 print as
        // 1280x720 (16:9); crop 0,0 prints as crop=0,0; and adjust ratios 50, 150 and 60 print as
        // adjust=50-150/60.
        return "VideoEncParam{src=" + vDatasource + ", fmt=" + format + ", " + width + "x" + height + " (" + ratioWidth
                + ":" + ratioHeight + "), br=" + bitrate + ", fps=" + fps + ", key=" + keyIntervalSec + ", crop="
                + cropX + "," + cropY + ", brMode=" + bitrateMode + ", yuv=" + inputYuvFormat + ", adjust="
                + adjustBrMinRatio + "-" + adjustBrMaxRatio + "/" + adjustFpsMinRatio + ", profile=" + profile + "}";
    }
}

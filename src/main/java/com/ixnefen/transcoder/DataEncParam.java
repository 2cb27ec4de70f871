/*
 * Holds one data track's seven settings, all fixed in the constructor. Only the data source id has
 * a getter; the format, size, fps, key interval and fps ratio appear only in toString.
 */
package com.ixnefen.transcoder;

/**
 * One data (e.g. cocos game) track of a push, in the form the streaming library takes.
 */
public class DataEncParam {
    private final int dDatasource;
    private final int format;
    private final int width;
    private final int height;
    private final int fps;
    private final float keyIntervalSec;
    private final int adjustFpsMinRatio;

    public DataEncParam(int dDatasource, int format, int width, int height, int fps, float keyIntervalSec,
                        int adjustFpsMinRatio) {
        this.dDatasource = dDatasource;
        this.format = format;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.keyIntervalSec = keyIntervalSec;
        this.adjustFpsMinRatio = adjustFpsMinRatio;
    }

    public int getDDatasource() {
        return dDatasource;
    }

    @Override
    public String toString() {
        // keyIntervalSec is a float, so a half-second interval prints as key=0.5, while the other
        // values print as plain ints, e.g. 1280x720.
        return "DataEncParam{src=" + dDatasource + ", fmt=" + format + ", " + width + "x" + height + ", fps=" + fps
                + ", key=" + keyIntervalSec + ", fpsMin=" + adjustFpsMinRatio + "}";
    }
}

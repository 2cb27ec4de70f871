/*
 * Holds everything needed to open one push: type, flags, delay, a reserved int, three track lists,
 * the URL and extra params. The lists are stored as passed, so later changes by the caller show
 * through the getters. flags, reserved and extraParams have no getters and appear only in
 * toString.
 */
package com.ixnefen.transcoder;

import java.util.ArrayList;

/**
 * Everything the streaming library needs to open one push (or local recording): its type, delay
 * target, tracks and URL.
 */
public class PushConfig {
    private final int type;
    private final int flags;
    private final int delayMs;
    private final int reserved;
    private final ArrayList<AudioEncParam> audioEncParams;
    private final ArrayList<VideoEncParam> videoEncParams;
    private final ArrayList<DataEncParam> dataEncParams;
    private final String url;
    private final String extraParams;

    /**
     * Nothing is validated; an empty or null list is kept as is, and toString prints a null list
     * as null.
     */
    public PushConfig(int type, int flags, int delayMs, int reserved, ArrayList<AudioEncParam> audioEncParams,
                      ArrayList<VideoEncParam> videoEncParams, ArrayList<DataEncParam> dataEncParams, String url,
                      String extraParams) {
        this.type = type;
        this.flags = flags;
        this.delayMs = delayMs;
        this.reserved = reserved;
        this.audioEncParams = audioEncParams;
        this.videoEncParams = videoEncParams;
        this.dataEncParams = dataEncParams;
        this.url = url;
        this.extraParams = extraParams;
    }

    public int getType() {
        return type;
    }

    public int getDelayMs() {
        return delayMs;
    }

    public ArrayList<AudioEncParam> getAudioEncParams() {
        return audioEncParams;
    }

    public ArrayList<VideoEncParam> getVideoEncParams() {
        return videoEncParams;
    }

    public ArrayList<DataEncParam> getDataEncParams() {
        return dataEncParams;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Each list prints through ArrayList.toString, which calls every element's toString, so
        // one line logs each track, e.g. audio=[AudioEncParam{src=…}].
        return "PushConfig{type=" + type + ", flags=" + flags + ", delay=" + delayMs + ", reserved=" + reserved
                + ", audio=" + audioEncParams + ", video=" + videoEncParams + ", data=" + dataEncParams + ", url="
                + url + ", extra=" + extraParams + "}";
    }
}

// Stand-in for Tencent's qcload player SDK (com.tencent.qcload.playersdk, not served by any registry): one stream of a video (quality label, format, address).
package com.tencent.qcload.playersdk.util;

public class VideoInfo {
    public enum VideoType {
        MP4,
        HLS,
        FLV
    }

    public String description;
    public VideoType type;
    public String url;
}

package com.almefen.cece_live_plugin.live;

/**
 * 直播类型
 * */
public enum LiveType {
    /**
     * 视频直播
     */
    VEDIO,

    /**
     * 语音直播
     */
    AUDIO;
}

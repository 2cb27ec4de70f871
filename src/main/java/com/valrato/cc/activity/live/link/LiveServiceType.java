package com.valrato.cc.activity.live.link;

/**
 * Which backend carries a live room's stream and mic links: anyRTC, or the QingLiu room SDK
 * (清流顶点, PIiRoom). The room list's "service" value 3 selects QINGLIUDINGDIAN.
 */
public enum LiveServiceType {
    ANY_RTC,
    QINGLIUDINGDIAN
}

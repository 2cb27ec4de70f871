// Stand-in for anyRTC's RTMPC hybrid SDK (org.anyrtc, not served by any registry): the capture orientations.
package org.anyrtc.common.enums;

public enum AnyRTCScreenOrientation {
    AnyRTC_SCRN_Portrait,
    AnyRTC_SCRN_Landscape
}

// Stand-in for anyRTC's RTMPC hybrid SDK (org.anyrtc, not served by any registry): the host's capture options.
package org.anyrtc.rtmpc_hybrid;

import org.anyrtc.common.enums.AnyRTCScreenOrientation;

public class RTMPCHosterVideoOption {
    boolean front;
    AnyRTCScreenOrientation orientation = AnyRTCScreenOrientation.AnyRTC_SCRN_Portrait;

    public void setmBFront(boolean front) {
        this.front = front;
    }

    public void setmScreenOriention(AnyRTCScreenOrientation orientation) {
        this.orientation = orientation;
    }
}

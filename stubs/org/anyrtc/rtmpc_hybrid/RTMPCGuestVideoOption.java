// Stand-in for anyRTC's RTMPC hybrid SDK (org.anyrtc, not served by any registry): the guest's capture options.
package org.anyrtc.rtmpc_hybrid;

import org.anyrtc.common.enums.AnyRTCScreenOrientation;

public class RTMPCGuestVideoOption {
    boolean front;
    boolean audioOnly;
    AnyRTCScreenOrientation orientation = AnyRTCScreenOrientation.AnyRTC_SCRN_Portrait;

    public void setmBFront(boolean front) {
        this.front = front;
    }

    public void setmBAudio(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void setmScreenOriention(AnyRTCScreenOrientation orientation) {
        this.orientation = orientation;
    }
}

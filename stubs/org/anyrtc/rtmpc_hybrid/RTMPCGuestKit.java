// Stand-in for anyRTC's RTMPC hybrid SDK (org.anyrtc, not served by any registry): the guest kit. Playing and joining the line succeed at once (callbacks on the main thread); a mic request waits for a host, and no host answers on this device.
package org.anyrtc.rtmpc_hybrid;

import android.os.Handler;
import android.os.Looper;

public class RTMPCGuestKit {
    private final RTMPCVideoGuestEvent event;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String playUrl;
    private String lineId;
    private boolean applied;

    public RTMPCGuestKit(RTMPCVideoGuestEvent event, RTMPCGuestVideoOption option) {
        this.event = event;
    }

    public void startRtmpPlay(String url, long renderPointer) {
        playUrl = url;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playUrl == null) return;
                event.onRtmpPlayerOk();
                event.onRtmpPlayerStart();
            }
        });
    }

    public void stopRtmpPlay() {
        if (playUrl == null) return;
        playUrl = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.onRtmpPlayerClosed(0);
            }
        });
    }

    public void joinRTCLine(String anyrtcId, String userId, String userData) {
        lineId = anyrtcId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.onRTCJoinLineResult(0);
            }
        });
    }

    /** Asks the host for the mic; the answer comes as onRTCApplyLineResult from the host's side. */
    public boolean applyRTCLine(String userData) {
        if (lineId == null) return false;
        applied = true;
        return true;
    }

    public void hangupRTCLine() {
        if (!applied) return;
        applied = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.onRTCLineLeave(0);
            }
        });
    }

    public void clear() {
        handler.removeCallbacksAndMessages(null);
        playUrl = null;
        lineId = null;
        applied = false;
    }
}

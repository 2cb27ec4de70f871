// Stand-in for anyRTC's RTMPC hybrid SDK (org.anyrtc, not served by any registry): the guest kit. Playing and joining the line succeed at once (callbacks on the main thread); a mic request goes to the host kit of the line (RTMPCHosterKit, in this process) and waits for its answer.
package org.anyrtc.rtmpc_hybrid;

import android.os.Handler;
import android.os.Looper;

public class RTMPCGuestKit {
    /** The answer to a mic request the host refused. */
    static final int REFUSED = 601;
    private final RTMPCVideoGuestEvent event;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String playUrl;
    private String lineId;
    private String userId;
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
        this.userId = userId;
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
        RTMPCHosterKit host = RTMPCHosterKit.LINES.get(lineId);
        if (host != null) host.apply(userId, userData, this);
        return true;
    }

    /** The host's answer: 0 lets this guest on, REFUSED does not. */
    void answer(final int code) {
        if (code != 0) applied = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.onRTCApplyLineResult(code);
            }
        });
    }

    /** The host ended this guest's line. */
    void hungUp() {
        applied = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.onRTCHangupLine();
            }
        });
    }

    public void hangupRTCLine() {
        if (!applied) return;
        applied = false;
        RTMPCHosterKit host = lineId == null ? null : RTMPCHosterKit.LINES.get(lineId);
        if (host != null) host.leave(userId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.onRTCLineLeave(0);
            }
        });
    }

    public void clear() {
        RTMPCHosterKit host = applied && lineId != null ? RTMPCHosterKit.LINES.get(lineId) : null;
        if (host != null) host.leave(userId);
        handler.removeCallbacksAndMessages(null);
        playUrl = null;
        lineId = null;
        applied = false;
    }
}

// Stand-in for anyRTC's RTMPC hybrid SDK (org.anyrtc, not served by any registry): the host kit. With no media server the push and the line are accepted at once (callbacks on the main thread); the stream itself goes nowhere. The line joins the guest kits of this process that join it: their mic requests reach the host, which accepts, refuses or hangs up.
package org.anyrtc.rtmpc_hybrid;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RTMPCHosterKit {
    /** Open lines by anyRTC id (the anyRTC server's part). */
    static final Map<String, RTMPCHosterKit> LINES = new ConcurrentHashMap<>();
    /** Guests that asked for the mic or are on it, by user id. */
    private final Map<String, RTMPCGuestKit> guests = new LinkedHashMap<>();
    private final RTMPCVideoHosterEvent event;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String pushUrl;
    private String lineId;
    private long capturer;
    private boolean frontCamera;

    public RTMPCHosterKit(RTMPCVideoHosterEvent event, RTMPCHosterVideoOption option) {
        this.event = event;
        this.frontCamera = option == null || option.front;
    }

    public void setLocalVideoCapturer(long renderPointer) {
        capturer = renderPointer;
    }

    public void startPushRtmpStream(String url) {
        pushUrl = url;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pushUrl != null) event.onRtmpStreamOk();
            }
        });
    }

    public void stopRtmpStream() {
        if (pushUrl == null) return;
        pushUrl = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.onRtmpStreamClosed();
            }
        });
    }

    public void createRTCLine(String anyrtcId, String userId, String userData, String extra) {
        lineId = anyrtcId;
        LINES.put(anyrtcId, this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.onRTCCreateLineResult(0);
            }
        });
    }

    /** A guest's mic request on this line. */
    synchronized void apply(final String userId, final String userData, RTMPCGuestKit guest) {
        guests.put(userId, guest);
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.onRTCApplyToLine(userId, userId, userData);
            }
        });
    }

    /** A guest left the line (its own hang-up). */
    synchronized void leave(final String userId) {
        if (guests.remove(userId) == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.onRTCCloseAudioLine(userId, userId);
            }
        });
    }

    public synchronized void acceptRTCLine(String userId) {
        RTMPCGuestKit guest = guests.get(userId);
        if (guest != null) guest.answer(0);
    }

    public synchronized void rejectRTCLine(String userId) {
        RTMPCGuestKit guest = guests.remove(userId);
        if (guest != null) guest.answer(RTMPCGuestKit.REFUSED);
    }

    public synchronized void hangupRTCLine(String userId) {
        RTMPCGuestKit guest = guests.remove(userId);
        if (guest != null) guest.hungUp();
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void clear() {
        if (lineId != null) LINES.remove(lineId, this);
        handler.removeCallbacksAndMessages(null);
        pushUrl = null;
        lineId = null;
        capturer = 0;
    }
}

// Stand-in for anyRTC's RTMPC hybrid SDK (org.anyrtc, not served by any registry): the host kit. With no media server the push and the line are accepted at once (callbacks on the main thread); the stream itself goes nowhere.
package org.anyrtc.rtmpc_hybrid;

import android.os.Handler;
import android.os.Looper;

public class RTMPCHosterKit {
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.onRTCCreateLineResult(0);
            }
        });
    }

    public void rejectRTCLine(String userId) {
        // No guest is waiting on this device; the refusal has nobody to reach.
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void clear() {
        handler.removeCallbacksAndMessages(null);
        pushUrl = null;
        lineId = null;
        capturer = 0;
    }
}

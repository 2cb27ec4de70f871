/*
 * One shared object runs a live room's playback and mic link over one of two backends, chosen by
 * serviceType in init. With anyRTC, startPullAndPlay creates a guest kit that plays the stream and
 * joins the line, and the kit's callbacks in guestEvent feed the listener. With the room SDK,
 * calls go to QlddLiveClient, whose events arrive through success, which posts them to the main
 * thread for handleEvent. init must run before the other calls, and releaseClient tears things
 * down and clears the listener, after which late events are dropped.
 */
package com.valrato.cc.activity.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.almefen.cece_live_plugin.live.qldd.QlddLiveClient;
import com.valrato.cc.activity.live.link.LiveMediaType;
import com.valrato.cc.activity.live.link.LiveRoomListener;
import com.valrato.cc.activity.live.link.LiveServiceType;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;

import io.flutter.plugin.common.EventChannel;

import org.anyrtc.rtmpc_hybrid.RTMPCGuestKit;
import org.anyrtc.rtmpc_hybrid.RTMPCGuestVideoOption;
import org.anyrtc.rtmpc_hybrid.RTMPCHybrid;
import org.anyrtc.rtmpc_hybrid.RTMPCVideoGuestEvent;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RendererCommon;

import java.util.HashMap;
import java.util.Map;

/**
 * The live room's stream and mic link, over the backend the room uses: anyRTC (the guest kit
 * plays the host's stream and asks for the line) or the QingLiu room SDK (through
 * QlddLiveClient, whose events come back as maps, handled after the SDK call that raised them
 * returns, as the plug-in's event channel delivers them). Answers go to the room's LiveRoomListener.
 */
public class LinkMikeManager implements EventChannel.EventSink {

    /**
     * One instance serves whichever room is open, and init overwrites all room state, so only one
     * room can be driven at a time.
     */
    private static LinkMikeManager instance;
    /** The room SDK's group and network selection, as its log upload names them. */
    private static final String ROOM_GROUP = "080P31001";
    private static final int ROOM_ND_SELECT = 48;
    /**
     * A static guard that limits the SDK setup to one run per process, across all rooms.
     */
    private static boolean roomSdkStarted;

    private Context context;
    /**
     * These defaults apply until init runs, and init also puts them in place of null arguments.
     */
    private LiveServiceType serviceType = LiveServiceType.ANY_RTC;
    private LiveMediaType mediaType = LiveMediaType.AUDIO;
    private ViewGroup videoContainer;
    private String liveAddress;
    private LiveRoomListener listener;
    private String roomId;
    private int gear;
    /**
     * Non-null only between startPullAndPlay on the anyRTC path and releaseClient; applyLinkMike
     * and hangupLine check it.
     */
    private RTMPCGuestKit guestKit;
    private LiveVideoView liveVideoView;
    /**
     * Tracks whether a network test is running, so stopNSTest calls the SDK's stop at most once
     * per start.
     */
    private boolean nsTesting;
    /**
     * Posts room SDK events onto the main thread, where views and the listener are touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized LinkMikeManager getInstance() {
        if (instance == null) {
            instance = new LinkMikeManager();
        }
        return instance;
    }

    public void init(Context context, LiveServiceType serviceType, LiveMediaType mediaType, ViewGroup videoContainer,
                     String liveAddress, LiveRoomListener listener, String roomId, int gear) {
        this.context = context;
        this.serviceType = serviceType == null ? LiveServiceType.ANY_RTC : serviceType;
        this.mediaType = mediaType == null ? LiveMediaType.AUDIO : mediaType;
        this.videoContainer = videoContainer;
        this.liveAddress = liveAddress;
        this.listener = listener;
        this.roomId = roomId;
        this.gear = gear;
        // Only the room SDK needs setup at init; the anyRTC kit is built later, in
        // startPullAndPlay.
        if (this.serviceType == LiveServiceType.QINGLIUDINGDIAN) {
            startRoomSdk(context);
            QlddLiveClient.getInstance().init(context);
            QlddLiveClient.getInstance().setLiveEventChannel(this);
        }
    }

    /** The room SDK is initialised once, before any room, with the room server of ApiConfig. */
    private static synchronized void startRoomSdk(Context context) {
        if (roomSdkStarted) {
            return;
        }
        // roomServer must be host:port, split at the last colon: "name:9000" gives host "name" and
        // port 9000. A value with no colon, or with a non-numeric port, throws here.
        int colon = ApiConfig.roomServer.lastIndexOf(':');
        String host = ApiConfig.roomServer.substring(0, colon);
        int port = Integer.parseInt(ApiConfig.roomServer.substring(colon + 1));
        QlddLiveClient.getInstance().initSDK(context, ROOM_GROUP, ROOM_ND_SELECT, port, 0, host, 5000, "", 1, true, 0);
        // Set only after initSDK returns, so if that call throws, the next init tries the setup
        // again.
        roomSdkStarted = true;
    }

    /** A viewer starts pulling and playing the host's stream. */
    public void startPullAndPlay() {
        if (serviceType == LiveServiceType.QINGLIUDINGDIAN) {
            // On this path the room SDK joins, plays and reports through events, so nothing else
            // is set up here.
            QlddLiveClient.getInstance().viewerEnterRoom(PrefsUtil.getUserId(), roomId, PrefsUtil.userId, liveAddress, gear);
            return;
        }
        RTMPCGuestVideoOption option = new RTMPCGuestVideoOption();
        option.setmBAudio(mediaType == LiveMediaType.AUDIO);
        guestKit = new RTMPCGuestKit(guestEvent, option);
        // render stays 0 unless a video room has a RelativeLayout container; in that case it
        // becomes the pointer of a local render opened in that container.
        long render = 0;
        if (mediaType == LiveMediaType.VEDIO && videoContainer instanceof RelativeLayout) {
            liveVideoView = new LiveVideoView(context, (RelativeLayout) videoContainer, RTMPCHybrid.Inst().egl(), false,
                    LiveVideoView.VideoLayoutMode.RTMPC_V_1X3);
            render = liveVideoView.OnRtcOpenLocalRender(RendererCommon.ScalingType.SCALE_ASPECT_FIT).GetRenderPointer();
        } else {
            // With no video view, audio model is turned on in the shared hybrid engine before
            // playback starts.
            RTMPCHybrid.Inst().setAudioModel(true, true);
        }
        guestKit.startRtmpPlay(liveAddress, render);
        guestKit.joinRTCLine(roomId, PrefsUtil.getUserId(), userData());
    }

    /** Asks the host for the mic; the answer comes as onApplyLinkMikeResult. */
    public void applyLinkMike() {
        if (serviceType == LiveServiceType.QINGLIUDINGDIAN) {
            Map<String, String> params = new HashMap<>();
            params.put("userId", PrefsUtil.getUserId());
            params.put("userName", PrefsUtil.getUserName());
            params.put("userIcon", userIcon());
            // The answer comes later as an agree or refuse event in handleEvent, which maps it to
            // status 0 or 601.
            QlddLiveClient.getInstance().applyLinkMike(roomId, liveAddress, liveAddress, params);
        } else if (guestKit == null || !guestKit.applyRTCLine(userData())) {
            notifyApplyResult(-2);
        }
    }

    /** Leaves the mic and goes back to watching. */
    public void hangupLine() {
        if (serviceType == LiveServiceType.QINGLIUDINGDIAN) {
            // Back to playing the host (the publisher) from the room's address.
            QlddLiveClient.getInstance().userLeaveMike(roomId, PrefsUtil.userId, liveAddress);
        } else if (guestKit != null) {
            guestKit.hangupRTCLine();
        }
    }

    public void onPause() {
        if (serviceType == LiveServiceType.QINGLIUDINGDIAN) {
            QlddLiveClient.getInstance().onPause();
        }
    }

    public void onResume() {
        if (serviceType == LiveServiceType.QINGLIUDINGDIAN) {
            QlddLiveClient.getInstance().onResume();
        }
    }

    /** Ends playing and the line; the room screen calls it when it closes. */
    public void releaseClient() {
        // Stops play before clearing the kit, then drops the kit so a later startPullAndPlay
        // builds a new one.
        if (guestKit != null) {
            guestKit.stopRtmpPlay();
            guestKit.clear();
            guestKit = null;
        }
        if (liveVideoView != null) {
            liveVideoView.OnRtcRemoveLocalRender();
            liveVideoView = null;
        }
        if (serviceType == LiveServiceType.QINGLIUDINGDIAN) {
            // The SDK keeps the host's window for the next room; it leaves this room's screen.
            FrameLayout liveView = QlddLiveClient.getInstance().getLiveView();
            // Removes the SDK's view only if it sits in this room's container; if it is attached
            // anywhere else it is left alone.
            if (liveView != null && liveView.getParent() == videoContainer) {
                videoContainer.removeView(liveView);
            }
            QlddLiveClient.getInstance().leaveRoom();
        }
        // With the listener cleared, handleEvent, notifyApplyResult and guestEvent ignore any
        // events that still arrive after the room closed.
        listener = null;
    }

    /** Starts the SDK's network test; read it with getNSTestScore before stopNSTest. */
    public void startNSTest() {
        nsTesting = true;
        QlddLiveClient.getInstance().startNSTest();
    }

    public void stopNSTest() {
        if (nsTesting) {
            nsTesting = false;
            QlddLiveClient.getInstance().stopNSTest();
        }
    }

    public double getNSTestScore() {
        return QlddLiveClient.getInstance().getNSTestScore();
    }

    /** Events of QlddLiveClient: {"method": name, "extra": {...}}. */
    @Override
    public void success(final Object event) {
        // Handling is posted to the main thread instead of run inline, so views are added and the
        // listener is called on the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleEvent(event);
            }
        });
    }

    private void handleEvent(Object event) {
        // Non-map events, and any event after releaseClient, are dropped.
        if (!(event instanceof Map) || listener == null) {
            return;
        }
        Map<?, ?> map = (Map<?, ?>) event;
        // String.valueOf turns a missing method into "null", which falls through to the default
        // case.
        String method = String.valueOf(map.get("method"));
        Object extra = map.get("extra");
        LogUtil.d("LinkMikeManager", "event " + method);
        switch (method) {
            case "send_agree_link_mike":
                notifyApplyResult(0);
                break;
            case "send_refuse_link_mike":
                // A refusal reaches the listener as status 601, through the same callback that
                // carries 0 for agreement.
                notifyApplyResult(601);
                break;
            case "send_hangup_link_mike":
                listener.onHangupLine();
                break;
            case "onUserLinkMike":
                // Shows the SDK's view in the room container once, on the first link event while
                // the view has no parent; a view already attached elsewhere stays where it is.
                FrameLayout liveView = QlddLiveClient.getInstance().getLiveView();
                if (liveView != null && liveView.getParent() == null && videoContainer != null) {
                    videoContainer.addView(liveView);
                    videoContainer.setVisibility(View.VISIBLE);
                }
                break;
            case "onError":
                // Only an error whose extra has leaveRoom equal to 1, as a string or a number,
                // asks the room to close; other errors end with the debug log above.
                if (extra instanceof Map && "1".equals(String.valueOf(((Map<?, ?>) extra).get("leaveRoom")))) {
                    listener.willCloseRoomActivity();
                }
                break;
            default:
                break;
        }
    }

    private void notifyApplyResult(int status) {
        if (listener != null) {
            listener.onApplyLinkMikeResult(status);
        }
    }

    private String userIcon() {
        String iconId = PrefsUtil.var("iconId");
        // Without an iconId preference, the anonymous icon is used.
        return UrlBuilder.getQiniuUserIcon_L(TextUtils.isEmpty(iconId) ? "anonymous" : iconId);
    }

    /**
     * Sends the same three user fields that the room SDK path sends as a map, here as a JSON
     * string for the anyRTC line calls.
     */
    private String userData() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", PrefsUtil.getUserId());
            data.put("userName", PrefsUtil.getUserName());
            data.put("userIcon", userIcon());
        } catch (JSONException e) {
            LogUtil.e("LinkMikeManager", e);
        }
        return data.toString();
    }

    /**
     * Only apply results and hang-ups are forwarded; the other player and line callbacks are left
     * empty.
     */
    private final RTMPCVideoGuestEvent guestEvent = new RTMPCVideoGuestEvent() {
        @Override
        public void onRtmpPlayerOk() {
        }

        @Override
        public void onRtmpPlayerStart() {
        }

        @Override
        public void onRtmpPlayerStatus(int cacheTime, int curBitrate) {
        }

        @Override
        public void onRtmpPlayerLoading(int loadDelay) {
        }

        @Override
        public void onRtmpPlayerClosed(int nCode) {
        }

        @Override
        public void onRTCJoinLineResult(int nCode) {
        }

        @Override
        public void onRTCApplyLineResult(int nRsp) {
            // The kit's raw response code goes to the listener unchanged.
            notifyApplyResult(nRsp);
        }

        @Override
        public void onRTCHangupLine() {
            if (listener != null) {
                listener.onHangupLine();
            }
        }

        @Override
        public void onRTCLineLeave(int nCode) {
            // Our own hang-up, or the host ended the line (non-zero): the room closes its link.
            if (nCode != 0 && listener != null) {
                listener.onHangupLine();
            }
        }

        @Override
        public void onRTCOpenVideoRender(String userId, String strUserData, String nObj, String rtcLinkId) {
        }

        @Override
        public void onRTCCloseVideoRender(String userId, String strUserData, String rtcLinkId) {
        }

        @Override
        public void onRTCOpenAudioLine(String userId, String strUserData, String rtcLinkId) {
        }

        @Override
        public void onRTCCloseAudioLine(String userId, String rtcLinkId) {
        }

        @Override
        public void onRTCAudioActive(String userId, String rtcLinkId, int nVolume) {
        }

        @Override
        public void onRTCAVStatus(String userId, boolean audio, boolean video) {
        }

        @Override
        public void onRTCUserMessage(int nContentType, String userId, String strUserData, String rtcLinkId, String strMsg) {
        }

        @Override
        public void onRTCMemberNotify(String strUserData, String rtcLinkId, int nSize) {
        }

        @Override
        public void onRTCUserShareOpen(int nType, String strWBInfo, String userId, String strUserData) {
        }

        @Override
        public void onRTCUserShareClose() {
        }
    };
}

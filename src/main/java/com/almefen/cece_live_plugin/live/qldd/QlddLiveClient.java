/*
 * Implements the live interface on the PIiRoom SDK as a single lazily created instance holding at
 * most one peer at a time. Callers initialise the SDK, store a context with init, then enter a
 * room as viewer or host; entering builds a fresh peer through configurePeer and joins. Link-mike
 * requests, answers and hang-ups travel as JSON app messages built by getMessageString and parsed
 * in onReceiveAppMessage, which switches the peer between viewer and participator roles using the
 * room, URLs and creator id saved earlier. SDK callbacks become maps from getSuccessEventMap
 * pushed to the Flutter sink. Log-upload and network-test helpers sit alongside.
 */
package com.almefen.cece_live_plugin.live.qldd;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.support.v4.app.ActivityCompat;

import com.almefen.cece_live_plugin.R;
import com.almefen.cece_live_plugin.live.ILive;
import com.ixnefen.pi_iroom.PIiRoom;
import com.ixnefen.pi_iroom.PIiRoomPeer;
import com.ixnefen.pi_iroom.PIiRoomShared;
import com.ixnefen.pi_iroom.SimplePeerCallback;
import com.ixnefen.pi_iroom.data.PIiRoomConfig;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.UserWindowUpdateListener;
import com.ixnefen.psloglib.PSLogManager;
import com.ixnefen.transcoder.CaptureParam;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.StreamingParam;

import io.flutter.plugin.common.EventChannel;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QlddLiveClient extends SimplePeerCallback implements UserWindowUpdateListener, ILive {

    /**
     * Current room peer, null until a room is entered and again after leaveRoom; calls on it
     * outside configurePeer are wrapped in null checks.
     */
    private PIiRoomPeer mPeer;
    /**
     * Host video container made by newView; held softly, so it may be reclaimed, after which
     * newView builds a new one.
     */
    private SoftReference<FrameLayout> frameLayoutSoftReference;
    /**
     * Set by init and dereferenced by configurePeer, getView and newView, so init must run before
     * any room is entered.
     */
    private SoftReference<Context> contextSoftReference;
    private EventChannel.EventSink liveEvents;
    /**
     * Local user's id; incoming app messages from this id are skipped.
     */
    private String uid;
    /**
     * Host id: target of link-mike requests and the stream a viewer returns to after a hang-up.
     */
    private String creatorUid;
    private String cdnPlayUrl;
    /**
     * turnpUrl and roomId are assigned only in applyLinkMike and read when an agree or hang-up
     * message arrives later.
     */
    private String turnpUrl;
    private String roomId;

    /**
     * Created on each log upload and read by its own callback to delete logs after a successful
     * upload.
     */
    PSLogManager psLogManager = null;

    /**
     * Private so getInstance is the only way to obtain the client.
     */
    private QlddLiveClient() {
    }

    public static QlddLiveClient getInstance() {
        return QlddLiveClientHolder.INSTANCE;
    }

    /**
     * The JVM initialises INSTANCE once, when this holder class is first loaded by getInstance.
     */
    private static class QlddLiveClientHolder {
        private static QlddLiveClient INSTANCE = new QlddLiveClient();
    }

    /**
     * Enables console logging, then hands every argument unchanged to PIiRoom.initialize and
     * returns its result code.
     */
    @Override
    public int initSDK(Context context, String alliId, int type, int logStyle, int recommendServerId, String httpServerUrl, int dns_query_interval_ms, String alliHttpServerDomains, int domainNameSwitch, boolean enablePunch, int recommendSocPtlType) {
        PSLog.setLogToConsole(true);
        return PIiRoom.initialize(context, alliId, type,
                logStyle, recommendServerId, httpServerUrl,
                dns_query_interval_ms, alliHttpServerDomains,
                domainNameSwitch, enablePunch,
                recommendSocPtlType);
    }

    @Override
    public void init(Context context) {
        contextSoftReference = new SoftReference<>(context);
    }

    /**
     * Joins in external-CDN play mode, pulling the creator's stream from cdnPlayUrl; creatorUid
     * and cdnPlayUrl are kept for applyLinkMike and hang-up handling.
     */
    @Override
    public void viewerEnterRoom(String uid, String roomId, String creatorUid, String cdnPlayUrl, int mode) {
        this.creatorUid = creatorUid;
        this.uid = uid;
        this.cdnPlayUrl = cdnPlayUrl;
        // The false marks the peer as non-host; canMic is passed true as for hosts.
        configurePeer(uid, false, true, mode);
        if (mPeer != null) {
            mPeer.joinAsViewer(roomId, PIiRoomShared.PLAY_STREAM_MODE_EXTERNAL_CDN, creatorUid, cdnPlayUrl);
        }
    }

    /**
     * The host's own id doubles as uid, so messages it sends itself are ignored when echoed back.
     */
    @Override
    public void HosterEnterRoom(String creatorUid, String roomId, String turnpUrl, String cdnPlayUrl, int mode) {
        this.creatorUid = creatorUid;
        uid = creatorUid;
        configurePeer(creatorUid, true, true, mode);
        if (mPeer != null) {
            mPeer.joinAsParticipator(roomId, turnpUrl, cdnPlayUrl);
        }
    }

    /**
     * Reuses the peer from viewerEnterRoom, opens signalling and sends the request to creatorUid;
     * the saved room and URLs let a later agree message promote this viewer. userParams must not
     * be null.
     */
    @Override
    public void applyLinkMike(String roomId, String turnpUrl, String cdnPlayUrl, Map<String, String> userParams) {
        this.roomId = roomId;
        this.turnpUrl = turnpUrl;
        this.cdnPlayUrl = cdnPlayUrl;
        if (mPeer != null) {
            mPeer.viewerConnectSig();
            String data = getMessageString("send_apply_link_mike", userParams.get("userId"), userParams.get("userName"), userParams.get("userIcon"), "");
            mPeer.sendAppMessage(creatorUid, "", data, roomId);
        }
    }

    /**
     * Returns a participator to CDN viewing with the caller's publisher id and token; no message
     * is sent to others.
     */
    @Override
    public void userLeaveMike(String roomId, String publiserId, String token) {
        if (mPeer != null) {
            mPeer.changeToViewer(roomId, PIiRoomShared.PLAY_STREAM_MODE_EXTERNAL_CDN, publiserId, token);
        }
    }

    /**
     * Shuts the peer down, stops the foreground service started in configurePeer and drops the
     * peer, so later peer calls do nothing until a room is entered again.
     */
    @Override
    public void leaveRoom() {
        if (mPeer != null) {
            mPeer.forceShutdown();
        }
        if (mPeer != null) {
            mPeer.stopForegroundService();
            mPeer = null;
        }
    }

    @Override
    public void setLiveEventChannel(EventChannel.EventSink events) {
        liveEvents = events;
    }

    /**
     * The receiver handles a hang-up by switching back to the creator's CDN stream.
     */
    @Override
    public void hosterLeaveMike(String senderUid, String receiverUid) {
        String data = getMessageString("send_hangup_link_mike", "", "", "", "");
        if (mPeer != null) {
            mPeer.sendAppMessage(senderUid, "", data, receiverUid);
        }
    }

    /**
     * The receiver handles this by calling changeToParticipator and reporting the agree event.
     */
    @Override
    public void hosterAcceptLinkMike(String senderUid, String receiverUid) {
        String data = getMessageString("send_agree_link_mike", "", "", "", "");
        if (mPeer != null) {
            mPeer.sendAppMessage(senderUid, "", data, receiverUid);
        }
    }

    /**
     * The receiver handles a refusal by closing its signalling connection.
     */
    @Override
    public void hosterRefuseLinkMike(String senderUid, String receiverUid) {
        String data = getMessageString("send_refuse_link_mike", "", "", "", "");
        if (mPeer != null) {
            mPeer.sendAppMessage(senderUid, "", data, receiverUid);
        }
    }

    /**
     * Lifecycle calls are forwarded only while a peer exists.
     */
    @Override
    public void onResume() {
        if (mPeer != null) {
            mPeer.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mPeer != null) {
            mPeer.onPause();
        }
    }

    /**
     * Builds a new peer each call and overwrites mPeer, configured for SDK signalling, no video
     * push, playback kept on pause, app-drawn layout, default capture and one default video and
     * audio encoding; it then starts the foreground service and applies mode as the 4G usage
     * limit.
     */
    private void configurePeer(String uid, boolean isHost, boolean canMic, int mode) {
        mPeer = new PIiRoomPeer(contextSoftReference.get(), uid,
                null, isHost, this);
        PIiRoomConfig config = PIiRoomConfig.builder()
                .sigMode(PIiRoomShared.SDK_SIG)
                .pushVideo(false)
                .stopPlayOnPause(false)
                .build();
        PIiRoom.LayoutConfig layoutConfig = PIiRoom.LayoutConfig.builder()
                .layoutType(PIiRoomShared.LAYOUT_TYPE_APP).build();
        CaptureParam captureParam = CaptureParam.builder().build();
        StreamingParam streamingParam = StreamingParam.builder()
                .videoEncParams(Collections.singletonList(StreamingParam.VideoEncParam.builder()
                        .build()))
                .audioEncParams(Collections.singletonList(StreamingParam.AudioEncParam.builder()
                        .build()))
                .build();
        // canMic chooses between the flag values 1 << 3 (8) and 1; both enter paths pass true, so
        // 8 is what is sent.
        mPeer.configure(config, layoutConfig, canMic ? 1 << 3 : 1, captureParam, streamingParam);
        mPeer.startForegroundService("测测星座",
                R.drawable.ic_launcher);
        if (mPeer != null) {
            mPeer.update4GUsageLimit(mode);
        }
    }

    /**
     * Sets leaveRoom for the transcoder-fatal, invalid-layout, multiple-peer, heartbeat-timeout,
     * push-timeout and background-timeout codes; every other code reports 0. It only reports the
     * error and does not call leaveRoom itself.
     */
    @Override
    public void onError(int error, String extra) {
        boolean leaveRoom = false;
        switch (error) {
            case PIiRoomShared.ERR_TRANSCODER_FATAL:
            case PIiRoomShared.ERR_INVALID_LAYOUT_CONFIG:
            case PIiRoomShared.ERR_MULTIPLE_PEER:
                leaveRoom = true;
                break;
            case PIiRoomShared.ERR_HB_TIMEOUT:
            case PIiRoomShared.ERR_PUSH_TIMEOUT:
            case PIiRoomShared.ERR_BACKGROUND_TIMEOUT:
                leaveRoom = true;
                break;
        }

        // With no sink set, the error is not reported.
        if (liveEvents != null) {
            Map map = new HashMap();
            map.put("data", extra);
            map.put("msg", "");
            map.put("leaveRoom", leaveRoom ? 1 : 0);
            Map event = getSuccessEventMap("onError", map);
            liveEvents.success(event);
        }
    }

    /**
     * Reports onLeaveRoomSuccess with empty data and msg once the SDK says the room was left.
     */
    @Override
    public void onLeftAlliRoom() {
        if (liveEvents != null) {
            Map map = new HashMap();
            map.put("data", "");
            map.put("msg", "");
            Map event = getSuccessEventMap("onLeaveRoomSuccess", map);
            liveEvents.success(event);
        }
    }

    /**
     * Called by the SDK per user window: it announces onUserLinkMike with the uid, then returns
     * the shared host container for the creator or a new full-size layout for anyone else.
     * liveEvents is read without a check here, so setLiveEventChannel must come first.
     */
    @Override
    public Object createWindowContainer(String rid, String uid, String veName) {
        Map map = new HashMap();
        map.put("uid", uid);
        Map event = getSuccessEventMap("onUserLinkMike", map);
        liveEvents.success(event);
        // Example: with creatorUid "h1", uid "h1" gets the same container getLiveView exposes,
        // while uid "v2" gets a fresh layout that is not stored.
        if (TextUtils.equals(uid, creatorUid)) {
            newView();
            return frameLayoutSoftReference.get();
        }
        return getView();
    }


    /**
     * Window updates need no handling; these empty bodies satisfy UserWindowUpdateListener.
     */
    @Override
    public void onWindowAdded(UserWindow userWindow) {

    }

    @Override
    public void onWindowMoved(UserWindow before, UserWindow after) {

    }

    @Override
    public void onWindowRemoved(UserWindow userWindow) {

    }

    @Override
    public void onWindowClick(View view, String uid) {

    }

    @Override
    public void onWindowLongPress(View view, String uid) {

    }

    /**
     * Reports onUserLeaveMike for the leaving uid; the sink must already be set.
     */
    @Override
    public void onPeerLeft2(String roomId, String uid) {
        // The event maps roomId to the "roomId" key.
        super.onPeerLeft2(roomId, uid);
        Map map = new HashMap();
        map.put("roomId", roomId);
        map.put("uid", uid);
        Map event = getSuccessEventMap("onUserLeaveMike", map);
        liveEvents.success(event);
    }

    /**
     * Reacts to link-mike messages by dataType after skipping those from the local uid; unknown
     * types are ignored, and malformed JSON only prints a stack trace.
     */
    @Override
    public void onReceiveAppMessage(String rid, String fromUid, String fromVeName, String customData) {
        super.onReceiveAppMessage(rid, fromUid, fromVeName, customData);
        if (TextUtils.equals(fromUid, this.uid)) {
            return;
        }
        if (customData != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(customData);
                // optString turns absent keys into empty strings, so the event always carries all
                // five keys.
                Map map = new HashMap();
                map.put("dataType", jsonObject.optString("dataType"));
                map.put("userName", jsonObject.optString("userName"));
                map.put("userId", jsonObject.optString("userId"));
                map.put("userIcon", jsonObject.optString("userIcon"));
                map.put("linkUserId", jsonObject.optString("linkUserId"));
                String dataType = jsonObject.optString("dataType");
                // An apply only notifies Flutter; the host replies through hosterAcceptLinkMike or
                // hosterRefuseLinkMike.
                if (TextUtils.equals("send_apply_link_mike", dataType)) {
                    Map event = getSuccessEventMap(jsonObject.optString("dataType"), map);
                    liveEvents.success(event);
                } else if (TextUtils.equals("send_agree_link_mike", dataType)) {
                    if (mPeer != null) {
                        // An agree message names the viewer it lets on in linkUserId, or (as
                        // hosterAcceptLinkMike builds it) is sent to that viewer alone with it empty.
                        String linkUserId = jsonObject.optString("linkUserId");
                        if (TextUtils.isEmpty(linkUserId) || TextUtils.equals(uid, linkUserId)) {
                            // Promotion uses the room and URLs saved by applyLinkMike; the agree
                            // event is reported only when this branch runs.
                            mPeer.changeToParticipator(roomId, turnpUrl, cdnPlayUrl);
                            Map event = getSuccessEventMap(jsonObject.optString("dataType"), map);
                            liveEvents.success(event);
                        }
                    }
                } else if (TextUtils.equals("send_refuse_link_mike", dataType)) {
                    if (mPeer != null) {
                        // Closes the signalling connection that applyLinkMike opened.
                        mPeer.viewerDisconnectSig();
                    }
                    Map event = getSuccessEventMap(jsonObject.optString("dataType"), map);
                    liveEvents.success(event);
                } else if (TextUtils.equals("send_hangup_link_mike", dataType)) {
                    if (mPeer != null) {
                        // Goes back to the creator's CDN stream using the stored creatorUid and
                        // cdnPlayUrl.
                        mPeer.changeToViewer(roomId, PIiRoomShared.PLAY_STREAM_MODE_EXTERNAL_CDN, creatorUid, cdnPlayUrl);
                    }
                    Map event = getSuccessEventMap(jsonObject.optString("dataType"), map);
                    liveEvents.success(event);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Makes a new full-screen container on each call; it is returned but not kept.
     */
    private FrameLayout getView() {
        FrameLayout frameLayout = new FrameLayout(contextSoftReference.get());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    /**
     * Null before newView has run or once the softly held view is reclaimed.
     */
    public FrameLayout getLiveView() {
        return frameLayoutSoftReference == null ? null : frameLayoutSoftReference.get();
    }

    /**
     * Every event sent to Flutter takes this shape: code 1, the method name and a payload under
     * extra; errors also use code 1 with method onError.
     */
    private Map getSuccessEventMap(String methodName, Map map) {
        Map eventMap = new HashMap();
        eventMap.put("code", 1);
        eventMap.put("method", methodName);
        eventMap.put("extra", map);
        return eventMap;
    }

    /**
     * Keys match those onReceiveAppMessage reads back; for example, hosterRefuseLinkMike yields
     * dataType send_refuse_link_mike with the other four keys set to empty strings.
     */
    private String getMessageString(String dataType, String userId, String userName, String userIcon, String linkUserId) {
        Map map = new HashMap();
        map.put("dataType", dataType);
        map.put("userName", userName);
        map.put("userId", userId);
        map.put("userIcon", userIcon);
        map.put("linkUserId", linkUserId);
        return new JSONObject(map).toString();
    }

    /**
     * Returns early while the existing container survives, so repeated calls keep one view.
     */
    public void newView() {
        if (frameLayoutSoftReference != null && frameLayoutSoftReference.get() != null) {
            return;
        }
        FrameLayout frameLayout = new FrameLayout(contextSoftReference.get());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayoutSoftReference = new SoftReference<>(frameLayout);
    }

    /**
     * Uploads the SDK log folder under the app's external data directory, but only if that folder
     * exists, as a zip named package-version-deviceId-remarkId; without READ_PHONE_STATE the
     * device id is empty, leaving two adjacent hyphens in the name.
     */
    public void uploadQingLiuZipLog(Context context, String remarkId) {
        String coopid = "080P31001";
        String phoneImei;
        String logFloder;
        String zipName;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Log.i("webSocket", "已经获取到了手机状态权限");
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
            phoneImei = telephonyManager.getDeviceId();
        } else {
            phoneImei = "";
        }
        Log.i("webSocket", "phoneImei = " + phoneImei);
        String sdCar = Environment.getExternalStorageDirectory().getAbsolutePath();
        logFloder = sdCar + "/Android/data/" + getPackageName(context) + "/files/powerinfo/";
        Log.i("webSocket", "logFloder = " + logFloder);

        File logFile = new File(logFloder);
        if (logFile.exists()){
            Log.i("webSocket", "目录存在呀");
            // The field is assigned before uploadLogs runs, since onUploadResult reads it to
            // delete logs.
            psLogManager = new PSLogManager(logFloder, new PSLogManager.LogManagerCallback() {
                @Override
                public void onCleanResult(int i) {
                    Log.i("webSocket", "onCleanResult i = " + i);
                }

                @Override
                public void onUploadResult(int i) {
                    Log.i("webSocket", "onUploadResult i = " + i);
                    // A result of 0 triggers deletion of the uploaded logs; other results are only
                    // logged.
                    if (i == 0) {
                        psLogManager.deleteLogs(coopid);
                    }
                }
            });
            String device = Build.MODEL + "-" + "Android" + Build.VERSION.RELEASE;

            zipName = getPackageName(context) + '-' + getVersionName(context) + '-' + phoneImei + '-' + remarkId;
            int ndSelect = 48;
            int port = 84;

            Log.i("webSocket", "\ncoopid = " + coopid + "\ndevice = " + device + "\nzipName = " + zipName
                    + "\nndSelect = " + ndSelect + "\nport = " + port);

            psLogManager.uploadLogs(coopid, device, zipName, ndSelect, port);
        }
    }

    /**
     * Returns the installed versionName, or an empty string if the lookup throws.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            String pkName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Falls back to "notfound" when the context or package manager is null or the lookup throws,
     * and the log path and zip name then contain that text.
     */
    public static String getPackageName(Context context) {
        String pkName = "notfound";
        try {
            if (context != null) {
                if (context.getPackageManager() != null){
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    pkName = info.packageName;
                }
            }
        } catch (Exception e) {

        }
        return pkName;
    }

    /**
     * The network-test calls are static on PIiRoomPeer, so they need no peer or room.
     */
    public void startNSTest(){
        PIiRoomPeer.startNSTest();
    }

    public double getNSTestScore(){
        double score = PIiRoomPeer.getNSTestScore();
        Log.i("webSocket", "清流网络打分为 score = " + score);
        return score;
    }

    public void stopNSTest(){
        PIiRoomPeer.stopNSTest();
    }
}

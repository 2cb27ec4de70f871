/*
 * Defines the operations a live-streaming backend offers to the Flutter plugin. These cover SDK
 * setup, storing a context, entering a room as viewer or host, the link-mike request, accept,
 * refuse and leave exchange, leaving the room, lifecycle forwarding, and the event sink that
 * carries callbacks back to Flutter.
 */
package com.almefen.cece_live_plugin.live;

import android.content.Context;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

public interface ILive {

    int initSDK(Context context, String alliId, int type, int logStyle, int recommendServerId,
                String httpServerUrl, int dns_query_interval_ms, String alliHttpServerDomains, int domainNameSwitch,
                boolean enablePunch, int recommendSocPtlType);

    void init(Context context);

    void viewerEnterRoom(String uid, String roomId, String creatorUid, String cdnPlayUrl, int mode);

    void HosterEnterRoom(String creatorUid, String roomId, String turnpUrl, String cdnPlayUrl, int mode);

    void applyLinkMike(String roomId, String turnpUrl, String cdnPlayUrl,
                       Map<String,String> userParams);

    void userLeaveMike(String roomId, String publiserId, String token);

    void leaveRoom();

    /**
     * Backend events are delivered to Flutter through this sink after the call returns.
     */
    void setLiveEventChannel(EventChannel.EventSink events);

    void hosterLeaveMike(String senderUid, String receiverUid);

    void hosterAcceptLinkMike(String senderUid, String receiverUid);

    void hosterRefuseLinkMike(String senderUid, String receiverUid);

    void onResume();

    void onPause();

}

// Stand-in for anyRTC's RTMPC hybrid SDK (org.anyrtc, not served by any registry): the guest kit's callbacks.
package org.anyrtc.rtmpc_hybrid;

public interface RTMPCVideoGuestEvent {
    void onRtmpPlayerOk();
    void onRtmpPlayerStart();
    void onRtmpPlayerStatus(int cacheTime, int curBitrate);
    void onRtmpPlayerLoading(int loadDelay);
    void onRtmpPlayerClosed(int nCode);
    void onRTCJoinLineResult(int nCode);
    void onRTCApplyLineResult(int nRsp);
    void onRTCHangupLine();
    void onRTCLineLeave(int nCode);
    void onRTCOpenVideoRender(String userId, String strUserData, String nObj, String rtcLinkId);
    void onRTCCloseVideoRender(String userId, String strUserData, String rtcLinkId);
    void onRTCOpenAudioLine(String userId, String strUserData, String rtcLinkId);
    void onRTCCloseAudioLine(String userId, String rtcLinkId);
    void onRTCAudioActive(String userId, String rtcLinkId, int nVolume);
    void onRTCAVStatus(String userId, boolean audio, boolean video);
    void onRTCUserMessage(int nContentType, String userId, String strUserData, String rtcLinkId, String strMsg);
    void onRTCMemberNotify(String strUserData, String rtcLinkId, int nSize);
    void onRTCUserShareOpen(int nType, String strWBInfo, String userId, String strUserData);
    void onRTCUserShareClose();
}

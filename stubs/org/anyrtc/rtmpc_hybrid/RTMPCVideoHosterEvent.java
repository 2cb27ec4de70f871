// Stand-in for anyRTC's RTMPC hybrid SDK (org.anyrtc, not served by any registry): the host kit's callbacks.
package org.anyrtc.rtmpc_hybrid;

public interface RTMPCVideoHosterEvent {
    void onRtmpStreamOk();
    void onRtmpStreamReconnecting(int nCode);
    void onRtmpStreamStatus(int nDelayTime, int nNetBand);
    void onRtmpStreamFailed(int nCode);
    void onRtmpStreamClosed();
    void onRTCCreateLineResult(int nCode);
    void onRTCApplyToLine(String rtcLinkId, String userId, String strUserData);
    void onRTCCancelLine(int nCode, String userId);
    void onRTCLineClosed(int nCode);
    void onRTCOpenVideoRender(String userId, String strUserData, String nObj, String rtcLinkId);
    void onRTCCloseVideoRender(String userId, String strUserData, String rtcLinkId);
    void onRTCOpenAudioLine(String userId, String strUserData, String rtcLinkId);
    void onRTCCloseAudioLine(String userId, String rtcLinkId);
    void onRTCAudioActive(String userId, String rtcLinkId, int nVolume);
    void onRTCAVStatus(String userId, boolean audio, boolean video);
    void onRTCUserMessage(int nContentType, String userId, String strUserData, String rtcLinkId, String strMsg);
    void onRTCMemberNotify(String strUserData, String rtcLinkId, int nSize);
    void onRTCLanScreenFound(String userId, String strUserData, String rtcAudience);
    void onRTCLanScreenClosed(String userId);
}

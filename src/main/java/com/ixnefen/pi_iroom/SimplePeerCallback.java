/*
 * Gives a do-nothing implementation of every PIiRoomShared.PeerCallback method, so a subclass
 * overrides only what it needs and inherits empty bodies for the rest. Many events come in pairs
 * or triples: one form takes a long room id, and a suffixed form takes a String room id or extra
 * fields. Because every form is empty here, a subclass that overrides one form gets nothing when
 * another is invoked.
 */
package com.ixnefen.pi_iroom;

import com.ixnefen.pi_iroom.api.AudioDeviceManager;
import com.ixnefen.pi_iroom.data.Cap;
import com.ixnefen.pi_iroom.data.MicState;
import com.ixnefen.pi_iroom.data.User;
import com.ixnefen.pi_iroom.data.UserAxMode;

import java.util.List;
import java.util.Map;

/**
 * PeerCallback with every method empty (createWindowContainer gives no container), for listeners
 * that override only the events they need.
 */
public class SimplePeerCallback implements PIiRoomShared.PeerCallback {
    @Override
    public void onRsSuccess(String veName) {
    }

    /**
     * The error arrives as a numeric what plus a String extra; this default neither logs nor
     * rethrows it.
     */
    @Override
    public void onError(int what, String extra) {
    }

    /**
     * Long-id form of this event; onReceivePeerAudioSuccess2 carries the same arguments with a
     * String room id.
     */
    @Override
    public void onReceivePeerAudioSuccess(long roomId, String uid) {
    }

    @Override
    public void onReceivePeerAudioSuccess2(String roomId, String uid) {
    }

    /**
     * Video counterpart of the audio pair above, again with a long and a String room id form.
     */
    @Override
    public void onReceivePeerVideoSuccess(long roomId, String uid) {
    }

    @Override
    public void onReceivePeerVideoSuccess2(String roomId, String uid) {
    }

    /**
     * Keyed by user, each value is a further map from user to a list of Cap.
     */
    @Override
    public void onUserCapResult(Map<User, Map<User, List<Cap>>> userCapMap) {
    }

    @Override
    public void onReceivePeerBufferEvent(String roomId, String uid, String veName, int media, int event) {
    }

    @Override
    public void onPushStreamingSuccess(String roomId, String uid) {
    }

    @Override
    public void onKickout(String roomId) {
    }

    @Override
    public void onReceiveEventFromPusher(String roomId, String uid, String eventListJson) {
    }

    @Override
    public void onReceiveEventFromPlayer(String eventListJson) {
    }

    @Override
    public void onNetStatusResult(String roomId, String uid, String netStatusJson) {
    }

    /**
     * A single int status with no mapping in this class.
     */
    @Override
    public void onPushStatusChange(int status) {
    }

    @Override
    public void onMicStateChange(boolean isPubMicOpen, int volumeInPercent, boolean isAllowSelfControl) {
    }

    @Override
    public void onOthersMicStateChange(List<MicState> micStateList) {
    }

    @Override
    public void onPeerLeft(long roomId, String uid) {
    }

    @Override
    public void onPeerLeft2(String roomId, String uid) {
    }

    @Override
    public void onPlayerVolumeChange(String roomId, String uid, String veName, int volumeInPercent) {
    }

    /**
     * Three message forms: this one with a long room id, onMessageOutput2 with a String id, and
     * onMessageOutput3 adding the sender's veName; each is empty here.
     */
    @Override
    public void onMessageOutput(long roomId, String fromUid, String message) {
    }

    @Override
    public void onMessageOutput2(String roomId, String fromUid, String message) {
    }

    @Override
    public void onMessageOutput3(String roomId, String fromUid, String fromVeName, String message) {
    }

    /**
     * Capture volume and streaming volume come as two separate ints.
     */
    @Override
    public void onAudioCaptureVolumeChange(int captureVolume, int streamingVolume) {
    }

    @Override
    public void onPushDelayTooLarge(int pushDelayInMs, int otherPushDelayInMs) {
    }

    @Override
    public void onOtherPusherDelay(String roomId, String veName, int delay) {
    }

    /**
     * App messages carry the room id rid together with the sender's uid and veName.
     */
    @Override
    public void onReceiveAppMessage(String rid, String fromUid, String fromVeName, String data) {
    }

    @Override
    public void onCameraStart() {
    }

    @Override
    public void onTranscoderCreated() {
    }

    @Override
    public void onTranscoderDestroyed() {
    }

    @Override
    public void onPsTimerFired(String roomId) {
    }

    @Override
    public void onAudioDeviceChanged(AudioDeviceManager.AudioDevice device) {
    }

    @Override
    public void onReceiveAppPrivateData(String data) {
    }

    @Override
    public void onIAEvent(long roomId, String uid, String contentJson) {
    }

    @Override
    public void onIAEvent2(String roomId, String uid, String contentJson) {
    }

    /**
     * Join, leave and destroy events each exist in a long and a String room id form, all empty
     * here.
     */
    @Override
    public void onJoinediRoom(long roomId) {
    }

    @Override
    public void onJoinediRoom2(String roomId) {
    }

    @Override
    public void onLeftiRoom(long roomId) {
    }

    @Override
    public void onLeftiRoom2(String roomId) {
    }

    @Override
    public void oniRoomDestroyed(long roomId) {
    }

    @Override
    public void oniRoomDestroyed2(String roomId) {
    }

    /**
     * Takes no room id, unlike the per-room leave events above.
     */
    @Override
    public void onLeftAlliRoom() {
    }

    @Override
    public void onChangeExternalState(String reason) {
    }

    @Override
    public void onChangeVeName(String rid, String uid, String oldVeName, String newVeName) {
    }

    @Override
    public void onChangeSelfExternalState(String reason) {
    }

    @Override
    public void onVeNameChanged(String rid, String uid, String oldVeName, String newVeName) {
    }

    @Override
    public void onMainVeLeft(String uid) {
    }

    @Override
    public void onPeerVeLeft(String rid, String uid, String veName) {
    }

    @Override
    public void onPeerVeJoined(String rid, String uid, String veName) {
    }

    /**
     * The own mode, the room's mode and the full per-user list each have separate callbacks.
     */
    @Override
    public void onSelfAxModeChanged(int mode) {
    }

    @Override
    public void onRoomAxModeChanged(int mode) {
    }

    @Override
    public void onRoomAxModeListChanged(List<UserAxMode> axModeList) {
    }

    @Override
    public void onPeerPushStatusChanged(String rid, String uid, String veName, boolean isAudioEnable, boolean isVideoEnable) {
    }

    @Override
    public void onNetworkChange(int type) {
    }

    @Override
    public void onAecStatusChanged(boolean hasEchoCancellation) {
    }

    /**
     * Returning null here means a caller relying on this default gets no window for rid, uid and
     * veName.
     */
    @Override
    public Object createWindowContainer(String rid, String uid, String veName) {
        return null;
    }

    /**
     * Mixer music events: start, progress with a timestamp in ms and a float percent, then finish
     * and error.
     */
    @Override
    public void onMixerMusicStart() {
    }

    @Override
    public void onMixerMusicProgressChanged(long timeStampMs, float progressPercent) {
    }

    @Override
    public void onMixerMusicFinished(int localMusic) {
    }

    @Override
    public void onMixerMusicError(int mixType, int errorCode) {
    }

    @Override
    public void onMetronomeStopped() {
    }
}

/*
 * Adapter that turns each internal peer event into a UI-thread task calling the same method of the
 * app's callback with the same arguments. Every void event goes through post, which drops the
 * event when no app callback is set and logs any runtime exception the app throws before
 * rethrowing it. createWindowContainer is the one call that returns a value, so it goes through
 * callOnUi instead and hands the app's result back to the calling thread.
 */
package com.ixnefen.pi_iroom.utils;

import com.ixnefen.pi_iroom.PIiRoomShared;
import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.pi_iroom.api.UiTaskRunner;
import com.ixnefen.pi_iroom.api.AudioDeviceManager;
import com.ixnefen.pi_iroom.data.Cap;
import com.ixnefen.pi_iroom.data.MicState;
import com.ixnefen.pi_iroom.data.User;
import com.ixnefen.pi_iroom.data.UserAxMode;

import java.util.List;
import java.util.Map;

/**
 * Hands every peer event to the app's PeerCallback on the UI thread, in the order the events
 * happened. createWindowContainer needs its answer, so it waits for the UI thread.
 */
public class PeerCallbackDispatcher implements PeerCallback {
    private static final String TAG = "PeerCallbackDispatcher";
    /**
     * Runs the tasks: runOnUi carries the void events, and callOnUi carries the one event that
     * needs a result.
     */
    private final UiTaskRunner uiTaskRunner;
    /**
     * The app's callback; it may be null, in which case every event is dropped and
     * createWindowContainer returns null.
     */
    private final PIiRoomShared.PeerCallback callback;
    /**
     * Receives the stack trace of any runtime exception thrown by an app callback.
     */
    private final Logger logger;

    public PeerCallbackDispatcher(UiTaskRunner uiTaskRunner, PIiRoomShared.PeerCallback callback, Logger logger) {
        this.uiTaskRunner = uiTaskRunner;
        this.callback = callback;
        this.logger = logger;
    }

    @Override
    public void onRsSuccess(String veName) {
        // The lambda captures the arguments when the event is posted, so for primitives and
        // strings the app sees the values of that moment.
        post(() -> callback.onRsSuccess(veName));
    }

    @Override
    public void onError(int what, String extra) {
        // Errors take the same path as other events: nothing is logged here, and the error reaches
        // the app only if a callback is set.
        post(() -> callback.onError(what, extra));
    }

    @Override
    public void onReceivePeerAudioSuccess(long roomId, String uid) {
        // The long and String room id variants are forwarded independently; neither is derived
        // from the other here, so a source that fires both gives the app two calls.
        post(() -> callback.onReceivePeerAudioSuccess(roomId, uid));
    }

    @Override
    public void onReceivePeerAudioSuccess2(String roomId, String uid) {
        post(() -> callback.onReceivePeerAudioSuccess2(roomId, uid));
    }

    @Override
    public void onReceivePeerVideoSuccess(long roomId, String uid) {
        post(() -> callback.onReceivePeerVideoSuccess(roomId, uid));
    }

    @Override
    public void onReceivePeerVideoSuccess2(String roomId, String uid) {
        post(() -> callback.onReceivePeerVideoSuccess2(roomId, uid));
    }

    @Override
    public void onUserCapResult(Map<User, Map<User, List<Cap>>> userCapMap) {
        // The map is handed over by reference, not copied, so any change made to it before the UI
        // task runs is what the app reads.
        post(() -> callback.onUserCapResult(userCapMap));
    }

    @Override
    public void onReceivePeerBufferEvent(String roomId, String uid, String veName, int media, int event) {
        post(() -> callback.onReceivePeerBufferEvent(roomId, uid, veName, media, event));
    }

    @Override
    public void onPushStreamingSuccess(String roomId, String uid) {
        post(() -> callback.onPushStreamingSuccess(roomId, uid));
    }

    @Override
    public void onKickout(String roomId) {
        // Kick-out is forwarded like any other event; this class keeps no room state and does
        // nothing else with it.
        post(() -> callback.onKickout(roomId));
    }

    @Override
    public void onReceiveEventFromPusher(String roomId, String uid, String eventListJson) {
        post(() -> callback.onReceiveEventFromPusher(roomId, uid, eventListJson));
    }

    @Override
    public void onReceiveEventFromPlayer(String eventListJson) {
        post(() -> callback.onReceiveEventFromPlayer(eventListJson));
    }

    @Override
    public void onNetStatusResult(String roomId, String uid, String netStatusJson) {
        post(() -> callback.onNetStatusResult(roomId, uid, netStatusJson));
    }

    @Override
    public void onPushStatusChange(int status) {
        post(() -> callback.onPushStatusChange(status));
    }

    @Override
    public void onMicStateChange(boolean isPubMicOpen, int volumeInPercent, boolean isAllowSelfControl) {
        post(() -> callback.onMicStateChange(isPubMicOpen, volumeInPercent, isAllowSelfControl));
    }

    @Override
    public void onOthersMicStateChange(List<MicState> micStateList) {
        // Same reference rule as onUserCapResult: the list itself reaches the app.
        post(() -> callback.onOthersMicStateChange(micStateList));
    }

    @Override
    public void onPeerLeft(long roomId, String uid) {
        post(() -> callback.onPeerLeft(roomId, uid));
    }

    @Override
    public void onPeerLeft2(String roomId, String uid) {
        post(() -> callback.onPeerLeft2(roomId, uid));
    }

    @Override
    public void onPlayerVolumeChange(String roomId, String uid, String veName, int volumeInPercent) {
        post(() -> callback.onPlayerVolumeChange(roomId, uid, veName, volumeInPercent));
    }

    @Override
    public void onMessageOutput(long roomId, String fromUid, String message) {
        post(() -> callback.onMessageOutput(roomId, fromUid, message));
    }

    @Override
    public void onMessageOutput2(String roomId, String fromUid, String message) {
        post(() -> callback.onMessageOutput2(roomId, fromUid, message));
    }

    @Override
    public void onMessageOutput3(String roomId, String fromUid, String fromVeName, String message) {
        post(() -> callback.onMessageOutput3(roomId, fromUid, fromVeName, message));
    }

    @Override
    public void onAudioCaptureVolumeChange(int captureVolume, int streamingVolume) {
        // Frequent meter events each become their own UI task; nothing here merges or drops
        // repeated values.
        post(() -> callback.onAudioCaptureVolumeChange(captureVolume, streamingVolume));
    }

    @Override
    public void onPushDelayTooLarge(int pushDelayInMs, int otherPushDelayInMs) {
        post(() -> callback.onPushDelayTooLarge(pushDelayInMs, otherPushDelayInMs));
    }

    @Override
    public void onOtherPusherDelay(String roomId, String veName, int delay) {
        post(() -> callback.onOtherPusherDelay(roomId, veName, delay));
    }

    @Override
    public void onReceiveAppMessage(String rid, String fromUid, String fromVeName, String data) {
        post(() -> callback.onReceiveAppMessage(rid, fromUid, fromVeName, data));
    }

    @Override
    public void onCameraStart() {
        post(() -> callback.onCameraStart());
    }

    @Override
    public void onTranscoderCreated() {
        post(() -> callback.onTranscoderCreated());
    }

    @Override
    public void onTranscoderDestroyed() {
        post(() -> callback.onTranscoderDestroyed());
    }

    @Override
    public void onPsTimerFired(String roomId) {
        post(() -> callback.onPsTimerFired(roomId));
    }

    @Override
    public void onAudioDeviceChanged(AudioDeviceManager.AudioDevice device) {
        post(() -> callback.onAudioDeviceChanged(device));
    }

    @Override
    public void onReceiveAppPrivateData(String data) {
        post(() -> callback.onReceiveAppPrivateData(data));
    }

    @Override
    public void onIAEvent(long roomId, String uid, String contentJson) {
        post(() -> callback.onIAEvent(roomId, uid, contentJson));
    }

    @Override
    public void onIAEvent2(String roomId, String uid, String contentJson) {
        post(() -> callback.onIAEvent2(roomId, uid, contentJson));
    }

    @Override
    public void onJoinediRoom(long roomId) {
        post(() -> callback.onJoinediRoom(roomId));
    }

    @Override
    public void onJoinediRoom2(String roomId) {
        post(() -> callback.onJoinediRoom2(roomId));
    }

    @Override
    public void onLeftiRoom(long roomId) {
        post(() -> callback.onLeftiRoom(roomId));
    }

    @Override
    public void onLeftiRoom2(String roomId) {
        post(() -> callback.onLeftiRoom2(roomId));
    }

    @Override
    public void oniRoomDestroyed(long roomId) {
        post(() -> callback.oniRoomDestroyed(roomId));
    }

    @Override
    public void oniRoomDestroyed2(String roomId) {
        post(() -> callback.oniRoomDestroyed2(roomId));
    }

    @Override
    public void onLeftAlliRoom() {
        post(() -> callback.onLeftAlliRoom());
    }

    @Override
    public void onChangeExternalState(String reason) {
        post(() -> callback.onChangeExternalState(reason));
    }

    @Override
    public void onChangeVeName(String rid, String uid, String oldVeName, String newVeName) {
        post(() -> callback.onChangeVeName(rid, uid, oldVeName, newVeName));
    }

    @Override
    public void onChangeSelfExternalState(String reason) {
        post(() -> callback.onChangeSelfExternalState(reason));
    }

    /**
     * Forwarded separately from onChangeVeName above, although both carry the same four values.
     */
    @Override
    public void onVeNameChanged(String rid, String uid, String oldVeName, String newVeName) {
        post(() -> callback.onVeNameChanged(rid, uid, oldVeName, newVeName));
    }

    @Override
    public void onMainVeLeft(String uid) {
        post(() -> callback.onMainVeLeft(uid));
    }

    @Override
    public void onPeerVeLeft(String rid, String uid, String veName) {
        post(() -> callback.onPeerVeLeft(rid, uid, veName));
    }

    @Override
    public void onPeerVeJoined(String rid, String uid, String veName) {
        post(() -> callback.onPeerVeJoined(rid, uid, veName));
    }

    @Override
    public void onSelfAxModeChanged(int mode) {
        post(() -> callback.onSelfAxModeChanged(mode));
    }

    @Override
    public void onRoomAxModeChanged(int mode) {
        post(() -> callback.onRoomAxModeChanged(mode));
    }

    @Override
    public void onRoomAxModeListChanged(List<UserAxMode> axModeList) {
        // The mode list is passed by reference, like the other collections.
        post(() -> callback.onRoomAxModeListChanged(axModeList));
    }

    @Override
    public void onPeerPushStatusChanged(String rid, String uid, String veName, boolean isAudioEnable, boolean isVideoEnable) {
        post(() -> callback.onPeerPushStatusChanged(rid, uid, veName, isAudioEnable, isVideoEnable));
    }

    @Override
    public void onNetworkChange(int type) {
        // The type value is forwarded unchanged, like any other peer event.
        post(() -> callback.onNetworkChange(type));
    }

    @Override
    public void onAecStatusChanged(boolean hasEchoCancellation) {
        post(() -> callback.onAecStatusChanged(hasEchoCancellation));
    }

    /**
     * The caller gets whatever callOnUi returns from running the app's createWindowContainer on
     * the UI thread, null included; unlike post, no exception logging is wrapped around the call.
     */
    @Override
    public Object createWindowContainer(String rid, String uid, String veName) {
        // Checked before the runner is used, so with no app callback nothing is scheduled.
        if (callback == null) {
            return null;
        }
        return uiTaskRunner.callOnUi(() -> callback.createWindowContainer(rid, uid, veName));
    }

    @Override
    public void onMixerMusicStart() {
        post(() -> callback.onMixerMusicStart());
    }

    @Override
    public void onMixerMusicProgressChanged(long timeStampMs, float progressPercent) {
        // Each progress tick is posted as its own task, so a fast-ticking source puts one UI task
        // per tick in the queue.
        post(() -> callback.onMixerMusicProgressChanged(timeStampMs, progressPercent));
    }

    @Override
    public void onMixerMusicFinished(int localMusic) {
        post(() -> callback.onMixerMusicFinished(localMusic));
    }

    @Override
    public void onMixerMusicError(int mixType, int errorCode) {
        // Mixer errors go to onMixerMusicError, not to onError, so an app that watches only
        // onError does not see them.
        post(() -> callback.onMixerMusicError(mixType, errorCode));
    }

    @Override
    public void onMetronomeStopped() {
        post(() -> callback.onMetronomeStopped());
    }

    /**
     * Central path for void events. The null check runs on the calling thread at post time;
     * callback is final, so the lambda later calls the same object.
     */
    private void post(Runnable event) {
        if (callback == null) {
            return;
        }
        // The wrapper catches only RuntimeException: it logs the full stack trace under this
        // class's tag, then rethrows the same exception so the UI runner still sees the failure.
        // Errors such as OutOfMemoryError pass through without being logged.
        uiTaskRunner.runOnUi(() -> {
            try {
                event.run();
            } catch (RuntimeException e) {
                logger.e(TAG, "callback error: " + ExceptionUtils.getStackTrace(e));
                throw e;
            }
        });
    }
}

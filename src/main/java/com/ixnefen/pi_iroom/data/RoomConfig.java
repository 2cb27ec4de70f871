/*
 * Plain holder of room settings whose constructor copies 23 values into protected final fields,
 * with no validation and no defaults. No getters exist, so only subclasses and classes in this
 * package can read the values. toString prints every field for logging.
 */
package com.ixnefen.pi_iroom.data;

public class RoomConfig {
    /**
     * Every field is final, so changing any setting means building a new RoomConfig.
     */
    protected final int sigMode;
    protected final boolean pushVideo;
    protected final int sdkPlayMode;

    protected final int backgroundBehavior;

    protected final int pushDelayThreshold;
    protected final int pushFailTimeout;
    protected final int pushAndPlayIFrameInterval;
    protected final int onlyPushIFrameInterval;

    protected final int pushAndPlayAVAudioSessionOption;
    protected final int onlyPushAVAudioSessionOption;
    protected final int onlyPlayAVAudioSessionOption;
    protected final boolean stopPlayOnPause;

    protected final boolean disableAudioManager;
    protected final boolean enableA50Support;
    protected final boolean enableDetectSpeakerAndVolume;
    /**
     * Deprecated, but the constructor still stores it and toString still prints it.
     */
    @Deprecated
    protected final boolean reportNoneFatalRsTimeout;
    protected final boolean reportWarning;

    protected final int aecMode;
    protected final boolean enableVePlaySync;

    /**
     * The three override strings are stored exactly as passed, null included, and nothing here
     * checks their format.
     */
    protected final String pushUrlParamsOverride;
    protected final String linkUrlParamsOverride;
    protected final String encUrlParamsOverride;

    /**
     * The constructor stores this reference as given, and toString prints it through its own
     * toString, or "null" when absent.
     */
    protected final PlayerExtraOptions ijkExtraOptions;

    /**
     * All parameters are positional and many share a type, so swapping two of them, for example
     * pushDelayThreshold and pushFailTimeout, still compiles and stores the wrong values. Callers
     * must keep the declared order.
     */
    public RoomConfig(int sigMode, boolean pushVideo, int sdkPlayMode, int backgroundBehavior,
                      int pushDelayThreshold, int pushFailTimeout,
                      int pushAndPlayIFrameInterval, int onlyPushIFrameInterval,
                      int pushAndPlayAVAudioSessionOption, int onlyPushAVAudioSessionOption, int onlyPlayAVAudioSessionOption,
                      boolean stopPlayOnPause,
                      boolean disableAudioManager, boolean enableA50Support, boolean enableDetectSpeakerAndVolume,
                      boolean reportNoneFatalRsTimeout, boolean reportWarning,
                      int aecMode, boolean enableVePlaySync,
                      String pushUrlParamsOverride, String linkUrlParamsOverride, String encUrlParamsOverride,
                      PlayerExtraOptions ijkExtraOptions) {
        this.sigMode = sigMode;
        this.pushVideo = pushVideo;
        this.sdkPlayMode = sdkPlayMode;
        this.backgroundBehavior = backgroundBehavior;
        this.pushDelayThreshold = pushDelayThreshold;
        this.pushFailTimeout = pushFailTimeout;
        this.pushAndPlayIFrameInterval = pushAndPlayIFrameInterval;
        this.onlyPushIFrameInterval = onlyPushIFrameInterval;
        this.pushAndPlayAVAudioSessionOption = pushAndPlayAVAudioSessionOption;
        this.onlyPushAVAudioSessionOption = onlyPushAVAudioSessionOption;
        this.onlyPlayAVAudioSessionOption = onlyPlayAVAudioSessionOption;
        this.stopPlayOnPause = stopPlayOnPause;
        this.disableAudioManager = disableAudioManager;
        this.enableA50Support = enableA50Support;
        this.enableDetectSpeakerAndVolume = enableDetectSpeakerAndVolume;
        this.reportNoneFatalRsTimeout = reportNoneFatalRsTimeout;
        this.reportWarning = reportWarning;
        this.aecMode = aecMode;
        this.enableVePlaySync = enableVePlaySync;
        this.pushUrlParamsOverride = pushUrlParamsOverride;
        this.linkUrlParamsOverride = linkUrlParamsOverride;
        this.encUrlParamsOverride = encUrlParamsOverride;
        this.ijkExtraOptions = ijkExtraOptions;
    }

    @Override
    public String toString() {
        // The string fields are wrapped in single quotes, so a null override prints as 'null'.
        // That makes it easy to tell apart from an empty string, which prints as ''.
        return "RoomConfig{" +
                "sigMode=" + sigMode +
                ", pushVideo=" + pushVideo +
                ", sdkPlayMode=" + sdkPlayMode +
                ", backgroundBehavior=" + backgroundBehavior +
                ", pushDelayThreshold=" + pushDelayThreshold +
                ", pushFailTimeout=" + pushFailTimeout +
                ", pushAndPlayIFrameInterval=" + pushAndPlayIFrameInterval +
                ", onlyPushIFrameInterval=" + onlyPushIFrameInterval +
                ", pushAndPlayAVAudioSessionOption=" + pushAndPlayAVAudioSessionOption +
                ", onlyPushAVAudioSessionOption=" + onlyPushAVAudioSessionOption +
                ", onlyPlayAVAudioSessionOption=" + onlyPlayAVAudioSessionOption +
                ", stopPlayOnPause=" + stopPlayOnPause +
                ", disableAudioManager=" + disableAudioManager +
                ", enableA50Support=" + enableA50Support +
                ", enableDetectSpeakerAndVolume=" + enableDetectSpeakerAndVolume +
                ", reportNoneFatalRsTimeout=" + reportNoneFatalRsTimeout +
                ", reportWarning=" + reportWarning +
                ", aecMode=" + aecMode +
                ", enableVePlaySync='" + enableVePlaySync + '\'' +
                ", pushUrlParamsOverride='" + pushUrlParamsOverride + '\'' +
                ", linkUrlParamsOverride='" + linkUrlParamsOverride + '\'' +
                ", encUrlParamsOverride='" + encUrlParamsOverride + '\'' +
                ", ijkExtraOptions=" + ijkExtraOptions +
                '}';
    }
}

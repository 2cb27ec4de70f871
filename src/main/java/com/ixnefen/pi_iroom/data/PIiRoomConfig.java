/*
 * Holds one immutable room configuration for the SDK. It is read from and written to JSON through
 * the Gson adapter that AutoValue generates, using the snake_case keys in the @SerializedName
 * annotations. A value comes from builder() with fixed defaults, from translateRoomConfig()
 * copying a RoomConfig over those defaults, or from updateRoomConfig() laying a newer config over
 * an existing one. Each abstract accessor has a matching Builder setter. A new property therefore
 * needs both, and a primitive one also needs a default in builder(), or build() fails for any
 * builder that never set it.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.j2objc.annotations.ObjectiveCName;
import com.ixnefen.pi_iroom.utils.RoomIdParser;

import java.util.ArrayList;

import javax.annotation.Nullable;

@AutoValue
public abstract class PIiRoomConfig {
    public static TypeAdapter<PIiRoomConfig> typeAdapter(Gson gson) {
        return new AutoValue_PIiRoomConfig.GsonTypeAdapter(gson);
    }

    /**
     * Every primitive property gets a value here, so a builder from this method can always be
     * built. playerShowBlackWhenAudioOnly, enableSdkSigWhenRSCache, debugLogging and
     * preferRecvMode get their values only here, because translateRoomConfig does not copy them.
     * The three URL override strings start as empty strings rather than null, while
     * preferRecvUsers and playerExtraOptions stay null until set. pushDelayThreshold starts at
     * 3_000 ms and pushFailTimeout at 20 s, per their property docs.
     */
    public static Builder builder() {
        return new $AutoValue_PIiRoomConfig.Builder()
                .sigMode(0)
                .pushVideo(true)
                .playerShowBlackWhenAudioOnly(false)
                .enableSdkSigWhenRSCache(false)
                .sdkPlayMode(0)
                .backgroundBehavior(0)
                .pushDelayThreshold(3_000)
                .pushFailTimeout(20)
                .pushAndPlayIFrameInterval(10)
                .onlyPushIFrameInterval(2)
                .pushAndPlayAVAudioSessionOption(13)
                .onlyPushAVAudioSessionOption(13)
                .onlyPlayAVAudioSessionOption(13)
                .stopPlayOnPause(true)
                .disableAudioManager(false)
                .enableDetectSpeakerAndVolume(false)
                .reportWarning(false)
                .aecMode(1)
                .enableVePlaySync(false)
                .debugLogging(false)
                .preferRecvMode(1)
                .pushUrlParamsOverride("")
                .linkUrlParamsOverride("")
                .encUrlParamsOverride("");
    }

    /**
     * Converts a RoomConfig by reading its fields straight onto the builder() defaults.
     * playerShowBlackWhenAudioOnly, enableSdkSigWhenRSCache, debugLogging and preferRecvMode keep
     * their defaults, and preferRecvUsers stays null. The override strings and player options are
     * passed through unchanged, so a null there replaces the empty-string default. ijkExtraOptions
     * ends up in playerExtraOptions.
     */
    public static PIiRoomConfig translateRoomConfig(RoomConfig config) {
        return builder()
                .sigMode(config.sigMode)
                .pushVideo(config.pushVideo)
                .sdkPlayMode(config.sdkPlayMode)
                .backgroundBehavior(config.backgroundBehavior)
                .pushDelayThreshold(config.pushDelayThreshold)
                .pushFailTimeout(config.pushFailTimeout)
                .pushAndPlayIFrameInterval(config.pushAndPlayIFrameInterval)
                .onlyPushIFrameInterval(config.onlyPushIFrameInterval)
                .pushAndPlayAVAudioSessionOption(config.pushAndPlayAVAudioSessionOption)
                .onlyPushAVAudioSessionOption(config.onlyPushAVAudioSessionOption)
                .onlyPlayAVAudioSessionOption(config.onlyPlayAVAudioSessionOption)
                .stopPlayOnPause(config.stopPlayOnPause)
                .disableAudioManager(config.disableAudioManager)
                .enableDetectSpeakerAndVolume(config.enableDetectSpeakerAndVolume)
                .reportWarning(config.reportWarning)
                .aecMode(config.aecMode)
                .enableVePlaySync(config.enableVePlaySync)
                .pushUrlParamsOverride(config.pushUrlParamsOverride)
                .linkUrlParamsOverride(config.linkUrlParamsOverride)
                .encUrlParamsOverride(config.encUrlParamsOverride)
                .playerExtraOptions(config.ijkExtraOptions)
                .build();
    }

    /**
     * Returns a new instance with the listed properties taken from newConfig. sigMode, pushVideo,
     * enableSdkSigWhenRSCache, disableAudioManager, debugLogging, preferRecvMode, preferRecvUsers
     * and playerExtraOptions are kept from this instance. The three URL override strings are not
     * replaced but combined by RoomIdParser.merge, with newConfig's value passed first and the
     * current value second.
     */
    public PIiRoomConfig updateRoomConfig(PIiRoomConfig newConfig) {
        return toBuilder()
                .playerShowBlackWhenAudioOnly(newConfig.playerShowBlackWhenAudioOnly())
                .sdkPlayMode(newConfig.sdkPlayMode())
                .backgroundBehavior(newConfig.backgroundBehavior())
                .pushDelayThreshold(newConfig.pushDelayThreshold())
                .pushFailTimeout(newConfig.pushFailTimeout())
                .pushAndPlayIFrameInterval(newConfig.pushAndPlayIFrameInterval())
                .onlyPushIFrameInterval(newConfig.onlyPushIFrameInterval())
                .pushAndPlayAVAudioSessionOption(newConfig.pushAndPlayAVAudioSessionOption())
                .onlyPushAVAudioSessionOption(newConfig.onlyPushAVAudioSessionOption())
                .onlyPlayAVAudioSessionOption(newConfig.onlyPlayAVAudioSessionOption())
                .stopPlayOnPause(newConfig.stopPlayOnPause())
                .enableDetectSpeakerAndVolume(newConfig.enableDetectSpeakerAndVolume())
                .reportWarning(newConfig.reportWarning())
                .aecMode(newConfig.aecMode())
                .enableVePlaySync(newConfig.enableVePlaySync())
                .pushUrlParamsOverride(RoomIdParser.merge(newConfig.pushUrlParamsOverride(), pushUrlParamsOverride()))
                .linkUrlParamsOverride(RoomIdParser.merge(newConfig.linkUrlParamsOverride(), linkUrlParamsOverride()))
                .encUrlParamsOverride(RoomIdParser.merge(newConfig.encUrlParamsOverride(), encUrlParamsOverride()))
                .build();
    }

    /**
     * 0：只拉普通流，1：只拉备份流，2：普通+备份，3：特殊流
     */
    @SerializedName("sig_mode")
    public abstract int sigMode();

    /**
     * Defaults to true. translateRoomConfig copies it, but updateRoomConfig leaves the current
     * value in place.
     */
    @SerializedName("push_video")
    public abstract boolean pushVideo();

    /**
     * Defaults to false. translateRoomConfig never sets it, while updateRoomConfig takes it from
     * the new config.
     */
    @SerializedName("player_show_black_when_audio_only")
    public abstract boolean playerShowBlackWhenAudioOnly();

    /**
     * 当本地缓存数据为一切订阅请求时，是否自己重新进行请求，默认为false，仅SDK内部使用
     */
    @SerializedName("enable_sdk_sig_when_rs_cache")
    public abstract boolean enableSdkSigWhenRSCache();

    /**
     * sdk内同一直播间play规则
     * 0:渲染一切存在流
     * 1:仅渲染ve_name下的流
     * 2:仅渲染br_name下的流
     */
    @SerializedName("sdk_play_mode")
    public abstract int sdkPlayMode();

    /**
     * app进入后台后的策略
     * 0:正常推流
     * 1:暂停推流
     */
    @SerializedName("background_behavior")
    public abstract int backgroundBehavior();

    /**
     * 推流延迟超过阈值打印日志
     * 单位ms
     * 默认3*1000ms
     */
    @SerializedName("push_delay_threshold")
    public abstract int pushDelayThreshold();

    /**
     * 推流失败超时时间，落到sdk后单位会改为ms
     * 单位s
     */
    @SerializedName("push_fail_timeout")
    public abstract int pushFailTimeout();

    /**
     * 拉推流时支流自定义GOP间隔
     * 重置房间后生效
     */
    @SerializedName("push_and_play_i_frame_interval")
    public abstract int pushAndPlayIFrameInterval();

    /**
     * 仅推流时支流自定义GOP间隔
     * 重置房间后生效
     */
    @SerializedName("only_push_i_frame_interval")
    public abstract int onlyPushIFrameInterval();

    /**
     * 同时拉推，AVAudioSession的选项
     */
    @SerializedName("push_and_play_av_audio_session_option")
    public abstract int pushAndPlayAVAudioSessionOption();

    /**
     * 只推流，AVAudioSession的选项
     */
    @SerializedName("only_push_av_audio_session_option")
    public abstract int onlyPushAVAudioSessionOption();


    /**
     * 只拉流，AVAudioSession的选项
     */
    @SerializedName("only_play_av_audio_session_option")
    public abstract int onlyPlayAVAudioSessionOption();

    /**
     * 是否检测并自动切换扬声器和听筒
     * 默认不检测
     */
    @SerializedName("enable_detect_speaker_and_volume")
    public abstract boolean enableDetectSpeakerAndVolume();

    /**
     * 是否上报音频播放卡顿
     * 默认false
     */
    @SerializedName("report_warning")
    public abstract boolean reportWarning();

    /**
     * 回音消除aec
     * 0:关闭
     * 1:平衡
     * 2:灵敏
     * 3:增强
     * 默认1
     */
    @SerializedName("aec_mode")
    public abstract int aecMode();

    /**
     * 音频播放同步功能开关
     * 默认不开启
     */
    @SerializedName("enable_ve_play_sync")
    public abstract boolean enableVePlaySync();

    /**
     * Defaults to false and is neither copied from RoomConfig nor replaced by updateRoomConfig, so
     * after building it changes only through toBuilder() or JSON.
     */
    @SerializedName("debug_logging")
    public abstract boolean debugLogging();

    /**
     * 首选拉流方式
     * 0：p2p优先
     * 1：srs优先
     * 默认1
     */
    @SerializedName("prefer_recv_mode")
    public abstract int preferRecvMode();

    /**
     * Has no default, so it is null unless set through the builder or JSON. updateRoomConfig keeps
     * the current list rather than the new one.
     */
    @Nullable
    @SerializedName("prefer_recv_users")
    public abstract ArrayList<User> preferRecvUsers();

    /**
     * 推流url附加参数
     * eg: "&test_key=test_value"
     */
    @Nullable
    @SerializedName("push_url_params_override")
    public abstract String pushUrlParamsOverride();

    /**
     * linkmic拉流url附加参数
     * eg: "&test_key=test_value"
     */
    @Nullable
    @SerializedName("link_url_params_override")
    public abstract String linkUrlParamsOverride();

    @Nullable
    public abstract PlayerExtraOptions playerExtraOptions();

    /**
     * 客户端是否停止拉流，如果另一端的pusher调用pause，则拉流端也停止拉流
     */
    @SerializedName("stop_play_on_pause")
    public abstract boolean stopPlayOnPause();

    /**
     * 是否禁用自动调整Audio Focus
     * 默认false
     */
    @SerializedName("disable_audio_manager")
    public abstract boolean disableAudioManager();

    /**
     * enc链接地址附加参数
     */
    @Nullable
    @SerializedName("enc_url_params_override")
    public abstract String encUrlParamsOverride();

    /**
     * AutoValue generates this to return a builder pre-filled with every property of this
     * instance. updateRoomConfig relies on it to keep the properties it does not overwrite.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public static abstract class Builder {
        @ObjectiveCName("sigMode:")
        public abstract Builder sigMode(int sigMode);

        @ObjectiveCName("pushVideo:")
        public abstract Builder pushVideo(boolean pushVideo);

        @ObjectiveCName("playerShowBlackWhenAudioOnly:")
        public abstract Builder playerShowBlackWhenAudioOnly(boolean playerShowBlackWhenAudioOnly);

        @ObjectiveCName("enableSdkSigWhenRSCache:")
        public abstract Builder enableSdkSigWhenRSCache(boolean enableSdkSigWhenRSCache);

        @ObjectiveCName("sdkPlayMode:")
        public abstract Builder sdkPlayMode(int sdkPlayMode);

        @ObjectiveCName("backgroundBehavior:")
        public abstract Builder backgroundBehavior(int backgroundBehavior);

        @ObjectiveCName("pushDelayThreshold:")
        public abstract Builder pushDelayThreshold(int pushDelayThreshold);

        @ObjectiveCName("pushFailTimeout:")
        public abstract Builder pushFailTimeout(int pushFailTimeout);

        @ObjectiveCName("pushAndPlayIFrameInterval:")
        public abstract Builder pushAndPlayIFrameInterval(int pushAndPlayIFrameInterval);

        @ObjectiveCName("onlyPushIFrameInterval:")
        public abstract Builder onlyPushIFrameInterval(int onlyPushIFrameInterval);

        @ObjectiveCName("pushAndPlayAVAudioSessionOption:")
        public abstract Builder pushAndPlayAVAudioSessionOption(int pushAndPlayAVAudioSessionOption);

        @ObjectiveCName("onlyPushAVAudioSessionOption:")
        public abstract Builder onlyPushAVAudioSessionOption(int onlyPushAVAudioSessionOption);

        @ObjectiveCName("onlyPlayAVAudioSessionOption:")
        public abstract Builder onlyPlayAVAudioSessionOption(int onlyPlayAVAudioSessionOption);

        @ObjectiveCName("stopPlayOnPause:")
        public abstract Builder stopPlayOnPause(boolean stopPlayOnPause);

        @ObjectiveCName("disableAudioManager:")
        public abstract Builder disableAudioManager(boolean disableAudioManager);

        @ObjectiveCName("enableDetectSpeakerAndVolume:")
        public abstract Builder enableDetectSpeakerAndVolume(boolean enableDetectSpeakerAndVolume);

        @ObjectiveCName("reportWarning:")
        public abstract Builder reportWarning(boolean reportWarning);

        @ObjectiveCName("aecMode:")
        public abstract Builder aecMode(int aecMode);

        @ObjectiveCName("enableVePlaySync:")
        public abstract Builder enableVePlaySync(boolean enableVePlaySync);

        @ObjectiveCName("debugLogging:")
        public abstract Builder debugLogging(boolean debugLogging);

        @ObjectiveCName("preferRecvMode:")
        public abstract Builder preferRecvMode(int preferRecvMode);

        @ObjectiveCName("preferRecvUsers:")
        public abstract Builder preferRecvUsers(ArrayList<User> preferRecvUsers);

        @ObjectiveCName("pushUrlParamsOverride:")
        public abstract Builder pushUrlParamsOverride(String pushUrlParamsOverride);

        @ObjectiveCName("linkUrlParamsOverride:")
        public abstract Builder linkUrlParamsOverride(String linkUrlParamsOverride);

        @ObjectiveCName("playerExtraOptions:")
        public abstract Builder playerExtraOptions(PlayerExtraOptions playerExtraOptions);

        @ObjectiveCName("encUrlParamsOverride:")
        public abstract Builder encUrlParamsOverride(String encUrlParamsOverride);

        /**
         * Throws IllegalStateException if a primitive property was never set; builder() prevents
         * this by giving every one a default.
         */
        public abstract PIiRoomConfig build();
    }
}

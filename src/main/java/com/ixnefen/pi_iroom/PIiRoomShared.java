/*
 * Holds process-wide room settings and the fixed codes that callers and callbacks exchange. Static
 * fields carry tuning values: a debug flag, network-quality limits (maxAvgRtt, maxDropRate) and
 * receive and transport settings. getRxConfig refreshes those settings by fetching the room
 * server's config on a new thread and copying its rx_config into them. Config is a RoomConfig made
 * through Builder, and the builder() preset fills every required value, so build() throws only
 * when a raw Builder is left incomplete. PeerCallback is the listener an app implements to receive
 * room, stream, mic, mixer and device events, and the int and String constants name the modes,
 * roles, error and result codes used around it.
 */
package com.ixnefen.pi_iroom;

import com.google.j2objc.annotations.ObjectiveCName;
import com.ixnefen.pi_iroom.api.AudioDeviceManager;
import com.ixnefen.pi_iroom.core.RoomServerClient;
import com.ixnefen.pi_iroom.data.Cap;
import com.ixnefen.pi_iroom.data.ConfigResult;
import com.ixnefen.pi_iroom.data.MicState;
import com.ixnefen.pi_iroom.data.PlayerExtraOptions;
import com.ixnefen.pi_iroom.data.RoomConfig;
import com.ixnefen.pi_iroom.data.RxConfigSpec;
import com.ixnefen.pi_iroom.data.User;
import com.ixnefen.pi_iroom.data.UserAxMode;
import com.ixnefen.pi_iroom.utils.RsCallback;

import java.util.List;
import java.util.Map;

@ObjectiveCName(value = "PIiRoomShared")
public class PIiRoomShared {

  /**
   * Starts false; only toggleDebug writes it and only isDebug reads it in this class.
   */
  private static boolean debugEnabled;

  /**
   * Default of 500 holds until setMaxAvgRtt is called, either by the app or by applyConfig with
   * the server's nt_mar value.
   */
  private static int maxAvgRtt = 500;

  /**
   * Default of 0.5 holds until setMaxDropRate is called, either by the app or by applyConfig with
   * the server's nt_mdr value.
   */
  private static float maxDropRate = 0.5f;

  public static int getMaxAvgRtt() {
    return maxAvgRtt;
  }
  /**
   * No range check is applied; whichever of the app or a later applyConfig writes last decides the
   * value everyone reads.
   */
  public static void setMaxAvgRtt(int rtt) {
    maxAvgRtt = rtt;
  }

  public static float getMaxDropRate() {
    return maxDropRate;
  }
  /**
   * Accepts any float, including negatives or values above 1, without validation.
   */
  public static void setMaxDropRate(float dr) {
    maxDropRate = dr;
  }

  public static void toggleDebug(boolean enabled) {
    debugEnabled = enabled;
  }

  public static boolean isDebug() {
    return debugEnabled;
  }

  static final String logTag = "PIiRoom";

  /**
   * Its constructor is package-private, so code outside this package gets a Config only through
   * Builder.build(), normally after Config.builder().
   */
  public static final class Config extends RoomConfig {

    /**
     * The Objective-C selector names all 23 parameters in constructor order, ending in
     * playerExtraOptions for ijkExtraOptions; adding or reordering a parameter needs the same
     * change here or the translated initializer will no longer line up.
     */
    @ObjectiveCName("initWithSigMode:pushVideo:sdkPlayMode:backgroundBehavior:pushDelayThreshold:pushFailTimeout:pushAndPlayIFrameInterval:onlyPushIFrameInterval:pushAndPlayAVAudioSessionOption:onlyPushAVAudioSessionOption:onlyPlayAVAudioSessionOption:stopPlayOnPause:disableAudioManager:enableA50Support:enableDetectSpeakerAndVolume:reportNoneFatalRsTimeout:reportWarning:aecMode:enableVePlaySync:pushUrlParamsOverride:linkUrlParamsOverride:encUrlParamsOverride:playerExtraOptions:")
    Config(
        int sigMode, boolean pushVideo, int sdkPlayMode, int backgroundBehavior,
        int pushDelayThreshold, int pushFailTimeout, int pushAndPlayIFrameInterval, int onlyPushIFrameInterval,
        int pushAndPlayAVAudioSessionOption, int onlyPushAVAudioSessionOption, int onlyPlayAVAudioSessionOption,
        boolean stopPlayOnPause, boolean disableAudioManager, boolean enableA50Support, boolean enableDetectSpeakerAndVolume,
        boolean reportNoneFatalRsTimeout, boolean reportWarning, int aecMode, boolean enableVePlaySync,
        String pushUrlParamsOverride, String linkUrlParamsOverride, String encUrlParamsOverride, PlayerExtraOptions ijkExtraOptions
    ) {
      // Every argument goes to RoomConfig unchanged and in the same order, so the stored fields
      // are exactly what Builder.build() passed positionally.
      super(sigMode, pushVideo, sdkPlayMode, backgroundBehavior,
          pushDelayThreshold, pushFailTimeout, pushAndPlayIFrameInterval, onlyPushIFrameInterval,
          pushAndPlayAVAudioSessionOption, onlyPushAVAudioSessionOption, onlyPlayAVAudioSessionOption,
          stopPlayOnPause, disableAudioManager, enableA50Support, enableDetectSpeakerAndVolume,
          reportNoneFatalRsTimeout, reportWarning, aecMode, enableVePlaySync,
          pushUrlParamsOverride, linkUrlParamsOverride, encUrlParamsOverride, ijkExtraOptions
      );
    }

    /**
     * Presets all 22 builder fields so build() succeeds without further calls; each later setter
     * overwrites one preset. For example, Config.builder().pushVideo(false).build() gives sigMode
     * APP_SIG (0), sdkPlayMode SDK_PLAY_BOTH (0), aecMode AEC_FORCE_OFF (1), pushDelayThreshold
     * 3000 and empty override strings. Each call creates a new PlayerExtraOptions, so two builders
     * never share one.
     */
    public static Builder builder() {
      return new Builder()
          .sigMode(APP_SIG)
          .pushVideo(true)
          .sdkPlayMode(SDK_PLAY_BOTH)
          .backgroundBehavior(0)
          .pushDelayThreshold(3000)
          .pushFailTimeout(20)
          .pushAndPlayIFrameInterval(10)
          .onlyPushIFrameInterval(2)
          .pushAndPlayAVAudioSessionOption(13)
          .onlyPushAVAudioSessionOption(13)
          .onlyPlayAVAudioSessionOption(13)
          .stopPlayOnPause(true)
          .disableAudioManager(false)
          .enableA50Support(false)
          .enableDetectSpeakerAndVolume(false)
          .reportNoneFatalRsTimeout(false)
          .reportWarning(false)
          .aecMode(AEC_FORCE_OFF)
          .enableVePlaySync(false)
          .pushUrlParamsOverride("")
          .linkUrlParamsOverride("")
          .encUrlParamsOverride("")
          .ijkExtraOptions(new PlayerExtraOptions())
          ;
    }

    /**
     * These accessors return the fields inherited from RoomConfig under the same names the builder
     * uses; none of them copies or converts the value.
     */
    public int sigMode() {
      return sigMode;
    }

    public boolean pushVideo() {
      return pushVideo;
    }

    public int sdkPlayMode() {
      return sdkPlayMode;
    }

    public int backgroundBehavior() {
      return backgroundBehavior;
    }

    public int pushDelayThreshold() {
      return pushDelayThreshold;
    }

    public int pushFailTimeout() {
      return pushFailTimeout;
    }

    public int pushAndPlayIFrameInterval() {
      return pushAndPlayIFrameInterval;
    }

    public int onlyPushIFrameInterval() {
      return onlyPushIFrameInterval;
    }

    public int pushAndPlayAVAudioSessionOption() {
      return pushAndPlayAVAudioSessionOption;
    }

    public int onlyPushAVAudioSessionOption() {
      return onlyPushAVAudioSessionOption;
    }

    public int onlyPlayAVAudioSessionOption() {
      return onlyPlayAVAudioSessionOption;
    }

    public boolean stopPlayOnPause() {
      return stopPlayOnPause;
    }

    public boolean disableAudioManager() {
      return disableAudioManager;
    }

    public boolean enableA50Support() {
      return enableA50Support;
    }

    public boolean enableDetectSpeakerAndVolume() {
      return enableDetectSpeakerAndVolume;
    }

    public boolean reportWarning() {
      return reportWarning;
    }

    public int aecMode() {
      return aecMode;
    }

    public boolean enableVePlaySync() {
      return enableVePlaySync;
    }

    public String pushUrlParamsOverride() {
      return pushUrlParamsOverride;
    }

    public String linkUrlParamsOverride() {
      return linkUrlParamsOverride;
    }

    public String encUrlParamsOverride() {
      return encUrlParamsOverride;
    }

    /**
     * Declared to return Object although the field is set from a PlayerExtraOptions, so Java
     * callers must cast to use it.
     */
    public Object ijkExtraOptions() {
      return ijkExtraOptions;
    }

    /**
     * Fields are boxed so that null can mean never set; build() relies on that to report which
     * values are missing.
     */
    public static final class Builder {

      private Integer sigMode;
      private Boolean pushVideo;
      private Integer sdkPlayMode;
      private Integer backgroundBehavior;
      private Integer pushDelayThreshold;
      private Integer pushFailTimeout;
      private Integer onlyPushIFrameInterval;
      private Integer pushAndPlayAVAudioSessionOption;
      private Integer onlyPushAVAudioSessionOption;
      private Integer onlyPlayAVAudioSessionOption;
      private Integer pushAndPlayIFrameInterval;
      private Boolean stopPlayOnPause;
      private Boolean disableAudioManager;
      private Boolean enableA50Support;
      private Boolean enableDetectSpeakerAndVolume;
      private Boolean reportWarning;
      private Integer aecMode;
      private Boolean enableVePlaySync;
      private String pushUrlParamsOverride;
      private String linkUrlParamsOverride;
      private String encUrlParamsOverride;
      private PlayerExtraOptions ijkExtraOptions;

      /**
       * Package-private, so outside callers cannot start from an empty builder and must use
       * Config.builder(), whose preset leaves nothing unset.
       */
      Builder() {
      }

      /**
       * The primitive parameters of this setter and the other int and boolean setters are
       * autoboxed, so once a field is set it cannot be returned to null.
       */
      public Builder sigMode(int sigMode) {
        this.sigMode = sigMode;
        return this;
      }

      public Builder pushVideo(boolean pushVideo) {
        this.pushVideo = pushVideo;
        return this;
      }

      public Builder sdkPlayMode(int sdkPlayMode) {
        this.sdkPlayMode = sdkPlayMode;
        return this;
      }

      public Builder backgroundBehavior(int backgroundBehavior) {
        this.backgroundBehavior = backgroundBehavior;
        return this;
      }

      public Builder pushDelayThreshold(int pushDelayThreshold) {
        this.pushDelayThreshold = pushDelayThreshold;
        return this;
      }

      public Builder pushFailTimeout(int pushFailTimeout) {
        this.pushFailTimeout = pushFailTimeout;
        return this;
      }

      public Builder onlyPushIFrameInterval(int onlyPushIFrameInterval) {
        this.onlyPushIFrameInterval = onlyPushIFrameInterval;
        return this;
      }

      public Builder pushAndPlayAVAudioSessionOption(int pushAndPlayAVAudioSessionOption) {
        this.pushAndPlayAVAudioSessionOption = pushAndPlayAVAudioSessionOption;
        return this;
      }

      public Builder onlyPushAVAudioSessionOption(int onlyPushAVAudioSessionOption) {
        this.onlyPushAVAudioSessionOption = onlyPushAVAudioSessionOption;
        return this;
      }

      public Builder onlyPlayAVAudioSessionOption(int onlyPlayAVAudioSessionOption) {
        this.onlyPlayAVAudioSessionOption = onlyPlayAVAudioSessionOption;
        return this;
      }

      public Builder pushAndPlayIFrameInterval(int pushAndPlayIFrameInterval) {
        this.pushAndPlayIFrameInterval = pushAndPlayIFrameInterval;
        return this;
      }

      public Builder stopPlayOnPause(boolean stopPlayOnPause) {
        this.stopPlayOnPause = stopPlayOnPause;
        return this;
      }

      public Builder disableAudioManager(boolean disableAudioManager) {
        this.disableAudioManager = disableAudioManager;
        return this;
      }

      public Builder enableA50Support(boolean enableA50Support) {
        this.enableA50Support = enableA50Support;
        return this;
      }

      public Builder enableDetectSpeakerAndVolume(boolean enableDetectSpeakerAndVolume) {
        this.enableDetectSpeakerAndVolume = enableDetectSpeakerAndVolume;
        return this;
      }

      /**
       * @deprecated 弃用
       */
      @Deprecated
      public Builder reportNoneFatalRsTimeout(boolean val) {
        // The argument is discarded and nothing is stored; build() always passes false for this
        // setting whatever is given here.
        return this;
      }

      public Builder reportWarning(boolean reportWarning) {
        this.reportWarning = reportWarning;
        return this;
      }

      public Builder aecMode(int aecMode) {
        this.aecMode = aecMode;
        return this;
      }

      public Builder enableVePlaySync(boolean enableVePlaySync) {
        this.enableVePlaySync = enableVePlaySync;
        return this;
      }

      /**
       * Null is rejected at the call rather than at build(), so the exception points at the setter
       * that received it; the other two override setters do the same.
       */
      public Builder pushUrlParamsOverride(String pushUrlParamsOverride) {
        if (pushUrlParamsOverride == null) {
          throw new NullPointerException("Null pushUrlParamsOverride");
        }
        this.pushUrlParamsOverride = pushUrlParamsOverride;
        return this;
      }

      public Builder linkUrlParamsOverride(String linkUrlParamsOverride) {
        if (linkUrlParamsOverride == null) {
          throw new NullPointerException("Null linkUrlParamsOverride");
        }
        this.linkUrlParamsOverride = linkUrlParamsOverride;
        return this;
      }

      public Builder encUrlParamsOverride(String encUrlParamsOverride) {
        if (encUrlParamsOverride == null) {
          throw new NullPointerException("Null encUrlParamsOverride");
        }
        this.encUrlParamsOverride = encUrlParamsOverride;
        return this;
      }

      /**
       * Rejects null here for the same reason as the string setters, so after builder() this field
       * can never be null at build().
       */
      public Builder ijkExtraOptions(PlayerExtraOptions ijkExtraOptions) {
        if (ijkExtraOptions == null) {
          throw new NullPointerException("Null ijkExtraOptions");
        }
        this.ijkExtraOptions = ijkExtraOptions;
        return this;
      }

      /**
       * Checks the 22 stored fields, which are every setting except reportNoneFatalRsTimeout.
       * Starting from Config.builder() all are preset and no setter can null them, so the
       * exception is reachable only from a raw new Builder() inside this package.
       */
      public Config build() {
        // Each missing name is appended with a leading space. For example, a raw Builder with only
        // sigMode set fails with "Missing required properties: pushVideo sdkPlayMode ..." listing
        // the other 21 names in check order.
        String missing = "";
        if (this.sigMode == null) {
          missing += " sigMode";
        }
        if (this.pushVideo == null) {
          missing += " pushVideo";
        }
        if (this.sdkPlayMode == null) {
          missing += " sdkPlayMode";
        }
        if (this.backgroundBehavior == null) {
          missing += " backgroundBehavior";
        }
        if (this.pushDelayThreshold == null) {
          missing += " pushDelayThreshold";
        }
        if (this.pushFailTimeout == null) {
          missing += " pushFailTimeout";
        }
        if (this.pushAndPlayIFrameInterval == null) {
          missing += " pushAndPlayIFrameInterval";
        }
        if (this.onlyPushIFrameInterval == null) {
          missing += " onlyPushIFrameInterval";
        }
        if (this.pushAndPlayAVAudioSessionOption == null) {
          missing += " pushAndPlayAVAudioSessionOption";
        }
        if (this.onlyPushAVAudioSessionOption == null) {
          missing += " onlyPushAVAudioSessionOption";
        }
        if (this.onlyPlayAVAudioSessionOption == null) {
          missing += " onlyPlayAVAudioSessionOption";
        }
        if (this.stopPlayOnPause == null) {
          missing += " stopPlayOnPause";
        }
        if (this.disableAudioManager == null) {
          missing += " disableAudioManager";
        }
        if (this.enableA50Support == null) {
          missing += " enableA50Support";
        }
        if (this.enableDetectSpeakerAndVolume == null) {
          missing += " enableDetectSpeakerAndVolume";
        }
        if (this.reportWarning == null) {
          missing += " reportWarning";
        }
        if (this.aecMode == null) {
          missing += " aecMode";
        }
        if (this.enableVePlaySync == null) {
          missing += " enableVePlaySync";
        }
        if (this.pushUrlParamsOverride == null) {
          missing += " pushUrlParamsOverride";
        }
        if (this.linkUrlParamsOverride == null) {
          missing += " linkUrlParamsOverride";
        }
        if (this.encUrlParamsOverride == null) {
          missing += " encUrlParamsOverride";
        }
        if (this.ijkExtraOptions == null) {
          missing += " ijkExtraOptions";
        }
        if (!missing.isEmpty()) {
          throw new IllegalStateException("Missing required properties:" + missing);
        }
        // Arguments are positional and must follow the constructor's order, not the field
        // declaration order, in which onlyPushIFrameInterval comes before
        // pushAndPlayIFrameInterval. The literal false fills the sixteenth slot,
        // reportNoneFatalRsTimeout.
        return new Config(
            this.sigMode,
            this.pushVideo,
            this.sdkPlayMode,
            this.backgroundBehavior,
            this.pushDelayThreshold,
            this.pushFailTimeout,
            this.pushAndPlayIFrameInterval,
            this.onlyPushIFrameInterval,
            this.pushAndPlayAVAudioSessionOption,
            this.onlyPushAVAudioSessionOption,
            this.onlyPlayAVAudioSessionOption,
            this.stopPlayOnPause,
            this.disableAudioManager,
            this.enableA50Support,
            this.enableDetectSpeakerAndVolume,
            false,
            this.reportWarning,
            this.aecMode,
            this.enableVePlaySync,
            this.pushUrlParamsOverride,
            this.linkUrlParamsOverride,
            this.encUrlParamsOverride,
            this.ijkExtraOptions
        );
      }
    }
  }

  /**
   * Every method here is abstract, so an implementer must provide all of them, including the
   * deprecated ones. Several events come in pairs: a deprecated form taking a long roomId and a
   * newer form, usually suffixed 2, taking a String roomId.
   */
  public static interface PeerCallback {

    /**
     * Takes only the veName string; there is no room id or uid in this success event.
     */
    @ObjectiveCName(value = "onRsSuccess:")
    public void onRsSuccess(String veName);
    /**
     * 进入房间发生错误
     */
    @ObjectiveCName(value = "onError:andData:")
    public void onError(int what, String extra);

    /**
     * 其他人收到这个 veName 的第1帧音频
     */
    @Deprecated
    @ObjectiveCName(value = "onReceivePeerAudioSuccess:andUid:")
    public void onReceivePeerAudioSuccess(long roomId, String uid);

    /**
     * 其他人收到这个 veName 的第1帧音频
     */
    @ObjectiveCName(value = "onReceivePeerAudioSuccess2:andUid:")
    public void onReceivePeerAudioSuccess2(String roomId, String uid);

    /**
     * 其他人收到这个 veName 的第1帧视频
     */
    @Deprecated
    @ObjectiveCName(value = "onReceivePeerVideoSuccess:andUid:")
    public void onReceivePeerVideoSuccess(long roomId, String uid);

    /**
     * 其他人收到这个 veName 的第1帧视频
     */
    @ObjectiveCName(value = "onReceivePeerVideoSuccess2:andUid:")
    public void onReceivePeerVideoSuccess2(String roomId, String uid);

    /**
     * 其他人收到这个 veName 周期性的文件（上传 cap 文件回调）
     */
    @ObjectiveCName(value = "onUserCapResult:")
    public void onUserCapResult(Map<User, Map<User, List<Cap>>> userCapMap);

    /**
     * 其他人收到这个 veName 的音视频缓冲状态
     */
    @ObjectiveCName(value = "onReceivePeerBufferEvent:uid:veName:media:event:")
    public void onReceivePeerBufferEvent(String roomId, String uid, String veName, int media, int event);

    /**
     * 其他人的 veName 推流成功. (包括断线重连后推流成功)
     */
    @ObjectiveCName(value = "onPushStreamingSuccess:andUid:")
    public void onPushStreamingSuccess(String roomId, String uid);

    /**
     * 被 rs 剔除出房间
     */
    @ObjectiveCName(value = "onKickout:")
    public void onKickout(String roomId);

    /**
     * 通用对外事件
     * @param eventListJson 事件列表json，形如 "[{\"int_type\": 0, \"str_type\": \"TYPE1\", \"int_reason\": 0, \"str_reason\": \"REASON1\"}, ...]"
     */
    @ObjectiveCName(value = "onReceiveEventFromPusher:andUid:andEventContent:")
    public void onReceiveEventFromPusher(String roomId, String uid, String eventListJson);

    /**
     * Carries only the event-list JSON, without the roomId and uid that onReceiveEventFromPusher
     * passes.
     */
    @ObjectiveCName(value = "onReceiveEventFromPlayer:")
    public void onReceiveEventFromPlayer(String eventListJson);

    /**
     * 网络质量回调(只返回播放质量统计信息)
     * @param netStatusJson 具体字段信息如下:
     *  { //统计信息
     *    uid: "", //视频唯一id
     *    vbr: "", //影片实时码率
     *    vfps: "", //帧率
     *    totalBytes: "",//已下载的总字节数
     *    playFlag: "", //播放开关状态(0 => 播放器没鉴权前停播，1 => 播放器鉴权后正常播放)
     *    vref: "", //实时缓冲区时长(毫秒)
     *    dropRate: "", //丢包率(0 ~ 1)
     *    aref: "", //音频缓冲区时长(毫秒)
     *    rtt: "", //网络延迟(毫秒)
     *    bufCount: "", //缓冲次数
     *  }
     */
    @ObjectiveCName(value = "onNetStatusResult:andVeName:andContent:")
    public void onNetStatusResult(String roomId, String uid, String netStatusJson);

    /**
     * 本地推流状态变化
     */
    @ObjectiveCName(value = "onPushStatusChange:")
    public void onPushStatusChange(int status);

    /**
     * 自己的共享麦状态变化 (本端调用 setMicState(...) 时会产生此回调)
     */
    @ObjectiveCName(value = "onMicStateChangeBySelf:WithMicVolume:withMicSelfControl:")
    public void onMicStateChange(boolean isPubMicOpen, int volumeInPercent, boolean isAllowSelfControl);

    /**
     * 其他人的共享麦更新 (房间内的其他人调用 setMicState(...) 或他们的时间戳发生变化时会产生此回调)
     */
    @ObjectiveCName(value = "onOthersMicStateChange:")
    public void onOthersMicStateChange(List<MicState> micStateList);

    /**
     * 房间内有人进出
     */
    @Deprecated
    @ObjectiveCName(value = "onPeerLeft:andUid:")
    public void onPeerLeft(long roomId, String uid);
    /**
     * String-roomId form of the deprecated onPeerLeft above.
     */
    @ObjectiveCName(value = "onPeerLeft2:andUid:")
    public void onPeerLeft2(String roomId, String uid);

    /**
     * 播放器音量变化
     */
    @ObjectiveCName(value = "onPlayerVolumeChangeWithRoomId:withUid:withVeName:withVolume:")
    public void onPlayerVolumeChange(String roomId, String uid, String veName, int volumeInPercent);

    /**
     * 收到应用层自定义消息
     */
    @Deprecated
    @ObjectiveCName(value = "onMessageOutput:withReceiveUid:withMessage:")
    void onMessageOutput(long roomId, String fromUid, String message);
    /**
     * Deprecated like onMessageOutput; it differs only in taking the room id as a String.
     */
    @Deprecated
    @ObjectiveCName(value = "onMessageOutput2:withReceiveUid:withMessage:")
    void onMessageOutput2(String roomId, String fromUid, String message);
    /**
     * Adds the sender's veName to what onMessageOutput2 delivers.
     */
    @ObjectiveCName(value = "onMessageOutput3:withReceiveUid:withReceiverVeName:withMessage:")
    void onMessageOutput3(String roomId, String fromUid, String fromVeName, String message);


    /**
     * Reports two separate levels, captureVolume and streamingVolume, in one call.
     */
    @ObjectiveCName(value = "onAudioCaptureVolumeChangeWithCaptureVolume:withStreamingVolume:")
    public void onAudioCaptureVolumeChange(int captureVolume, int streamingVolume);

    /**
     * 调整音视频延时.
     * @param pushDelayInMs 本地上行延时,单位ms
     * @param otherPushDelayInMs //其他上行延时,单位ms
     */
    @ObjectiveCName(value = "onPushDelayTooLarge:delayMs:")
    public void onPushDelayTooLarge(int pushDelayInMs, int otherPushDelayInMs);

    /**
     * Delay is given per room and veName as an int; unlike onPushDelayTooLarge it names which
     * pusher it concerns.
     */
    @ObjectiveCName(value = "onOtherPusherDelay:andVeName:andDelay:")
    void onOtherPusherDelay(String roomId, String veName, int delay);

    /**
     * 收到客户端自定义消息
     */
    @ObjectiveCName(value = "onReceiveAppMessageWithRid:withFromUid:withFromVeName:withData:")
    void onReceiveAppMessage(String rid, String fromUid, String fromVeName, String data);

    /**
     * Takes no arguments, so an implementer cannot tell from the call alone which room or stream
     * the camera belongs to.
     */
    @ObjectiveCName(value = "onCameraStart")
    void onCameraStart();

    /**
     * Has no ObjectiveCName, so j2objc applies its default method naming; the same holds for
     * onTranscoderDestroyed, onLeftAlliRoom, onMixerMusicStart and onMetronomeStopped.
     */
    public void onTranscoderCreated();

    public void onTranscoderDestroyed();

    @ObjectiveCName(value = "onPsTimerFired:")
    public void onPsTimerFired(String roomId);

    /**
     * The device type is the nested AudioDevice of AudioDeviceManager from the api package.
     */
    @ObjectiveCName(value = "onAudioDeviceChanged:")
    void onAudioDeviceChanged(AudioDeviceManager.AudioDevice device);

    @ObjectiveCName(value = "onReceiveAppPrivateData:")
    void onReceiveAppPrivateData(String data);

    //留存推拉流频率
    @Deprecated
    @ObjectiveCName(value = "onIAEvent:andUid:andEventContent:")
    public void onIAEvent(long roomId, String uid, String contentJson);
    /**
     * Deprecated String-roomId form of onIAEvent; both variants are deprecated.
     */
    @Deprecated
    @ObjectiveCName(value = "onIAEvent2:andUid:andEventContent:")
    public void onIAEvent2(String roomId, String uid, String contentJson);

    /**
     * Deprecated long-roomId form; onJoinediRoom2 below takes the room id as a String.
     */
    @Deprecated
    @ObjectiveCName(value = "onJoinediRoom:")
    public void onJoinediRoom(long roomId);
    @ObjectiveCName(value = "onJoinediRoom2:")
    public void onJoinediRoom2(String roomId);

    /**
     * Deprecated long-roomId form; onLeftiRoom2 below takes the room id as a String.
     */
    @Deprecated
    @ObjectiveCName(value = "onLeftiRoom:")
    void onLeftiRoom(long roomId);
    @ObjectiveCName(value = "onLeftiRoom2:")
    void onLeftiRoom2(String roomId);

    /**
     * Deprecated long-roomId form; oniRoomDestroyed2 below takes the room id as a String.
     */
    @Deprecated
    @ObjectiveCName(value = "oniRoomDestroyed:")
    void oniRoomDestroyed(long roomId);
    @ObjectiveCName(value = "oniRoomDestroyed2:")
    void oniRoomDestroyed2(String roomId);

    /**
     * Carries no room id, unlike the per-room leave callbacks above.
     */
    void onLeftAlliRoom();

    @ObjectiveCName(value = "onChangeExternalState:")
    void onChangeExternalState(String reason);

    /**
     * Same parameter list and shape as onVeNameChanged below; both are separate abstract methods,
     * so an implementer handles them independently.
     */
    @ObjectiveCName(value = "onChangeVeName:withUid:withOldVeName:withNewVeName:")
    void onChangeVeName(String rid, String uid, String oldVeName, String newVeName);

    /**
     * The self counterpart of onChangeExternalState, with the same single reason string.
     */
    @ObjectiveCName(value = "onChangeSelfExternalState:")
    void onChangeSelfExternalState(String reason);

    @ObjectiveCName(value = "onVeNameChanged:withUid:withOldVeName:withNewVeName:")
    void onVeNameChanged(String rid, String uid, String oldVeName, String newVeName);

    /**
     * Gives only a uid, with no room id or veName.
     */
    @ObjectiveCName(value = "onMainVeLeft:")
    void onMainVeLeft(String uid);

    @ObjectiveCName(value = "onPeerVeLeft:andUid:andVeName:")
    void onPeerVeLeft(String rid, String uid, String veName);

    @ObjectiveCName(value = "onPeerVeJoined:andUid:andVeName:")
    void onPeerVeJoined(String rid, String uid, String veName);

    /**
     * The self mode arrives as a bare int; onRoomAxModeListChanged delivers per-user modes as
     * UserAxMode objects instead.
     */
    @ObjectiveCName(value = "onSelfAxModeChanged:")
    void onSelfAxModeChanged(int mode);

    @ObjectiveCName(value = "onRoomAxModeChanged:")
    void onRoomAxModeChanged(int mode);

    @ObjectiveCName(value = "onRoomAxModeListChanged:")
    void onRoomAxModeListChanged(List<UserAxMode> axModeList);

    /**
     * Audio and video enablement arrive together, so one call reports both flags for the named
     * rid, uid and veName.
     */
    @ObjectiveCName(value = "onPeerPushStatusChanged:uid:veName:audio:video:")
    void onPeerPushStatusChanged(String rid, String uid, String veName, boolean isAudioEnable, boolean isVideoEnable);

    @ObjectiveCName(value = "onNetworkChange:")
    void onNetworkChange(int type);

    @ObjectiveCName(value = "onAecStatusChanged:")
    void onAecStatusChanged(boolean hasEchoCancellation);

    /**
     * The only method in this interface that returns a value; it is asked for a container object
     * for the given rid, uid and veName and is typed Object, so any platform view type can be
     * returned.
     */
    @ObjectiveCName(value = "createWindowContainer:uid:veName:")
    Object createWindowContainer(String rid, String uid, String veName);

    /**
     * The mixer events from here to the end repeat those of the deprecated MixerCallback, with
     * onMixerMusicProgressChanged in place of onProgressChanged.
     */
    void onMixerMusicStart();

    @ObjectiveCName(value = "onMixerMusicProgressChanged:progressPercent:")
    void onMixerMusicProgressChanged(long timeStampMs, float progressPercent);

    @ObjectiveCName(value = "onMixerMusicFinished:")
    void onMixerMusicFinished(int localMusic);

    @ObjectiveCName(value = "onMixerMusicError:code:")
    void onMixerMusicError(int mixType, int errorCode);

    void onMetronomeStopped();
  }

  /**
   * Every method is deprecated; the two progress callbacks differ in both Java name and selector,
   * onProgressChanged here against onMixerMusicProgressChanged in PeerCallback, while the finished
   * and error selectors match.
   */
  @Deprecated  /* reserved only */
  @ObjectiveCName("PIMixerCallback")
  public static interface MixerCallback {
    @Deprecated
    void onMixerMusicStart();

    @Deprecated
    @ObjectiveCName(value = "onProgressChanged:progressPercent:")
    void onProgressChanged(long timeStampMs, float progressPercent);

    @Deprecated
    @ObjectiveCName(value = "onMixerMusicFinished:")
    void onMixerMusicFinished(int localMusic);

    @Deprecated
    @ObjectiveCName(value = "onMixerMusicError:code:")
    void onMixerMusicError(int mixType, int errorCode); // PIMixerType, PIErrorCode encoded

    @Deprecated
    void onMetronomeStopped();
  }

  /**
   * Plain int constants with no enum type, so the compiler does not stop a value from one group
   * being passed where another group is expected.
   */
  public static final int MEDIA_TYPE_AUDIO = 1;
  public static final int MEDIA_TYPE_VIDEO = 2;

  public static final int MEDIA_EVENT_BUFFER_START = 1;
  public static final int MEDIA_EVENT_BUFFER_END = 2;
  public static final int POWZA_CALLBACK_CHANNEL_END = 3;

  public static final String SIG_MSG_SDK = "SIG_MSG_SDK";
  public static final String SIG_MSG_APP = "SIG_MSG_APP";

  /**
   * APP_SIG is 0 and is the builder's default sigMode; SDK_SIG and MIX_SIG are declared before it
   * although they are numerically larger.
   */
  public static final int SDK_SIG = 1;
  public static final int APP_SIG = 0;
  public static final int MIX_SIG = 2;
  public static final int PLAY_STREAM_MODE_MULTI_STREAM = 1;
  public static final int PLAY_STREAM_MODE_LOW_DELAY = 2;
  public static final int PLAY_STREAM_MODE_TRANS_SEG = 3;
  public static final int PLAY_STREAM_MODE_MSC = 4;
  public static final int PLAY_STREAM_MODE_EXTERNAL_CDN = 5;

  /**
   * The two values are not consecutive: 1 and 8.
   */
  public static final int MODE_NORMAL = 1;
  public static final int MODE_AUDIO_ONLY = 8;

  public static final int FEATURE_DISABLE = 0;
  public static final int FEATURE_ENABLE = 1;

  public static final String PUSH_PROFILE_HD = "HD";
  public static final String PUSH_PROFILE_SD = "SD";

  public static final String MULTI_AUDIO_TRACK_HD = "MULTI_AUDIO_TRACK_HD";
  public static final String MULTI_AUDIO_TRACK_SD = "MULTI_AUDIO_TRACK_SD";

  /**
   * 拉流模式 影响是否需要鉴权 并不代表是否需要转码服务器转播
   *
   * 全量,全部播放,无鉴权
   */
  public static final int SDK_PLAY_BOTH = 0;
  /**
   * 互动模式,只拉视频流,鉴权
   */
  public static final int SDK_PLAY_VIDEO_ONLY = 1;
  /**
   * 连麦模式,只拉音频流, 鉴权
   */
  public static final int SDK_PLAY_AUDIO_ONLY = 2;

  /**
   * 录制模式, 由客户端来进行拉流 并进行录制 sdk只负责推流
   */
  public static final int SDK_PLAY_NONE = 3;

  /**
   * These start at 1, unlike RECV_ and STOP_ACTION_ below, which start at 0.
   */
  public static final int STREAM_MODE_NONE = 1;
  public static final int STREAM_MODE_ALL = 2;
  public static final int STREAM_MODE_PARTIAL = 3;
  public static final int STREAM_MODE_ONLY_ONE = 4;

  public static final int RECV_AUDIO_AND_VIDEO = 0;
  public static final int RECV_AUDIO_ONLY = 1;

  public static final int STOP_ACTION_STOP_STREAMING = 0;
  public static final int STOP_ACTION_KEEP_AUDIO = 1;
  public static final int STOP_ACTION_KEEP_ALL = 2;

  public static final int LEAVE_ORIGIN_BEHAVIOR_LEAVE_ALL = 0;
  public static final int LEAVE_ORIGIN_BEHAVIOR_ALLOC_NEW_SLOT = 1;

  public static final int TARGETS_FILTER_MODE_ACCEPT = 0;
  public static final int TARGETS_FILTER_MODE_REJECT = 1;

  public static final int NETWORK_DEVICE_MOBILE = 0;
  public static final int NETWORK_DEVICE_WIFI = 1;

  /**
   * recvVideo recvAudio 1个为true 另外一个为false
   */
  public static final int SCENE_PLAY_TYPE_NONE_ONE = 0;
  /**
   * recvVideo recvAudio都为true
   */
  public static final int SCENE_PLAY_TYPE_NONE_ALL = 1;

  /**
   * oneShot 接收 recvVideo recvAudio 1个为true 另外一个为false
   */
  public static final int SCENE_PLAY_TYPE_ONE_ONE = 2;
  /**
   * oneShot 接收 recvVideo recvAudio都为true
   */
  public static final int SCENE_PLAY_TYPE_ONE_ALL = 3;


  /**
   * Continue the SCENE_PLAY_TYPE numbering after SCENE_PLAY_TYPE_ONE_ALL, giving the group six
   * values 0 through 5.
   */
  public static final int SCENE_PLAY_TYPE_ALL_ONE = 4;
  public static final int SCENE_PLAY_TYPE_ALL_ALL = 5;

  /**
   * Error codes are not declared in numeric order and Java accepts duplicate int constants
   * silently, so check the whole list, including the 3000 range and the codes 2032, 2033 and 2040
   * declared further down, before choosing a new number.
   */
  public static final int ERR_RS_API_TIMEOUT = 10000;
  public static final int ERR_RS_UNKNOWN = 10001;
  public static final int ERR_RS_CHANGE_ROLE = 2009;//网络问题导致丢失主动权
  public static final int ERR_FEATURE_GROUP_CHAT = 2000;
  public static final int ERR_JOIN_WITH_LOCAL_AUDIO_CAP = 3100;
  public static final int ERR_LOCAL_AUDIO_CAP_AFTER_JOINED = 3101;

  public static final int ERR_INVALID_MESSAGE = 2004;
  public static final int ERR_HB_TIMEOUT = 2010;
  public static final int ERR_PUSH_TIMEOUT = 2011;
  public static final int ERR_BACKGROUND_TIMEOUT = 2012;
  public static final int ERR_INVALID_PLAY_TARGET = 2013;
  public static final int ERR_WINDOW_DUPLICATE_ZINDEX = 2018;
  public static final int ERR_MULTIPLE_FULLSCREEN_WINDOW = 2019;
  public static final int ERR_FULLSCREEN_WINDOW_WITH_WRONG_ZINDEX = 2020;
  public static final int ERR_USERWINDOW_AND_VIEW_MISMATCH = 2021;
  public static final int ERR_ALLOC_WINDOW_FAIL = 2022;
  public static final int ERR_TRANSCODER_FATAL = 2023;
  public static final int ERR_SIG_CONNECT_FAIL = 2024;
  public static final int ERR_EMPTY_SIG_URL = 2025;
  public static final int ERR_DISCONNECTED = 2026;
  public static final int ERR_INVALID_LAYOUT_CONFIG = 2029;
  public static final int ERR_MULTIPLE_PEER = 2030;
  public static final int ERR_RESOURCE_BUSY = 2031;

  public static final int ERR_PZVT_REFRESH = 2050;

  // pzvt发现未进行上报地址（环路或者配置问题）
  public static final int ERR_REPORT_CAP_TIMEOUT = 2051;

  public static final int ERR_MIX_PZVT_ERROR_INITIATIVE = 3001;
  //被动拉流时出错（可能是动态更新或SDK bug）
  public static final int ERR_MIX_PZVT_ERROR_PASSIVITY= 3002;

  public static final int ERR_MIX_START_RS_ERROR = 3003;

  public static final int ERR_MIX_STOP_RS_ERROR = 3004;

  // 播放端音频设备错误（没有麦克风）
  public static final int ERR_PLAYER_ERR_AUDIO_DEV = 3005;

  // app_id + uid下 和策略中心策略不一致，可能sdk_v 配置有误
  public static final int ERR_WRONG_NAME= 2040;

  // 退出房间时销毁失败，join 不成功
  public static final int ERR_LEAVE_ALL_ROOM_ABNORMALLY= 2032;

  // pzvt 或者ps 长时间未播放上报
  public static final int ERR_LONG_TIME_NO_PLAY = 2033;


  public static final int MIX_TYPE_METRONOME = 0;
  public static final int MIX_TYPE_MUSIC = 1;
  public static final int MIX_TYPE_SYNC_METRONOME = 2;
  public static final int MIX_TYPE_SYNC_MUSIC = 3;

  public static final int MIX_MUSIC_TYPE_LOCAL = 0;
  public static final int MIX_MUSIC_TYPE_ONLINE = 1;

  /**
   * Only 0 means success; the error results use the 1000 range, and four of those are deprecated.
   */
  public static final int RS_RESULT_SUCCESS = 0;
  @Deprecated
  public static final int RS_RESULT_ERROR_INVALID_ROOM_ID = 1001;
  @Deprecated
  public static final int RS_RESULT_ERROR_INVALID_UID = 1002;
  @Deprecated
  public static final int RS_RESULT_ERROR_OPERATION_NOT_ALLOWED = 1009;
  @Deprecated
  public static final int RS_RESULT_ERROR_OPERATION_FAIL = 1010;
  public static final int RS_RESULT_ERROR_JOIN_NOT_EXIST_ROOM = 1101;
  public static final int RS_RESULT_ERROR_LEAVE_NOT_EXIST_ROOM = 1102;
  public static final int RS_RESULT_ERROR_LEAVE_NOT_JOINED_ROOM = 1103;
  public static final int RS_RESULT_ERROR_JOIN_FULL_ROOMS = 1104;
  public static final int RS_RESULT_ERROR_LEAVE_ORIGIN_ALLOC_NEW_FAIL = 1105;
  public static final int RS_RESULT_ERROR_INTERNAL_DATA_INCONSISTENT = 1106;
  public static final int RS_RESULT_ERROR_BOTH_MERGE_SPLIT_INFO_PRESENT = 1107;
  public static final int RS_RESULT_ERROR_INVALID_RESPONSE = 1109;
  /**
   * CONNECTION_ values run without gaps from 0 for unknown to 8 for none.
   */
  public static final int CONNECTION_UNKNOWN = 0;
  public static final int CONNECTION_ETHERNET = 1;
  public static final int CONNECTION_WIFI = 2;
  public static final int CONNECTION_4G = 3;
  public static final int CONNECTION_3G =4;
  public static final int CONNECTION_2G = 5 ;
  public static final int CONNECTION_UNKNOWN_CELLULAR = 6;
  public static final int CONNECTION_BLUETOOTH = 7;
  public static final int CONNECTION_NONE = 8;

  /**
   * Role numbering starts at 2.
   */
  public static final int ROLE_NORMAL = 2;
  public static final int ROLE_VIEWER = 3;
  public static final int ROLE_FLEX = 4;  // 旁路/转流转码/pipeline

  public static final int LAYOUT_TYPE_SDK = 1;
  public static final int LAYOUT_TYPE_APP = 2;

  /**
   * AX_ values are declared out of numeric order: 100, 300, 350, 500, 550, 600 and 650 across the
   * group.
   */
  public static final int AX_A50_BASE = 500;

  public static final int AX_A50_HIGH = 550;

  public static final int AX_ADL_BASE = 300;

  public static final int AX_A40_HIGH = 650;
  public static final int AX_A40_BASE = 600;
  public static final int AX_ADL_HIGH = 350;
  public static final int AX_A200 = 100;

  public static final int PZVT_AVAILABLE = 1;
  public static final int PZVT_UNAVAILABLE = 0;


  /**
   * Together these AEC_ constants take every value from 1 to 10, declared out of order;
   * AEC_FORCE_OFF (1) is the builder's default aecMode.
   */
  public static final int AEC_FORCE_OFF = 1;
  public static final int AEC_FORCE_ON = 2;
  public static final int AEC_AUTO = 3;
  public static final int AEC_PREFER_ON = 4;

  public static final int AEC_SW_ONLY_AEC3 = 7;
  public static final int AEC_HW_ONLY = 6;

  public static final int AEC_EARPHONE = 5;
  public static final int AEC_SW_ONLY_AECM = 8;
  public static final int AEC_HW_SW_AEC3 = 9;
  public static final int AEC_HW_SW_AECM = 10;



  public static final int DOMAIN_RESOLVER_NONE = 0;
  public static final int DOMAIN_RESOLVER_ALI_DNS = 1;

  public static final int REASON_LEAVE_ROOM = 0;
  public static final int REASON_KICK_OUT = 1;
  public static final int REASON_MAIN_VE_LEFT = 2;

  public static final int STATUS_INFO_TYPE_PZVT_DELAY = 1;
  public static final int STATUS_INFO_TYPE_OTHER_PUSH_DELAY = 2;

  /**
   * FORCE_TCP is 0 although it is declared after the two PREFER values.
   */
  public static final int PREFER_TCP = 1;
  public static final int PREFER_PTCP = 2;
  public static final int FORCE_TCP = 0;

  public static final int CORE_STATUS_NET_RESULT = 1;

  public static final int PROTO_MODE_PSP = 0;
  public static final int PROTO_MODE_PDP_PROXY = 1;
  public static final int PROTO_MODE_PDP_PURE = 2;

  // updated from the room server's rx config
  static volatile int rxTimeout = 5000;
  /**
   * Starts at 3 and, like the other volatile rx fields, keeps its default until a fetched rx
   * config overwrites it in applyConfig.
   */
  static volatile int rxRetry = 3;
  static volatile int rxFunctionBcInterval = 8;
  /**
   * This and the next two fields start at 0 and stay 0 until applyConfig copies a server value.
   */
  static volatile int httpOverPtcpThreshold;
  static volatile int rsTransport;
  static volatile int wsOverPtcpThreshold;
  // room server post timeout (ms), tries per post and the over-PTCP threshold, set by PIiRoom
  static volatile int timeoutThreshold = PIiRoomShared.DEFAULT_RS_TIMEOUT_THRESHOLD;
  /**
   * Starts at 3; nothing in this class writes it after initialisation.
   */
  static volatile int rsPostMaxTimes = 3;
  static volatile int overPtcpThreshold;
  /**
   * A compile-time constant, so timeoutThreshold above already reads 5000 even though it is
   * declared earlier in the class.
   */
  public static final int DEFAULT_RS_TIMEOUT_THRESHOLD = 5000;
  public static final int DEFAULT_ROOM_SIZE = 9;

  /**
   * Starts at 0 and is replaced only by the server's ws_over_ptcp_hb value.
   */
  static volatile int wsOverPtcpHb;

  /**
   * Default 2000 is replaced by the server's vrecv_bufev_th value when a config with rx_config
   * arrives.
   */
  static volatile int videoReceiveBufferEventThreshold = 2000;

  static String groupId;
  /**
   * Neither this nor rsPort is volatile or written in this class; both read 0 until assigned
   * elsewhere in the package.
   */
  static int ndSelect;
  static int rsPort;

  /**
   * Like the getters below, this reads the current static value with no locking, so callers see
   * whatever the last applyConfig or default left there.
   */
  public static int getWsOverPtcpHb() {
    return wsOverPtcpHb;
  }

  public static int getRsTransport() {
    return rsTransport;
  }

  public static int getWsOverPtcpThreshold() {
    return wsOverPtcpThreshold;
  }

  public static int getHttpOverPtcpThreshold() {
    return httpOverPtcpThreshold;
  }

  public static int getRxFunctionBcInterval() {
    return rxFunctionBcInterval;
  }

  public static int getRxRetry() {
    return rxRetry;
  }

  public static int getRxTimeout() {
    return rxTimeout;
  }

  public static int getRsTimeoutThreshold() {
    return timeoutThreshold;
  }

  public static int getRsPostMaxTimes() {
    return rsPostMaxTimes;
  }

  public static int getRsPort() {
    return rsPort;
  }

  public static int getNdSelect() {
    return ndSelect;
  }

  public static String getGroupId() {
    return groupId;
  }

  public static int getVideoReceiveBufferEventThreshold() {
    return videoReceiveBufferEventThreshold;
  }

  /**
   * Asks the given client for the room's config and hands it an RsCallback; the static rx fields
   * change only when that callback's onResponse runs, not when this method returns.
   */
  private static void applyRxConfig(RoomServerClient roomServerClient, String roomId, Runnable onSuccess) {

    roomServerClient.getConfig(roomId, new RsCallback<ConfigResult>(){

      @Override
      public void onResponse(ConfigResult response) {
        // All copying is delegated to applyConfig so the response path has a single place that
        // writes the shared fields.
        applyConfig(response);
      }

      // Failures are ignored: every field keeps its previous value and onSuccess is not run, so
      // onSuccess is the only completion signal a caller receives.
      @Override
      public void onFailure(int error) {

      }

      // Called from onResponse; it runs on whatever thread the client uses to deliver the
      // response.
      public void applyConfig(ConfigResult response) {
        RxConfigSpec rxConfigSpec = response.rx_config();
        // A response without rx_config changes nothing and does not run onSuccess, just like a
        // failure.
        if (rxConfigSpec != null) {
          rxTimeout = rxConfigSpec.rx_timeout();
          rxRetry = rxConfigSpec.rx_retry();
          rxFunctionBcInterval = rxConfigSpec.fs_bc_interval();
          // Goes through the public setters, so a server value replaces any limit the app set
          // earlier, and a later app call replaces the server value in turn.
          setMaxDropRate(rxConfigSpec.nt_mdr());
          setMaxAvgRtt(rxConfigSpec.nt_mar());
          rsTransport = rxConfigSpec.rs_transport();
          httpOverPtcpThreshold = rxConfigSpec.http_over_ptcp_th();
          wsOverPtcpThreshold = rxConfigSpec.ws_over_ptcp_th();
          wsOverPtcpHb = rxConfigSpec.ws_over_ptcp_hb();
          videoReceiveBufferEventThreshold = rxConfigSpec.vrecv_bufev_th();
          // Runs only after every field above has been written, so onSuccess sees the new values;
          // a null onSuccess is allowed.
          if (onSuccess != null) {
            onSuccess.run();
          }
        }
      }
    });
  }

  /**
   * Returns immediately; the fetch and the field updates happen later on a separately started
   * thread.
   */
  @ObjectiveCName(value = "getRxConfig:roomServer:onSuccess:")
  public static void getRxConfig(String roomId, RoomServerClient roomServerClient, Runnable onSuccess) {
    // Each call starts its own thread and its own request, so overlapping calls each apply their
    // response, and the last response to arrive decides the final values.
    new Thread(() -> applyRxConfig(roomServerClient, roomId, onSuccess)).start();
  }

}

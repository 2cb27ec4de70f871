/*
 * Immutable result of a change or refresh call, read from JSON through the generated Gson adapter.
 * It carries room membership, push and play targets, stream event commands, signalling settings
 * and assorted config values. Most reference fields are @Nullable, and the get...Safely methods
 * turn a null list into an empty one so callers can iterate without null checks. builder() starts
 * the four int fields at 0. createPreloadResult uses it to assemble a result in code for a single
 * room and play target. The nested Sig and AudioCaptureThresholds types are parsed the same way as
 * parts of the result.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

@AutoValue
public abstract class ChangeRefreshResultSpec {
  /**
   * Nested types such as Sig and AudioCaptureThresholds each expose their own typeAdapter
   * alongside this one.
   */
  public static TypeAdapter<ChangeRefreshResultSpec> typeAdapter(Gson gson) {
    return new AutoValue_ChangeRefreshResultSpec.GsonTypeAdapter(gson);
  }

  public static Builder builder() {
    return new $AutoValue_ChangeRefreshResultSpec.Builder()
        .rs_result(0)
        .enable_ve_opt(0)
        .scene_play_type(0)
        .status_policy(0);
  }

  @Nullable
  public abstract List<String> joined_srooms();

  @Nullable
  public abstract List<PushTargetSpec> push_targets();

  @Nullable
  public abstract List<PlayTargetSpec> play_targets();

  @Nullable
  public abstract List<StreamEventCmd> stream_event_cmd();

  @Nullable
  public abstract List<UsAct> us_acts();

  @Nullable
  public abstract String app_private_data();

  @Nullable
  public abstract Sig sig();

  @Nullable
  public abstract SigCmd sigcmd();

  @Nullable
  public abstract AudioCaptureThresholds acth();

  @Nullable
  public abstract CaptureParam capture_param();

  @Nullable
  public abstract RxConfigSpec rx_config();

  @Nullable
  public abstract String ec_param();

  @Nullable
  public abstract String mc_global_params();

  @Nullable
  public abstract PIiRoomConfig room_config();

  public abstract int rs_result();

  public abstract int status_policy();

  public abstract int scene_play_type();

  public abstract int enable_ve_opt();

  /**
   * Returns the stored list itself when present and Collections.emptyList() when null. That empty
   * list is immutable, so callers must not add to the result. The other ...Safely methods follow
   * the same rule.
   */
  public List<String> getJoinedRoomsSafely() {
    return joined_srooms() == null ? Collections.emptyList() : joined_srooms();
  }

  public List<PushTargetSpec> getPushTargetsSafely() {
    return push_targets() == null ? Collections.emptyList() : push_targets();
  }

  public List<PlayTargetSpec> getPlayTargetsSafely() {
    return play_targets() == null ? Collections.emptyList() : play_targets();
  }

  public List<StreamEventCmd> getStreamEventCmdsSafely() {
    return stream_event_cmd() == null ? Collections.emptyList() : stream_event_cmd();
  }

  public List<UsAct> getActsSafely() {
    return us_acts() == null ? Collections.emptyList() : us_acts();
  }

  /**
   * builder() defaults enable_ve_opt to 0, not to this value, so a result only carries 1 if it was
   * set explicitly or read from JSON.
   */
  public static final int ENABLE_VE_OPT = 1;

  @AutoValue.Builder
  public abstract static class Builder {
    @ObjectiveCName("joined_srooms:")
    public abstract Builder joined_srooms(List<String> joined_srooms);

    @ObjectiveCName("play_targets:")
    public abstract Builder play_targets(List<PlayTargetSpec> play_targets);

    @ObjectiveCName("push_targets:")
    public abstract Builder push_targets(List<PushTargetSpec> push_targets);

    @ObjectiveCName("capture_param:")
    public abstract Builder capture_param(CaptureParam capture_param);

    @ObjectiveCName("rs_result:")
    public abstract Builder rs_result(int rs_result);

    @ObjectiveCName("mc_global_params:")
    public abstract Builder mc_global_params(String params);

    @ObjectiveCName("room_config:")
    public abstract Builder room_config(PIiRoomConfig config);

    @ObjectiveCName("app_private_data:")
    public abstract Builder app_private_data(String app_private_data);

    @ObjectiveCName("status_policy:")
    public abstract Builder status_policy(int status_policy);

    @ObjectiveCName("scene_play_type:")
    public abstract Builder scene_play_type(int scene_play_type);

    @ObjectiveCName("acth:")
    public abstract Builder acth(AudioCaptureThresholds acth);

    @ObjectiveCName("ec_param:")
    public abstract Builder ec_param(String ec_param);

    @ObjectiveCName("rx_config:")
    public abstract Builder rx_config(RxConfigSpec rx_config);

    @ObjectiveCName("sig:")
    public abstract Builder sig(Sig sig);

    @ObjectiveCName("sigcmd:")
    public abstract Builder sigcmd(SigCmd sigCmd);

    @ObjectiveCName("stream_event_cmd:")
    public abstract Builder stream_event_cmd(List<StreamEventCmd> stream_event_cmd);

    @ObjectiveCName("us_acts:")
    public abstract Builder us_acts(List<UsAct> us_acts);

    @ObjectiveCName("enable_ve_opt:")
    public abstract Builder enable_ve_opt(int enable_ve_opt);

    public abstract ChangeRefreshResultSpec build();
  }

  /**
   * Signalling connection settings nested in the result under the key sig; create fills all five
   * fields directly.
   */
  @AutoValue
  public abstract static class Sig {
    public static TypeAdapter<Sig> typeAdapter(Gson gson) {
      return new AutoValue_ChangeRefreshResultSpec_Sig.GsonTypeAdapter(gson);
    }

    public static Sig create(
        String url,
        int reconnection_attempts,
        int reconnection_delay,
        int timeout,
        int transport) {
      return new AutoValue_ChangeRefreshResultSpec_Sig(
          url, reconnection_attempts, reconnection_delay, timeout, transport);
    }

    @Nullable
    public abstract String url();

    public abstract int reconnection_attempts();

    public abstract int reconnection_delay();

    public abstract int timeout();

    public abstract int transport();

    /**
     * Unlike the outer builder(), Sig.builder() presets nothing, so all four int setters must be
     * called before build() or AutoValue throws IllegalStateException.
     */
    @AutoValue.Builder
    public abstract static class Builder {
      @ObjectiveCName("url:")
      public abstract Builder url(String value);

      @ObjectiveCName("reconnection_attempts:")
      public abstract Builder reconnection_attempts(int value);

      @ObjectiveCName("reconnection_delay:")
      public abstract Builder reconnection_delay(int value);

      @ObjectiveCName("timeout:")
      public abstract Builder timeout(int value);

      @ObjectiveCName("transport:")
      public abstract Builder transport(int value);

      public abstract Sig build();
    }

    public static Builder builder() {
      return new $AutoValue_ChangeRefreshResultSpec_Sig.Builder();
    }
  }

  /**
   * Builds a result in code for one room: joined_srooms holds only roomId, and play_targets holds
   * one PlayTargetSpec from creatorUid. Every int field keeps its builder() default of 0, and the
   * remaining nullable fields stay null.
   */
  @ObjectiveCName("createPreloadResultWithCreatorUid:withRoomId:withPlayStreamMode:withUrl:")
  public static ChangeRefreshResultSpec createPreloadResult(
      String creatorUid, String roomId, int playStreamMode, String url) {
    // play stream modes are 1-based; the url goes into the slot for the given mode
    final List<String> mainUrls = Arrays.asList("", "", "", "", "");
    // Arrays.asList gives a fixed-size list of five, so set works but the mode must lie in 1..5.
    // Mode 3 writes index 2, giving ["", "", url, "", ""], while mode 0 or 6 throws
    // IndexOutOfBoundsException.
    mainUrls.set(playStreamMode - 1, url);
    // to_uid is an empty string, and pzb_data is a separate list of five empty strings, the same
    // length as the url list.
    final PlayTargetSpec playTargetSpec =
        PlayTargetSpec.builder()
            .play_stream_mode(playStreamMode)
            .srid(roomId)
            .to_uid("")
            .from_uid(creatorUid)
            .pzb_data(Arrays.asList("", "", "", "", ""))
            .url(mainUrls)
            .build();
    // Built with no setters called, so this step depends on RxConfigSpec.builder() accepting an
    // instance with nothing set.
    final RxConfigSpec rxConfig = RxConfigSpec.builder().build();
    // builder() supplies 0 for rs_result, status_policy, scene_play_type and enable_ve_opt, so the
    // preload result reports all four as 0.
    return ChangeRefreshResultSpec.builder()
        .joined_srooms(Collections.singletonList(roomId))
        .play_targets(Collections.singletonList(playTargetSpec))
        .rx_config(rxConfig)
        .build();
  }

  /**
   * Six int thresholds read as part of the result under the key acth; this class declares no
   * factory or builder, so within it the type adapter is the only way to create one.
   */
  @AutoValue
  public abstract static class AudioCaptureThresholds {
    public static TypeAdapter<AudioCaptureThresholds> typeAdapter(Gson gson) {
      return new AutoValue_ChangeRefreshResultSpec_AudioCaptureThresholds.GsonTypeAdapter(gson);
    }

    public abstract int mtry();

    public abstract int cint();

    public abstract int chty();

    public abstract int died();

    public abstract int clci();

    public abstract int lcif();
  }
}

/*
 * Immutable request body for change and refresh calls, turned into JSON by the generated Gson type
 * adapter, whose keys follow the snake_case accessor names. Callers create it through the static
 * factories. The change variants carry a list of room commands plus merge and split info. The
 * refresh variants carry an empty command list, append set to false and, in one overload, a list
 * of capability specs. Every factory fills arrc with FEATURE_ENABLED and takes os from
 * PlatformInfo.getOsType() when it runs, so the caller chooses neither. Any field the chosen
 * factory has no parameter for is set to null or to an empty list.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;
import com.ixnefen.pi_iroom.utils.PlatformInfo;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

@AutoValue
public abstract class ChangeRefreshRequestSpec {

  /**
   * Each of the six factories writes this into arrc, so every instance they create has arrc equal
   * to 1.
   */
  private static final int FEATURE_ENABLED = 1;
  private static final int FEATURE_DISABLED = 0;

  /**
   * Returns the auto-value-gson adapter for this type, which uses accessor names such as
   * client_sdk_version and group_id as the JSON keys.
   */
  public static TypeAdapter<ChangeRefreshRequestSpec> typeAdapter(Gson gson) {
    return new AutoValue_ChangeRefreshRequestSpec.GsonTypeAdapter(gson);
  }

  @ObjectiveCName("initWithSdkVersion:deviceId:groupId:uid:append:cmds:mergeInfo:splitInfo:")
  public static ChangeRefreshRequestSpec change(
      String sdkVersion,
      String device,
      String groupId,
      String uid,
      boolean append,
      List<CmdSpec> cmds,
      String mergeInfo,
      String splitInfo) {
    return new AutoValue_ChangeRefreshRequestSpec(
        sdkVersion,
        device,
        groupId,
        uid,
        null,
        FEATURE_ENABLED,
        append,
        cmds,
        mergeInfo,
        splitInfo,
        Collections.emptyList(),
        null,
        PlatformInfo.getOsType());
  }

  /**
   * Works like the shorter change overload but forwards veName; mc_profile stays null and us_caps
   * is an empty list.
   */
  @ObjectiveCName("initWithSdkVersion:deviceId:groupId:uid:veName:append:cmds:mergeInfo:splitInfo:")
  public static ChangeRefreshRequestSpec change(
      String sdkVersion,
      String device,
      String groupId,
      String uid,
      String veName,
      boolean append,
      List<CmdSpec> cmds,
      String mergeInfo,
      String splitInfo) {
    return new AutoValue_ChangeRefreshRequestSpec(
        sdkVersion,
        device,
        groupId,
        uid,
        veName,
        FEATURE_ENABLED,
        append,
        cmds,
        mergeInfo,
        splitInfo,
        Collections.emptyList(),
        null,
        PlatformInfo.getOsType());
  }

  /**
   * The fullest change variant also forwards mcProfile, which makes it the only factory that sets
   * mc_profile.
   */
  @ObjectiveCName(
      "initWithSdkVersion:deviceId:groupId:uid:veName:append:cmds:mergeInfo:splitInfo:mcProfile:")
  public static ChangeRefreshRequestSpec change(
      String sdkVersion,
      String device,
      String groupId,
      String uid,
      String veName,
      boolean append,
      List<CmdSpec> cmds,
      String mergeInfo,
      String splitInfo,
      String mcProfile) {
    return new AutoValue_ChangeRefreshRequestSpec(
        sdkVersion,
        device,
        groupId,
        uid,
        veName,
        FEATURE_ENABLED,
        append,
        cmds,
        mergeInfo,
        splitInfo,
        Collections.emptyList(),
        mcProfile,
        PlatformInfo.getOsType());
  }

  /**
   * Refresh with capabilities: usCaps is the only list passed through, while rooms is empty,
   * append is false, and merge_info, split_info and mc_profile are null.
   */
  @ObjectiveCName("initWithSdkVersion:deviceId:groupId:uid:veName:caps:")
  public static ChangeRefreshRequestSpec refresh(
      String sdkVersion,
      String device,
      String groupId,
      String uid,
      String veName,
      List<UsCapSpec> usCaps) {
    return new AutoValue_ChangeRefreshRequestSpec(
        sdkVersion,
        device,
        groupId,
        uid,
        veName,
        FEATURE_ENABLED,
        false,
        Collections.emptyList(),
        null,
        null,
        usCaps,
        null,
        PlatformInfo.getOsType());
  }

  /**
   * Minimal refresh: ve_name is null and both rooms and us_caps are empty lists, so only the four
   * identifying strings, arrc and os carry values.
   */
  @ObjectiveCName("initWithSdkVersion:deviceId:groupId:uid:")
  public static ChangeRefreshRequestSpec refresh(
      String sdkVersion, String device, String groupId, String uid) {
    return new AutoValue_ChangeRefreshRequestSpec(
        sdkVersion,
        device,
        groupId,
        uid,
        null,
        FEATURE_ENABLED,
        false,
        Collections.emptyList(),
        null,
        null,
        Collections.emptyList(),
        null,
        PlatformInfo.getOsType());
  }

  /**
   * Works like the four-argument refresh but keeps veName; us_caps is an empty list rather than
   * null.
   */
  @ObjectiveCName("initWithSdkVersion:deviceId:groupId:uid:veName:")
  public static ChangeRefreshRequestSpec refresh(
      String sdkVersion, String device, String groupId, String uid, String veName) {
    return new AutoValue_ChangeRefreshRequestSpec(
        sdkVersion,
        device,
        groupId,
        uid,
        veName,
        FEATURE_ENABLED,
        false,
        Collections.emptyList(),
        null,
        null,
        Collections.emptyList(),
        null,
        PlatformInfo.getOsType());
  }

  public abstract String client_sdk_version();

  public abstract String device();

  public abstract String group_id();

  public abstract String uid();

  @Nullable
  public abstract String ve_name();

  /**
   * The factories always set 1 here; any other value can only come from the Builder or from JSON
   * read by the type adapter.
   */
  public abstract int arrc();

  public abstract boolean append();

  /**
   * Holds the CmdSpec list passed as cmds to the change factories; the refresh factories set it to
   * an empty list, never to null.
   */
  @Nullable
  public abstract List<CmdSpec> rooms();

  @Nullable
  public abstract String merge_info();

  @Nullable
  public abstract String split_info();

  @Nullable
  public abstract List<UsCapSpec> us_caps();

  @Nullable
  public abstract String mc_profile();

  /**
   * Comes from PlatformInfo.getOsType() when a factory runs, not from a caller argument.
   */
  public abstract int os();

  @AutoValue.Builder
  public abstract static class Builder {
    @ObjectiveCName("client_sdk_version:")
    public abstract Builder client_sdk_version(String value);

    @ObjectiveCName("device:")
    public abstract Builder device(String value);

    @ObjectiveCName("group_id:")
    public abstract Builder group_id(String value);

    @ObjectiveCName("uid:")
    public abstract Builder uid(String value);

    @ObjectiveCName("ve_name:")
    public abstract Builder ve_name(String value);

    @ObjectiveCName("arrc:")
    public abstract Builder arrc(int value);

    /**
     * Unlike the other setters, this one has no ObjectiveCName, so j2objc's default naming
     * supplies its Objective-C selector.
     */
    public abstract Builder os(int value);

    @ObjectiveCName("append:")
    public abstract Builder append(boolean value);

    @ObjectiveCName("rooms:")
    public abstract Builder rooms(List<CmdSpec> rooms);

    @ObjectiveCName("merge_info:")
    public abstract Builder merge_info(String merge_info);

    @ObjectiveCName("split_info:")
    public abstract Builder split_info(String split_info);

    @ObjectiveCName("us_caps:")
    public abstract Builder us_caps(List<UsCapSpec> usCaps);

    @ObjectiveCName("mc_profile:")
    public abstract Builder mc_profile(String mc_profile);

    public abstract ChangeRefreshRequestSpec Builder();
  }
}

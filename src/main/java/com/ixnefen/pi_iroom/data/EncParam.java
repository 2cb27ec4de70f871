/*
 * Encoder settings made of thirteen int values, read and written as JSON through the generated
 * Gson adapter and built in code through builder(). The camelCase accessors carry @SerializedName,
 * so their JSON keys are snake_case, while width, height, fps, bitrate and format use their own
 * names as keys. Every field is a primitive, so none can be null.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.j2objc.annotations.ObjectiveCName;

@AutoValue
public abstract class EncParam {
  public static TypeAdapter<EncParam> typeAdapter(Gson gson) {
    return new AutoValue_EncParam.GsonTypeAdapter(gson);
  }

  public abstract int width();

  public abstract int height();

  public abstract int fps();

  public abstract int bitrate();

  /**
   * The annotation sets the key on the wire; changing it changes the JSON key, which must still
   * match the other side.
   */
  @SerializedName("enc_bitrate_mode")
  public abstract int encBitrateMode();

  public abstract int format();

  @SerializedName("enc_input_yuv_format")
  public abstract int encInputYuvFormat();

  @SerializedName("key_interval_sec")
  public abstract int keyIntervalSec();

  @SerializedName("adjust_fps_min_ratio")
  public abstract int adjustFpsMinRatio();

  @SerializedName("adjust_br_min_ratio")
  public abstract int adjustBrMinRatio();

  @SerializedName("adjust_br_max_ratio")
  public abstract int adjustBrMaxRatio();

  @SerializedName("data_source")
  public abstract int dataSource();

  @SerializedName("enc_profile")
  public abstract int encProfile();

  /**
   * No defaults are preset, so all thirteen setters must be called before build(); otherwise
   * AutoValue throws IllegalStateException naming the missing properties.
   */
  public static Builder builder() {
    return new $AutoValue_EncParam.Builder();
  }

  /**
   * Setter names follow the Java accessors, not the JSON keys, and ObjectiveCName gives each
   * Objective-C selector the same name.
   */
  @AutoValue.Builder
  public abstract static class Builder {

    @ObjectiveCName("width:")
    public abstract Builder width(int value);

    @ObjectiveCName("height:")
    public abstract Builder height(int value);

    @ObjectiveCName("fps:")
    public abstract Builder fps(int value);

    @ObjectiveCName("format:")
    public abstract Builder format(int value);

    @ObjectiveCName("bitrate:")
    public abstract Builder bitrate(int value);

    @ObjectiveCName("encBitrateMode:")
    public abstract Builder encBitrateMode(int value);

    @ObjectiveCName("encProfile:")
    public abstract Builder encProfile(int value);

    @ObjectiveCName("dataSource:")
    public abstract Builder dataSource(int value);

    @ObjectiveCName("encInputYuvFormat:")
    public abstract Builder encInputYuvFormat(int value);

    @ObjectiveCName("keyIntervalSec:")
    public abstract Builder keyIntervalSec(int value);

    @ObjectiveCName("adjustFpsMinRatio:")
    public abstract Builder adjustFpsMinRatio(int value);

    @ObjectiveCName("adjustBrMinRatio:")
    public abstract Builder adjustBrMinRatio(int value);

    @ObjectiveCName("adjustBrMaxRatio:")
    public abstract Builder adjustBrMaxRatio(int value);

    public abstract EncParam build();
  }
}

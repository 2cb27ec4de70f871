/*
 * Feature switches read and written as JSON, holding a single int, cocos_play.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;

@AutoValue
public abstract class ExtraFeatures {
  public static TypeAdapter<ExtraFeatures> typeAdapter(Gson gson) {
    return new AutoValue_ExtraFeatures.GsonTypeAdapter(gson);
  }

  public abstract int cocos_play();

  /**
   * ObjectiveCName gives this nested Builder its own Objective-C class name, separate from the
   * other Builder classes.
   */
  @AutoValue.Builder
  @ObjectiveCName("ExtraFeaturesBuilder")
  public abstract static class Builder {
    @ObjectiveCName("cocos_play:")
    public abstract Builder cocos_play(int cocos_play);

    public abstract ExtraFeatures build();
  }

  /**
   * Presets cocos_play to 0 so build() succeeds even when the caller sets nothing.
   */
  public static Builder builder() {
    return new $AutoValue_ExtraFeatures.Builder().cocos_play(0);
  }
}

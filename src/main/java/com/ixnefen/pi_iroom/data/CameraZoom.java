package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * Camera zoom state shared in the room state event; the ratio travels under the key "a".
 */
@AutoValue
public abstract class CameraZoom {
  public static TypeAdapter<CameraZoom> typeAdapter(Gson gson) {
    return new AutoValue_CameraZoom.GsonTypeAdapter(gson);
  }

  /**
   * Serialized under "a"; renaming this method does not change the JSON key.
   */
  @SerializedName("a")
  public abstract float ratio();
}

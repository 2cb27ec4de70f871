/*
 * JSON reply holding one RxConfigSpec under rx_config; the accessor is not @Nullable, so the value
 * must be present.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class ConfigResult {
  public static TypeAdapter<ConfigResult> typeAdapter(Gson gson) {
    return new AutoValue_ConfigResult.GsonTypeAdapter(gson);
  }

  public abstract RxConfigSpec rx_config();
}

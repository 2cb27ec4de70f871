/*
 * Pairs a long seq with an optional state string, stored in JSON under the short keys a and b.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

@AutoValue
public abstract class FunctionState {
  public static TypeAdapter<FunctionState> typeAdapter(Gson gson) {
    return new AutoValue_FunctionState.GsonTypeAdapter(gson);
  }

  public static FunctionState create(long seq, String state) {
    return new AutoValue_FunctionState(seq, state);
  }

  /**
   * The JSON key is a, not seq, so renaming the accessor leaves the wire format unchanged, but
   * editing the annotation changes it.
   */
  @SerializedName("a")
  public abstract long seq();

  @SerializedName("b")
  @Nullable
  public abstract String state();
}

/*
 * Parsed reply holding one long seq; this class declares no factory, so instances come from its
 * Gson adapter.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class FunctionSeqResult {
  public static TypeAdapter<FunctionSeqResult> typeAdapter(Gson gson) {
    return new AutoValue_FunctionSeqResult.GsonTypeAdapter(gson);
  }

  public abstract long seq();
}

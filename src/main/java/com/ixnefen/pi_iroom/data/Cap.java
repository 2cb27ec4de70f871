/*
 * Immutable capability report handled by the generated Gson adapter; either user may be null,
 * while cap and time are primitives and always hold a value.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import javax.annotation.Nullable;

/**
 * One capability report: what from_user measured about to_user at time.
 */
@AutoValue
public abstract class Cap {
  public static TypeAdapter<Cap> typeAdapter(Gson gson) {
    return new AutoValue_Cap.GsonTypeAdapter(gson);
  }

  @Nullable
  public abstract User to_user();

  @Nullable
  public abstract User from_user();

  public abstract int cap();

  public abstract long time();
}

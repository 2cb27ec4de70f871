/*
 * Immutable JSON message holding only the int id of the synchronous event to cancel; it is read
 * and written through the AutoValue-generated Gson adapter.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * Cancels the synchronous event with the given id.
 */
@AutoValue
public abstract class CancelSynchronousEventData {
  public static TypeAdapter<CancelSynchronousEventData> typeAdapter(Gson gson) {
    return new AutoValue_CancelSynchronousEventData.GsonTypeAdapter(gson);
  }

  public abstract int id();
}

package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Stream events the room server asks the pusher of one slot of room srid to insert.
 */
@AutoValue
public abstract class StreamEventCmd {
  public static TypeAdapter<StreamEventCmd> typeAdapter(Gson gson) {
    return new AutoValue_StreamEventCmd.GsonTypeAdapter(gson);
  }

  /**
   * Room id and event list are nullable; slot picks which pusher of room srid is meant.
   */
  @Nullable
  public abstract String srid();

  public abstract int slot();

  @Nullable
  public abstract List<StreamEventSpec> events();
}

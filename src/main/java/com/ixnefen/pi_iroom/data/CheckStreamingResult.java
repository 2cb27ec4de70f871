/*
 * Parsed reply to CheckStreamingRequest: the room id and the CheckedUser list, each entry carrying
 * its streaming flag as read from JSON.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

@AutoValue
public abstract class CheckStreamingResult {
  public static TypeAdapter<CheckStreamingResult> typeAdapter(Gson gson) {
    return new AutoValue_CheckStreamingResult.GsonTypeAdapter(gson);
  }

  public abstract String room_id();

  public abstract List<CheckedUser> users();
}

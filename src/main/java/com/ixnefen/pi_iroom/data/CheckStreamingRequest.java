/*
 * Request body naming one room and a list of CheckedUser entries, whose streaming flag the
 * matching result type carries back; create passes its arguments straight to the generated
 * constructor.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

@AutoValue
public abstract class CheckStreamingRequest {
  public static TypeAdapter<CheckStreamingRequest> typeAdapter(Gson gson) {
    return new AutoValue_CheckStreamingRequest.GsonTypeAdapter(gson);
  }

  public static CheckStreamingRequest create(
      String client_sdk_version,
      String device,
      String group_id,
      String room_id,
      List<CheckedUser> users) {
    return new AutoValue_CheckStreamingRequest(
        client_sdk_version, device, group_id, room_id, users);
  }

  public abstract String client_sdk_version();

  public abstract String device();

  public abstract String group_id();

  public abstract String room_id();

  public abstract List<CheckedUser> users();
}

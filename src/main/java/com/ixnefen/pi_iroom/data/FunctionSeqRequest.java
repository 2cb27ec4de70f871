/*
 * Request body identifying the caller by SDK version, device, group, uid and an optional ve_name;
 * create forwards its arguments in that order.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import javax.annotation.Nullable;

@AutoValue
public abstract class FunctionSeqRequest {
  public static TypeAdapter<FunctionSeqRequest> typeAdapter(Gson gson) {
    return new AutoValue_FunctionSeqRequest.GsonTypeAdapter(gson);
  }

  /**
   * Only ve_name may be null; a null in any other argument makes AutoValue's constructor throw
   * NullPointerException.
   */
  public static FunctionSeqRequest create(
      String client_sdk_version, String device, String group_id, String uid, String ve_name) {
    return new AutoValue_FunctionSeqRequest(
        client_sdk_version, device, group_id, uid, ve_name);
  }

  public abstract String client_sdk_version();

  public abstract String device();

  public abstract String group_id();

  public abstract String uid();

  @Nullable
  public abstract String ve_name();
}

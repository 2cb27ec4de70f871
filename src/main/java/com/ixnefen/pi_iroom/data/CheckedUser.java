/*
 * One user in a streaming check, identified by uid, with an optional ve_name and a streaming flag.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nullable;

@AutoValue
public abstract class CheckedUser {
  public static TypeAdapter<CheckedUser> typeAdapter(Gson gson) {
    return new AutoValue_CheckedUser.GsonTypeAdapter(gson);
  }

  /**
   * This factory always sets streaming to false; a true value can only arrive through another way
   * of creating it, such as the type adapter reading CheckStreamingResult.
   */
  @ObjectiveCName("createCheckedUserWithUid:withVeName:")
  public static CheckedUser create(String uid, String veName) {
    return new AutoValue_CheckedUser(uid, veName, false);
  }

  public abstract String uid();

  @Nullable
  public abstract String ve_name();

  public abstract boolean streaming();
}

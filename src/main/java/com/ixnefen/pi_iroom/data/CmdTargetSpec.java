/*
 * Wraps a single uid as a command target, read and written as JSON through the generated Gson
 * adapter; uid is not @Nullable, so create rejects null.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;

@AutoValue
public abstract class CmdTargetSpec {
  public static TypeAdapter<CmdTargetSpec> typeAdapter(Gson gson) {
    return new AutoValue_CmdTargetSpec.GsonTypeAdapter(gson);
  }

  @ObjectiveCName("createCmdTargetSpecWithUid:")
  public static CmdTargetSpec create(String uid) {
    return new AutoValue_CmdTargetSpec(uid);
  }

  public abstract String uid();
}

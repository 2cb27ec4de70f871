/*
 * One room command that holds both a numeric and a string room id, and getSrid decides which of
 * the two to use.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;
import com.ixnefen.pi_iroom.utils.TextUtils;

@AutoValue
public abstract class CmdSpec {
  public static TypeAdapter<CmdSpec> typeAdapter(Gson gson) {
    return new AutoValue_CmdSpec.GsonTypeAdapter(gson);
  }

  /**
   * Derives srid from the number, so create(42, cmd) stores rid 42 and srid "42"; the String
   * overload instead stores rid 0.
   */
  public static CmdSpec create(long rid, String cmd) {
    return new AutoValue_CmdSpec(rid, String.valueOf(rid), cmd);
  }

  @ObjectiveCName("createWithRid:withCmd:")
  public static CmdSpec create(String srid, String cmd) {
    return new AutoValue_CmdSpec(0L, srid, cmd);
  }

  @Deprecated
  public abstract long rid();

  public abstract String srid();

  /**
   * Prefers a non-empty srid, then a positive rid as text (srid "" with rid 7 gives "7"), and
   * otherwise returns an empty string when rid is 0 or below.
   */
  public String getSrid() {
    if (!TextUtils.isEmpty(srid())) {
      return srid();
    } else if (rid() > 0) {
      return String.valueOf(rid());
    } else {
      return "";
    }
  }

  public abstract String cmd();
}

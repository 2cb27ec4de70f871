/*
 * Immutable AutoValue value decoded from JSON through the generated Gson adapter. group_id and
 * domain may be null. The eight int settings are primitives, so each always has a value.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import javax.annotation.Nullable;

/**
 * Decoded app key: the group, topology and room server settings PIiRoom.initialize needs.
 */
@AutoValue
public abstract class AppKey {
  /**
   * Factory to register with Gson so AppKey can be read and written; the adapter class is
   * generated by AutoValue when the project is built.
   */
  public static TypeAdapter<AppKey> typeAdapter(Gson gson) {
    return new AutoValue_AppKey.GsonTypeAdapter(gson);
  }

  @Nullable
  public abstract String group_id();

  public abstract int nd_select();

  public abstract int rs_port();

  public abstract int pis_port();

  @Nullable
  public abstract String domain();

  public abstract int rs_transport();

  public abstract int rs_timeout();

  public abstract int http_over_ptcp_th();

  public abstract int ws_over_ptcp_th();

  public abstract int ws_over_ptcp_hb();
}

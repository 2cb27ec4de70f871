/*
 * Holds an ip, port and ttl, created through create; it has no Gson adapter, and ip may be null.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
public abstract class DomainInfo {
  @Nullable
  public abstract String ip();

  public abstract int port();

  public abstract int ttl();

  public static DomainInfo create(String ip, int port, int ttl) {
    return new AutoValue_DomainInfo(ip, port, ttl);
  }
}

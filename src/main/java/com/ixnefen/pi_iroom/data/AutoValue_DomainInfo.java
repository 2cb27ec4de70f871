/*
 * Immutable holder for an ip string that may be null, plus int port and ttl, with field-by-field
 * equality and hashing.
 */
package com.ixnefen.pi_iroom.data;

import javax.annotation.Nullable;

final class AutoValue_DomainInfo extends DomainInfo {

  private final String ip;
  private final int port;
  private final int ttl;

  AutoValue_DomainInfo(
      @Nullable String ip,
      int port,
      int ttl) {
    this.ip = ip;
    this.port = port;
    this.ttl = ttl;
  }

  @Nullable
  @Override
  public String ip() {
    return ip;
  }

  @Override
  public int port() {
    return port;
  }

  @Override
  public int ttl() {
    return ttl;
  }

  @Override
  public String toString() {
    return "DomainInfo{"
        + "ip=" + ip + ", "
        + "port=" + port + ", "
        + "ttl=" + ttl
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality accepts any DomainInfo implementation and compares through its accessors. It uses a
    // null-safe equals for ip and == for the ints.
    if (o instanceof DomainInfo) {
      DomainInfo that = (DomainInfo) o;
      return ((this.ip == null) ? (that.ip() == null) : this.ip.equals(that.ip()))
           && (this.port == that.port())
           && (this.ttl == that.ttl());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by multiplying by 1000003 and then xoring, with a null ip counting as
    // 0, so objects that are equal under equals hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (ip == null) ? 0 : ip.hashCode();
    h$ *= 1000003;
    h$ ^= port;
    h$ *= 1000003;
    h$ ^= ttl;
    return h$;
  }
}

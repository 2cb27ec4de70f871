package com.ixnefen.pi_iroom.utils;

import com.google.j2objc.annotations.ObjectiveCName;

/**
 * Call back interface for network changes
 */
@Deprecated
public interface NetworkChangeCallback {
  /**
   * The type argument is passed through as an int and is not checked here.
   */
  @Deprecated
  @ObjectiveCName(value = "onNetworkChange:")
  void onNetworkChange(int type);
}

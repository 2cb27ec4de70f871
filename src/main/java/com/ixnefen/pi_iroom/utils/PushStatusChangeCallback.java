package com.ixnefen.pi_iroom.utils;

import com.google.j2objc.annotations.ObjectiveCName;

/**
 * Call back interface for push status changes
 */
@Deprecated
public interface PushStatusChangeCallback {

  /**
   * status is passed as a raw int. LogUtil.pushPlayStatus gives it a readable name.
   */
  @Deprecated
  @ObjectiveCName(value = "onPushStatusChange:")
  void onPushStatusChange(int status);
}

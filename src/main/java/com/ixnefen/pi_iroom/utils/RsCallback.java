/*
 * Receives the outcome of a request as either a typed response or an integer failure code.
 */
package com.ixnefen.pi_iroom.utils;

import com.google.j2objc.annotations.ObjectiveCName;

public interface RsCallback<T> {
  @ObjectiveCName(value = "onResponse:")
  void onResponse(T response);
  @ObjectiveCName(value = "onFailure:")
  void onFailure(int code);
}

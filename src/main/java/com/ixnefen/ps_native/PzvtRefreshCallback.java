/*
 * Callback type taken by PI_refreshPzvt, with one int result.
 */
package com.ixnefen.ps_native;

public interface PzvtRefreshCallback {
    void onRefreshResult(int refreshResult);
}

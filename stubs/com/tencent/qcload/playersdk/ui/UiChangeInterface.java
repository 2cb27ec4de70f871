// Stand-in for Tencent's qcload player SDK (com.tencent.qcload.playersdk, not served by any registry): the full-screen toggle callback.
package com.tencent.qcload.playersdk.ui;

public interface UiChangeInterface {
    void OnChange();
}

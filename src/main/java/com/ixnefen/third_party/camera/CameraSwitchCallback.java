/*
 * Reports the outcome of a camera switch: the resulting facing, or an error message.
 */
package com.ixnefen.third_party.camera;

public interface CameraSwitchCallback {
    void onCameraSwitchResult(boolean isFrontCamera);

    void onCameraSwitchError(String error);
}

/*
 * Controls native audio capture that is bound to an AudioEngine's native handle. The channel count
 * is fixed at construction from the capture type. Start creates a native handle and begins
 * capture, and stop stops it and destroys the handle. Restart and stereo toggling restart the
 * capture while keeping the same handle. All four operations synchronize on the instance, so they
 * never run at the same time.
 */
package com.ixnefen.transcoder.source;

import com.ixnefen.transcoder.PSLog;
import com.ixnefen.utils.DeviceUtil;

public class NativeAudioCapture implements AudioCapture {
  public static final int TYPE_STEREO = 1;
  public static final int TYPE_STEREO_TOGGLE = 2;
  public static final int TYPE_CUSTOM_CHANNELS = 3;

  public static native boolean supportAlsa();

  private static native int nativeStartCapture(
      long handle, int sampleRate, int channelCount, int bufferSize, boolean stereoEnabled);

  private static native long nativeCreate(int type, long audioEngineHandle);

  private static native void nativeStopCapture(long handle);

  private static native void nativeRestartCapture(long handle, boolean stereoEnabled);

  private static native void nativeDestroy(long handle);

  private static final String TAG = "NativeAudioCapture";
  private final int captureType;
  private final int sampleRate;
  private final int channelCount;
  private final AudioEngine audioEngine;
  private boolean stereoEnabled;
  private long nativeHandle;

  public NativeAudioCapture(
      int captureType,
      int sampleRate,
      int channelCount,
      boolean stereoEnabled,
      AudioEngine audioEngine) {
    // TYPE_STEREO always uses 2 channels and TYPE_CUSTOM_CHANNELS uses the given count; every
    // other type, including TYPE_STEREO_TOGGLE, uses the given count unless the device check
    // forces 1.
    switch (captureType) {
      case TYPE_STEREO:
        this.channelCount = 2;
        break;
      case TYPE_CUSTOM_CHANNELS:
        this.channelCount = channelCount;
        break;
      default:
        // Fall back to mono when stereo capture is disabled for this device.
        this.channelCount = DeviceUtil.disableStereoAudioCapture() ? 1 : channelCount;
        break;
    }
    this.captureType = captureType;
    this.sampleRate = sampleRate;
    this.stereoEnabled = stereoEnabled;
    this.audioEngine = audioEngine;
  }

  @Override
  public synchronized int startAudioCapture() {
    PSLog.s(TAG, "startAudioCapture");
    // Uses the engine's current handle, so the AudioEngine must be created and not yet destroyed
    // at this point; a 0 result from native code is reported as -1.
    nativeHandle = nativeCreate(captureType, audioEngine.getNativeHandle());
    if (nativeHandle == 0) {
      return -1;
    } else {
      // Samples covered by one read/write duration (in microseconds).
      int bufferSize = sampleRate * DeviceUtil.audioRwDurationUs() / 1000 / 1000;
      return nativeStartCapture(nativeHandle, sampleRate, channelCount, bufferSize, stereoEnabled);
    }
  }

  @Override
  public synchronized void stopAudioCapture() {
    PSLog.s(TAG, "stopAudioCapture with handle " + nativeHandle);
    // With no handle, the stop is skipped, so repeated stops are harmless; the handle is cleared
    // so that restart and setStereoEnabled then do nothing.
    if (nativeHandle != 0) {
      nativeStopCapture(nativeHandle);
      PSLog.s(TAG, "stopAudioCapture success, destroy handle");
      nativeDestroy(nativeHandle);
      nativeHandle = 0;
    }
    PSLog.s(TAG, "stopAudioCapture finish");
  }

  @Override
  public synchronized void restartAudioCapture() {
    PSLog.s(TAG, "restartAudioCapture with handle " + nativeHandle);
    if (nativeHandle != 0) {
      nativeRestartCapture(nativeHandle, stereoEnabled);
    }
    PSLog.s(TAG, "restartAudioCapture finish");
  }

  @Override
  public synchronized void setStereoEnabled(boolean targetStereoEnabled) {
    // The change is applied only for a running TYPE_STEREO_TOGGLE capture with a different value;
    // otherwise it is dropped, and the flag from the constructor or the last applied change stays
    // in effect.
    if (nativeHandle != 0
        && captureType == TYPE_STEREO_TOGGLE
        && targetStereoEnabled != stereoEnabled) {
      stereoEnabled = targetStereoEnabled;
      nativeRestartCapture(nativeHandle, stereoEnabled);
    }
  }
}

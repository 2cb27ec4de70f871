/*
 * Wraps a native audio engine addressed by a long handle: the constructor builds a native callback
 * around the Java AudioEngineCallback and then creates the engine with it. Every other method
 * forwards to a static native call with that handle. Capture code feeds the engine start, error
 * and frame events, while the encoder and source methods set which encoders, outputs and sources
 * (eid, oid, sid) it routes audio to. All public instance methods synchronize on the object and do
 * nothing, or return -1 or -100, once the handle is 0, which is the case after a failed creation
 * and after destroy.
 */
package com.ixnefen.transcoder.source;

import com.ixnefen.audio_mixer.AudioMixer;
import com.ixnefen.transcoder.BuildConfig;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.PslStreamingCallback;

public class AudioEngine {
  private static final String TAG = "AudioEngine";

  public static final int captureStuckInterval = BuildConfig.TEST_AUDIO_CAP_STUCK ? 2 : 1000;

  /**
   * Zero means there is no engine, either because creation failed or because destroy has run; each
   * method checks it before calling native code.
   */
  private long nativeHandle;

  /**
   * Native wrapper around the Java callback that the engine is created with, so it is released
   * only after the engine itself.
   */
  private long nativeCallback;

  public AudioEngine(int mode, AudioEngineCallback callback) {
    nativeCallback = createNativeCallback(callback);
    // If the callback wrapper cannot be made, the engine is never created and nativeHandle stays
    // 0, so every later call becomes a no-op or returns its failure value.
    if (nativeCallback != 0) {
      nativeHandle = nativeCreate(mode, nativeCallback);
    }
  }

  /**
   * Package-private so NativeAudioCapture can create its native capture against this engine; it
   * returns 0 before a successful creation and after destroy.
   */
  long getNativeHandle() {
    return nativeHandle;
  }

  public synchronized void onAudioCaptureStarted(
      int samplerate, int channel, int samplesPerFrame) {
    if (nativeHandle == 0) {
      return;
    }
    nativeOnAudioCaptureStarted(
        nativeHandle, samplerate, channel, samplesPerFrame, 300000);
  }

  public synchronized void onAudioCaptureError(int errorCode) {
    if (nativeHandle == 0) {
      return;
    }
    nativeOnAudioCaptureError(nativeHandle, errorCode);
  }

  /**
   * Only the first bufferSize bytes of buffer are passed on, and because the method is
   * synchronized with destroy, the handle cannot be freed during the native call.
   */
  public synchronized void onAudioFrameCaptured(byte[] buffer, int bufferSize) {
    if (nativeHandle == 0) {
      return;
    }
    nativeOnAudioFrameCaptured(nativeHandle, buffer, bufferSize);
  }

  /**
   * The getters return -1 when there is no engine, so a negative result means unknown rather than
   * a real rate, channel count or sample count.
   */
  public synchronized int getSampleRate() {
    if (nativeHandle == 0) {
      return -1;
    }
    return nativeGetSampleRate(nativeHandle);
  }

  public synchronized int getChannelNum() {
    if (nativeHandle == 0) {
      return -1;
    }
    return nativeGetChannelNum(nativeHandle);
  }

  public synchronized int getProcessFrameSamples() {
    if (nativeHandle == 0) {
      return -1;
    }
    return nativeGetProcessFrameSamples(nativeHandle);
  }

  public synchronized void  toggleAec(boolean enable) {
    if (nativeHandle == 0) {
      PSLog.e(TAG, "toggleAec fail: no handle");
      return;
    }
    nativeToggleAec(nativeHandle, enable);
  }

  public synchronized void injectMixer(AudioMixer mixer) {
    if (nativeHandle == 0) {
      return;
    }
    // A null mixer reaches native code as handle 0.
    nativeInjectMixer(nativeHandle, mixer != null ? mixer.getNativeMixer() : 0);
  }

  public synchronized void setUseMusicProgressAsExtraTs(
      int eid, boolean sync, int samplerate) {
    if (nativeHandle == 0) {
      return;
    }
    nativeSetUseMusicProgressAsExtraTs(nativeHandle, eid, sync, samplerate);
  }

  public synchronized void setExtraTsProvider(int eid, long extraTsProvider, int samplerate) {
    if (nativeHandle == 0) {
      return;
    }
    nativeSetExtraTsProvider(nativeHandle, eid, extraTsProvider, samplerate);
  }

  public synchronized void setMicVolume(int mic, int acc) {
    if (nativeHandle == 0) {
      return;
    }
    // Volumes arrive as percentages and are scaled to gains, e.g. mic 80 and acc 100 become 0.8f
    // and 1.0f.
    nativeSetMicVolume(nativeHandle, mic / 100f, acc / 100f);
  }

  public synchronized void toggleCalculateAmplitude(boolean on) {
    if (nativeHandle == 0) {
      return;
    }
    nativeToggleCalculateAmplitude(nativeHandle, on);
  }

  public synchronized int getLastAmplitude() {
    if (nativeHandle == 0) {
      return -1;
    }
    return nativeGetLastAmplitude(nativeHandle);
  }

  public synchronized void setReservedFloat(float value) {
    if (nativeHandle == 0) {
      return;
    }
  }

  public synchronized void registerSource(int sid) {
    if (nativeHandle == 0) {
      PSLog.e(TAG, "registerSource fail: no handle");
      return;
    }
    nativeRegisterSource(nativeHandle, sid);
  }

  public synchronized int createEncoder(int eid, int outFmt, int bitRate, int sr, int chn, int spf) {
    if (nativeHandle == 0) {
      PSLog.e(TAG, "createEncoder fail: no handle");
      // -100 is the value returned when there is no engine.
      return -100;
    }
    return nativeCreateEncoder(nativeHandle, eid, outFmt, bitRate, sr, chn, spf);
  }

  public synchronized void destroyEncoder(int eid, int oid) {
    if (nativeHandle == 0) {
      PSLog.e(TAG, "destroyEncoder fail: no handle");
      return;
    }
    nativeDestroyEncoder(nativeHandle, eid, oid);
  }

  public synchronized void addEncoderOutput(int eid, int oid, int sid) {
    if (nativeHandle == 0) {
      PSLog.e(TAG, "addEncoderOutput fail: no handle");
      return;
    }
    nativeAddEncoderOutput(nativeHandle, eid, oid, sid);
  }

  public synchronized void removeEncoderOutput(int eid, int oid, int sid) {
    if (nativeHandle == 0) {
      PSLog.e(TAG, "removeEncoderOutput fail: no handle");
      return;
    }
    nativeRemoveEncoderOutput(nativeHandle, eid, oid, sid);
  }

  public synchronized void changeSourceOfEncoder(int eid, int oid, int sid) {
    if (nativeHandle == 0) {
      PSLog.e(TAG, "changeSourceOfEncoder fail: no handle");
      return;
    }
    nativeChangeSourceOfEncoder(nativeHandle, eid, oid, sid);
  }

  public synchronized void changeEncoder(PslStreamingCallback.Cmd.AEConfig cfg) {
    if (nativeHandle == 0) {
      PSLog.e(TAG, "changeEncoder fail: no handle");
      return;
    }
    // The config is unpacked in the native parameter order, with bitrate last, unlike
    // createEncoder, which takes bitRate before sample rate.
    nativeChangeEncoder(nativeHandle,
        cfg.getEid(),
        cfg.getFormat(),
        cfg.getSamplerate(),
        cfg.getChannel(),
        cfg.getSampleperframe(),
        cfg.getBitrate());
  }

  /**
   * Tears down in a fixed order: first the engine, then the callback wrapper it was created with,
   * so the engine never outlives its callback. A second call only logs and returns.
   */
  public synchronized void destroy() {
    PSLog.s(TAG, "destroy");
    if (nativeHandle == 0) {
      PSLog.s(TAG, "destroy already destroyed");
      return;
    }
    nativeDestroy(nativeHandle);
    nativeHandle = 0;
    if (nativeCallback != 0) {
      destroyNativeCallback(nativeCallback);
      nativeCallback = 0;
    }
    PSLog.s(TAG, "destroy success");
  }

  private static native void nativeAddEncoderOutput(long nativeHandle, int eid, int oid, int sid);

  private static native void nativeChangeEncoder(
      long nativeHandle, int eid, int format, int samplerate,
      int channel, int sampleperframe, int bitrate);

  private static native void nativeChangeSourceOfEncoder(long nativeHandle, int eid, int oid, int sid);

  private static native int nativeCreateEncoder(
      long nativeHandle, int eid, int outFmt, int bitRate, int sr, int chn, int spf);

  private static native long nativeCreate(int mode, long callback);

  private static native void nativeDestroy(long nativeHandle);

  private static native void nativeDestroyEncoder(long nativeHandle, int eid, int oid);

  private static native int nativeGetChannelNum(long nativeHandle);

  private static native int nativeGetLastAmplitude(long nativeHandle);

  private static native int nativeGetProcessFrameSamples(long nativeHandle);

  private static native int nativeGetSampleRate(long nativeHandle);

  private static native void nativeInjectMixer(long nativeHandle, long mixer);

  private static native void nativeOnAudioCaptureError(long nativeHandle, int errorCode);

  private static native void nativeOnAudioCaptureStarted(
      long nativeHandle, int samplerate, int channel, int samplesPerFrame, int captureStuckInterval);

  private static native void nativeOnAudioFrameCaptured(
      long nativeHandle, byte[] buffer, int bufferSize);

  private static native void nativeRegisterSource(long nativeHandle, int sid);

  private static native void nativeRemoveEncoderOutput(long nativeHandle, int eid, int oid, int sid);

  private static native void nativeSetExtraTsProvider(
      long nativeHandle, int eid, long extraTsProvider, int samplerate);

  private static native void nativeSetMicVolume(long nativeHandle, float mic, float acc);

  private static native void nativeSetUseMusicProgressAsExtraTs(
      long nativeHandle, int eid, boolean sync, int samplerate);

  private static native void nativeToggleAec(long nativeHandle, boolean allow);

  private static native void nativeToggleCalculateAmplitude(
      long nativeHandle, boolean needCalculateAmplitude);

  private static native long createNativeCallback(AudioEngineCallback callback);
  private static native void destroyNativeCallback(long nativeCallback);

  /**
   * Static and without a handle, so it is the one native entry here that needs no engine instance.
   */
  public static native void updateThresholds(
      int frameDuration0,
      long minSpeedFor32bit,
      int maxContinuedFrameDrop,
      int maxDriftCount,
      long minSpeedFor16bit,
      int lowLatencyRatio);
}

/*
 * Receives audio capture errors and restart requests from the audio engine, with the error codes
 * used for them.
 */
package com.ixnefen.transcoder.source;

public interface AudioEngineCallback {
  int ERR_UAC_CAPTURE_ERROR = 100;
  int ERR_OBOE_CAPTURE_ERROR = 101;
  int ERR_JAVA_CAPTURE_ERROR = 102;

  // 从AudioEngine抛回音频采集出错
  void onAudioCaptureError(int code);

  // 需要重启音频采集时回调
  void onAudioCaptureNeedRestart();
}

package com.ixnefen.transcoder.preprocessor;

import android.hardware.Camera;

import com.ixnefen.transcoder.Transcoder;

/**
 * A video preprocessor, describe the operation of a video frame. Before encoding, the video frame
 * can be processed using the preprocessor
 */
public interface FramePreprocessor {

  /**
   * The transcoder this preprocessor works for; set before any of the surface or frame callbacks
   * run.
   */
  void setTranscoder(Transcoder transcoder);

  /**
   * The target texture type of this preprocessor.
   */
  int getTargetType();

  /** Whether to rotate the display */
  default boolean needRotateDisplay() {
    // Display rotation stays on unless an implementation opts out.
    return true;
  }

  /**
   * Calling back after OpenGL context initialization.
   */
  void onSurfaceCreated();

  /**
   * Calling back when the OpenGL surface is destroyed
   *
   * @see #onSurfaceCreated()
   */
  void onSurfaceDestroyed();

  /**
   * Calling back after the OpenGL size changed.
   *
   * @param width width
   * @param height height
   */
  void onSurfaceChanged(int width, int height);

  /**
   * Whether to get YUV data of each frame.
   *
   * @return False by default.
   * @see #onPreviewFrame(byte[])
   */
  default boolean needYuvData() {
    // Returning true means the preprocessor also gets each frame's YUV bytes through
    // onPreviewFrame.
    return false;
  }

  /**
   * Return the YUV data of the current frame.
   *
   * @param data YUV data
   */
  default void onPreviewFrame(byte[] data) {
  }

  /**
   * DEPRECATED
   *
   * @see #onPreviewFrame(byte[])
   */
  @Deprecated
  default void onPreviewFrame(byte[] data, Camera camera) {
  }

  /**
   * Calling back after camera switched, default empty implementation
   */
  default void onCameraSwitched() {
  }

  /**
   * Abandon this frame
   */
  int TEX_ABANDON = -1;
  /**
   * Continue to use the original texture
   */
  int TEX_ORIGIN = -2;

  /**
   * Process the input texture, and return the output texture
   *
   * @param srcTex source texture
   * @param texWidth source texture width
   * @param texHeight source texture height
   * @param texTimestamp texture timestamp
   * @return Output texture, which may be the original texture, new texture, or {@link #TEX_ABANDON}
   * and {@link #TEX_ORIGIN}
   */
  int preprocess(int srcTex, int texWidth, int texHeight, long texTimestamp);
}

/*
 * A video source of type 1 whose frames are supplied from outside rather than captured here. The
 * input size starts as the capture size from CaptureParam and can be replaced later through
 * setInputVideoSize. The preview and encoder-restart hooks do nothing, and getPreviewWrapper
 * returns null.
 */
package com.ixnefen.transcoder.source;

import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.transcoder.CaptureParam;
import com.ixnefen.transcoder.TranscoderCallbacks;
import com.ixnefen.transcoder.encoder.VideoEncoder;

public class ExternalVideoSource extends VideoSource {
  protected TranscoderCallbacks.PreviewCallback mPreviewCallback;

  public ExternalVideoSource(int mode, int id, CaptureParam captureParam) {
    // Type 1 is passed to MediaSource for this source.
    super(mode, 1, id, captureParam);
    mVideoInputWidth = captureParam.videoCaptureWidth();
    mVideoInputHeight = captureParam.videoCaptureHeight();
  }

  public void setPreviewCallback(TranscoderCallbacks.PreviewCallback previewCallback) {
    mPreviewCallback = previewCallback;
  }

  /**
   * Overrides the size taken from CaptureParam in the constructor; nothing here checks that the
   * values are positive.
   */
  public void setInputVideoSize(int width, int height) {
    mVideoInputWidth = width;
    mVideoInputHeight = height;
  }

  @Override
  public void preparePreview(ViewGroup previewViewGroup, FrameLayout trackView) {
    // do nothing;
  }

  @Override
  public FrameLayout getPreviewWrapper() {
    // There is no preview view, so callers receive null and must handle it.
    return null;
  }

  @Override
  public void onEncoderPreRestart(VideoEncoder encoder, Surface previewSurface) {
  }

  @Override
  public void onEncoderPostRestart(VideoEncoder encoder, Surface previewSurface) {

  }
}

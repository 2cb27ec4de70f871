/*
 * Screen capture as a video source of type 2, whose start refuses to run without media projection
 * permission data.
 */
package com.ixnefen.transcoder.source;

import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.transcoder.CaptureParam;
import com.ixnefen.transcoder.encoder.VideoEncoder;

/**
 * The screen (media projection) as video source; while paused the last frame is kept.
 */
public class ScreencastSource extends VideoSource {
    /**
     * Volatile so a change made on another thread is seen at once.
     */
    private volatile boolean paused;

    public ScreencastSource(int mode, int id, CaptureParam captureParam) {
        super(mode, 2, id, captureParam);
        mVideoInputWidth = captureParam.videoCaptureWidth();
        mVideoInputHeight = captureParam.videoCaptureHeight();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public int start() {
        // Returns -1 when no permission result data is present; otherwise the base start marks the
        // source started and returns 0.
        return getCaptureParam().mediaProjectionPermissionResultData() == null ? -1 : super.start();
    }

    @Override
    public void preparePreview(ViewGroup previewViewGroup, FrameLayout trackView) {
    }

    @Override
    public FrameLayout getPreviewWrapper() {
        return mPreviewParentView;
    }

    @Override
    public void onEncoderPreRestart(VideoEncoder encoder, Surface previewSurface) {
    }

    @Override
    public void onEncoderPostRestart(VideoEncoder encoder, Surface previewSurface) {
    }
}

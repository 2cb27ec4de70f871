/*
 * Base for video inputs: holds the input size, started flag and preview parent that subclasses
 * fill in, and gives the camera controls neutral defaults that a non-camera source keeps. start
 * and stop only toggle the started flag, and destroy is a stop. Subclasses supply the preview and
 * encoder-restart hooks.
 */
package com.ixnefen.transcoder.source;

import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.transcoder.CaptureParam;
import com.ixnefen.transcoder.encoder.VideoEncoder;

/**
 * A video input of the transcoder. Camera controls (torch, exposure, focus, zoom) do nothing
 * unless the source is a camera that has them.
 */
public abstract class VideoSource extends MediaSource {
    /**
     * Written by subclasses from the capture param or from incoming frames; volatile so readers on
     * other threads see the latest size.
     */
    protected volatile int mVideoInputWidth;
    protected volatile int mVideoInputHeight;
    protected volatile boolean mStarted;
    protected FrameLayout mPreviewParentView;

    public VideoSource(int mode, int type, int id, CaptureParam captureParam) {
        super(mode, type, id, captureParam);
    }

    public abstract void preparePreview(ViewGroup previewViewGroup, FrameLayout trackView);

    public abstract FrameLayout getPreviewWrapper();

    public abstract void onEncoderPreRestart(VideoEncoder encoder, Surface previewSurface);

    public abstract void onEncoderPostRestart(VideoEncoder encoder, Surface previewSurface);

    @Override
    public int start() {
        mStarted = true;
        // Always returns 0; a subclass check that can fail, such as a missing permission, must run
        // before this.
        return 0;
    }

    @Override
    public void stop() {
        mStarted = false;
    }

    @Override
    public void destroy() {
        stop();
    }

    public int getVideoInputWidth() {
        return mVideoInputWidth;
    }

    public int getVideoInputHeight() {
        return mVideoInputHeight;
    }

    public void switchCamera(int cameraFace) {
    }

    public boolean toggleTorch(boolean torchOn) {
        return false;
    }

    public void setExposure(int level) {
    }

    /**
     * An exposure range of 0 to 0 with a step of 0 means there is no exposure control.
     */
    public int getMaxExposure() {
        return 0;
    }

    public int getMinExposure() {
        return 0;
    }

    public float getExposureStep() {
        return 0f;
    }

    public void setFocus(float xProportion, float yProportion) {
    }

    public int getMaxZoom() {
        return 0;
    }

    public void setZoom(int level) {
    }

    public float getMaxZoomRatio() {
        // A ratio of 1 means no zoom, which matches a max zoom level of 0.
        return 1f;
    }

    public void setZoomRatio(float zoomRatio) {
    }

    /**
     * The source's own preview view, when it renders one.
     */
    public TextureView getPreview() {
        // Null by default: the source renders no view of its own.
        return null;
    }

    public void setPreviewParentView(FrameLayout previewParentView) {
        mPreviewParentView = previewParentView;
    }
}

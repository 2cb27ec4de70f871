/*
 * A TextureView that acts as a video sink: frames and most display settings go straight to a
 * TextureEglRenderer, and the view's own surface callbacks create and release that renderer's EGL
 * surface before or after relaying to an optional outside listener. The constructor registers the
 * view as its own SurfaceTextureListener, so the outside listener only hears surface events
 * through this class. init runs on the main thread and hands the shared EGL context, event
 * callback, config and drawer to the renderer. Each layout pass passes the current view size to
 * the renderer, and surface destruction blocks the main thread until the renderer reports the
 * surface released.
 */
package com.ixnefen.transcoder.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.ixnefen.third_party.EglBase;
import com.ixnefen.third_party.RendererCommon;
import com.ixnefen.third_party.ThreadUtils;
import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.third_party.EglRenderer;
import com.ixnefen.third_party.GlRectDrawer;
import com.ixnefen.third_party.TextureEglRenderer;
import com.ixnefen.third_party.VideoSink;
import com.ixnefen.transcoder.PSLog;

import java.util.concurrent.CountDownLatch;

public class TextureViewRenderer extends TextureView
        implements TextureView.SurfaceTextureListener, VideoSink {
    private static final String TAG = "TextureViewRenderer";
    // Cached resource name.
    private final String resourceName;
    private final TextureEglRenderer eglRenderer;
    /**
     * Optional outside listener; it may be null, so every surface callback checks it before
     * relaying.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener;
    /**
     * The resource name is fetched once here and used both to name the renderer and to prefix
     * every debug log line.
     */
    public TextureViewRenderer(Context context,
                               TextureView.SurfaceTextureListener surfaceTextureListener, int colorMode, boolean openGlesConfigAttributes, boolean matchLayoutSize) {
        super(context);
        this.resourceName = this.getResourceName();
        this.surfaceTextureListener = surfaceTextureListener;
        this.eglRenderer = new TextureEglRenderer(this.resourceName, colorMode, openGlesConfigAttributes, matchLayoutSize);
        // Registering this view as the listener replaces any listener set earlier, which is why
        // the outside listener is kept in a field and called by hand.
        this.setSurfaceTextureListener(this);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        // Uses EglBase.CONFIG_PLAIN and a fresh GlRectDrawer as the defaults for the four-argument
        // init.
        this.init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
                     int[] configAttributes, RendererCommon.GlDrawer drawer) {
        ThreadUtils.checkIsOnMainThread();
        this.eglRenderer.init(sharedContext, rendererEvents, configAttributes, drawer);
    }

    public void release() {
        this.eglRenderer.release();
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale,
                                 RendererCommon.GlDrawer drawerParam) {
        this.eglRenderer.addFrameListener(listener, scale, drawerParam);
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        this.eglRenderer.addFrameListener(listener, scale);
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        this.eglRenderer.removeFrameListener(listener);
    }

    public void setMirror(boolean mirror) {
        this.eglRenderer.setMirror(mirror);
    }

    public void setScaleType(int scaleType) {
        this.eglRenderer.setScaleType(scaleType);
    }

    public void updateOrientation(int orientation) {
        this.eglRenderer.updateOrientation(orientation);
    }

    public void updateVideoForceParam(int forceVideoWidth, int forceVideoHeight) {
        this.eglRenderer.updateVideoForceParam(forceVideoWidth, forceVideoHeight);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        ThreadUtils.checkIsOnMainThread();
        // videoLayoutMeasure is declared at the end of the class but is initialised before the
        // constructor body runs, so it is ready here; requestLayout then schedules a new layout
        // pass.
        this.videoLayoutMeasure.setScalingType(scalingType);
        this.requestLayout();
    }

    public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation,
                               RendererCommon.ScalingType scalingTypeMismatchOrientation) {
        ThreadUtils.checkIsOnMainThread();
        this.videoLayoutMeasure.setScalingType(scalingTypeMatchOrientation, scalingTypeMismatchOrientation);
        this.requestLayout();
    }

    public void setFpsReduction(float fps) {
        this.eglRenderer.setFpsReduction(fps);
    }

    public void disableFpsReduction() {
        this.eglRenderer.disableFpsReduction();
    }

    public void pauseVideo() {
        this.eglRenderer.pauseVideo();
    }

    public void setBlackFrame(boolean blackFrame) {
        this.eglRenderer.setBlackFrame(blackFrame);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        this.eglRenderer.onFrame(frame);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ThreadUtils.checkIsOnMainThread();
        // The renderer gets the view's size in pixels from the bounds, e.g. left 0 and right 1080
        // give a width of 1080.
        this.eglRenderer.setLayoutSize(right - left, bottom - top);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                          int width,
                                          int height) {
        this.logD("onSurfaceTextureAvailable: " + surface + " size: " + width + "x" + height);
        ThreadUtils.checkIsOnMainThread();
        // The EGL surface is created from the SurfaceTexture before the outside listener is told,
        // so it already exists by the time that listener reacts.
        this.eglRenderer.createEglSurface(surface);
        if (this.surfaceTextureListener != null) {
            this.surfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                            int width,
                                            int height) {
        this.logD("onSurfaceTextureSizeChanged: " + surface + " size: " + width + "x" + height);
        if (this.surfaceTextureListener != null) {
            this.surfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        this.logD("onSurfaceTextureDestroyed: " + surface);
        ThreadUtils.checkIsOnMainThread();
        // The outside listener is told first, while the surface is still usable, and only then is
        // the EGL surface released.
        if (this.surfaceTextureListener != null) {
            this.surfaceTextureListener.onSurfaceTextureDestroyed(surface);
        }
        CountDownLatch countDownLatch = new CountDownLatch(1);
        eglRenderer.releaseEglSurface(countDownLatch::countDown);
        // Waits up to 8000 ms for the renderer's release callback; on timeout it logs an error and
        // carries on rather than blocking forever.
        if (!ThreadUtils.awaitUninterruptibly(countDownLatch, 1000 * 8)) {
            PSLog.e(TAG, "onSurfaceTextureDestroyed timeout");
        }
        // Returning true tells TextureView that no rendering will follow and that it may release
        // the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (this.surfaceTextureListener != null) {
            this.surfaceTextureListener.onSurfaceTextureUpdated(surface);
        }
    }

    /**
     * Falls back to an empty string when the view's id has no resource entry, so construction
     * never fails on a missing name.
     */
    private String getResourceName() {
        try {
            return this.getResources().getResourceEntryName(this.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public void clearImage() {
        this.eglRenderer.clearImage();
    }

    private void logD(String string) {
        PSLog.s(TAG, resourceName + ": " + string);
    }

    private final RendererCommon.VideoLayoutMeasure videoLayoutMeasure = new RendererCommon.VideoLayoutMeasure();
}

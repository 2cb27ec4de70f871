package com.ixnefen.transcoder.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.ixnefen.third_party.EglBase;
import com.ixnefen.third_party.RendererCommon;
import com.ixnefen.third_party.ThreadUtils;
import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.third_party.l;
import com.ixnefen.third_party.m;
import com.ixnefen.third_party.t;
import com.ixnefen.third_party.y;
import com.ixnefen.transcoder.PSLog;

import java.util.concurrent.CountDownLatch;

/**
 * TextureView that registers itself as its own surface texture listener, hands surface, layout and
 * frame events to eglRenderer, and then forwards each surface callback to the optional listener
 * given to the constructor.
 */
public class TextureViewRenderer extends TextureView
        implements TextureView.SurfaceTextureListener, y {
    private static final String TAG = "TextureViewRenderer";
    // Cached resource name.
    private final String resourceName;
    private final t eglRenderer;
    private final TextureView.SurfaceTextureListener surfaceTextureListener;
    public TextureViewRenderer(Context context,
                               TextureView.SurfaceTextureListener surfaceTextureListener, int colorMode, boolean openGlesConfigAttributes, boolean matchLayoutSize) {
        super(context);
        // Read once at construction and used only to prefix log lines, so an id assigned later
        // does not change it.
        this.resourceName = this.getResourceName();
        this.surfaceTextureListener = surfaceTextureListener;
        this.eglRenderer = new t(this.resourceName, colorMode, openGlesConfigAttributes, matchLayoutSize);
        // The external listener is reached only through the forwarding below, so replacing this
        // registration elsewhere would cut off both eglRenderer and that listener.
        this.setSurfaceTextureListener(this);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new m());
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
                     int[] configAttributes, RendererCommon.a_2 drawer) {
        ThreadUtils.checkIsOnMainThread();
        this.eglRenderer.a(sharedContext, rendererEvents, configAttributes, drawer);
    }

    public void release() {
        this.eglRenderer.a();
    }

    public void addFrameListener(l.b_2 listener, float scale,
                                 RendererCommon.a_2 drawerParam) {
        this.eglRenderer.a(listener, scale, drawerParam);
    }

    public void addFrameListener(l.b_2 listener, float scale) {
        this.eglRenderer.a(listener, scale);
    }

    public void removeFrameListener(l.b_2 listener) {
        this.eglRenderer.a(listener);
    }

    public void setMirror(boolean mirror) {
        this.eglRenderer.a(mirror);
    }

    public void setScaleType(int scaleType) {
        this.eglRenderer.a(scaleType);
    }

    public void updateOrientation(int orientation) {
        this.eglRenderer.b(orientation);
    }

    public void updateVideoForceParam(int forceVideoWidth, int forceVideoHeight) {
        this.eglRenderer.b(forceVideoWidth, forceVideoHeight);
    }

    public void setScalingType(RendererCommon.b_2 scalingType) {
        ThreadUtils.checkIsOnMainThread();
        this.videoLayoutMeasure.a(scalingType);
        // Asks for a new layout pass so the changed scaling takes effect.
        this.requestLayout();
    }

    public void setScalingType(RendererCommon.b_2 scalingTypeMatchOrientation,
                               RendererCommon.b_2 scalingTypeMismatchOrientation) {
        ThreadUtils.checkIsOnMainThread();
        this.videoLayoutMeasure.a(scalingTypeMatchOrientation, scalingTypeMismatchOrientation);
        this.requestLayout();
    }

    public void setFpsReduction(float fps) {
        this.eglRenderer.a(fps);
    }

    public void disableFpsReduction() {
        this.eglRenderer.c();
    }

    public void pauseVideo() {
        this.eglRenderer.d();
    }

    public void setBlackFrame(boolean blackFrame) {
        this.eglRenderer.b(blackFrame);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        this.eglRenderer.onFrame(frame);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ThreadUtils.checkIsOnMainThread();
        // Passes the laid-out size, e.g. left 0, right 1080, top 0, bottom 1920 gives 1080 by
        // 1920.
        this.eglRenderer.a(right - left, bottom - top);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                          int width,
                                          int height) {
        this.logD("onSurfaceTextureAvailable: " + surface + " size: " + width + "x" + height);
        ThreadUtils.checkIsOnMainThread();
        // eglRenderer receives the new surface before the external listener is told about it.
        this.eglRenderer.a(surface);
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
        if (this.surfaceTextureListener != null) {
            this.surfaceTextureListener.onSurfaceTextureDestroyed(surface);
        }
        // Blocks the main thread until eglRenderer runs the countdown callback, waiting at most
        // 8000 ms; interrupts do not end the wait early.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        eglRenderer.a(countDownLatch::countDown);
        if (!ThreadUtils.awaitUninterruptibly(countDownLatch, 1000 * 8)) {
            // A timeout is only logged; the method still returns true.
            PSLog.e(TAG, "onSurfaceTextureDestroyed timeout");
        }
        // Returning true lets TextureView release the SurfaceTexture itself once this callback
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (this.surfaceTextureListener != null) {
            this.surfaceTextureListener.onSurfaceTextureUpdated(surface);
        }
    }

    /**
     * Views without a resource entry raise NotFoundException, which falls back to an empty name.
     */
    private String getResourceName() {
        try {
            return this.getResources().getResourceEntryName(this.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public void clearImage() {
        this.eglRenderer.e();
    }

    private void logD(String string) {
        PSLog.s(TAG, resourceName + ": " + string);
    }

    private final RendererCommon.c_2 videoLayoutMeasure = new RendererCommon.c_2();
}

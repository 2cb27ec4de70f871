/*
 * Keeps renderer state under one lock and turns each accepted frame into renderer events and
 * listener callbacks. init sets the event sink and the drawer. createEglSurface supplies the
 * surface that onFrame needs, and release or releaseEglSurface removes it again. onFrame filters
 * frames by pause, surface and fps limit, records size and rotation, takes a snapshot of the
 * listeners and calls out to everything outside the lock.
 */
package com.ixnefen.third_party;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * EGL renderer behind a TextureViewRenderer: keeps the output surface, the drawing options and
 * the frame listeners, and reports first frame and frame size changes. No GL drawing is done
 * here; a frame is "rendered" by handing it to the listeners.
 */
public class TextureEglRenderer {
    /**
     * A listener paired with the factor applied to the frame size for its bitmap.
     */
    private static final class FrameListenerAndScale {
        final EglRenderer.FrameListener listener;
        final float scale;

        FrameListenerAndScale(EglRenderer.FrameListener listener, float scale) {
            this.listener = listener;
            this.scale = scale;
        }
    }

    private final String name;
    /**
     * Guards the listener list, surface, fps limit, layout size and frame bookkeeping.
     */
    private final Object lock = new Object();
    private final List<FrameListenerAndScale> frameListeners = new ArrayList<>();
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.GlDrawer drawer;
    private SurfaceTexture surface;
    private boolean mirror;
    private int scaleType;
    private int orientation;
    private int forceWidth;
    private int forceHeight;
    /**
     * Infinity means no limit; 0 or less pauses rendering, see setFpsReduction.
     */
    private float fpsReduction = Float.POSITIVE_INFINITY;
    private boolean paused;
    private boolean blackFrame;
    private int layoutWidth;
    private int layoutHeight;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private long lastFrameTimeNs;

    /**
     * Only the name is kept; it shows up in toString.
     */
    public TextureEglRenderer(String name, int colorMode, boolean openGlesConfigAttributes, boolean matchLayoutSize) {
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events, int[] configAttributes,
                  RendererCommon.GlDrawer drawer) {
        synchronized (lock) {
            this.rendererEvents = events;
            this.drawer = drawer;
            // Reset so that the first frame after init reports onFirstFrameRendered again.
            this.firstFrameRendered = false;
        }
    }

    /** Release. */
    public void release() {
        synchronized (lock) {
            if (drawer != null) {
                drawer.release();
                drawer = null;
            }
            surface = null;
            // Pending listeners are discarded and are never called.
            frameListeners.clear();
        }
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale, RendererCommon.GlDrawer drawerParam) {
        synchronized (lock) {
            // Listeners are one-shot: onFrame removes all of them after taking its snapshot, so
            // each one gets at most one bitmap.
            frameListeners.add(new FrameListenerAndScale(listener, scale));
        }
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        addFrameListener(listener, scale, drawer);
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        synchronized (lock) {
            Iterator<FrameListenerAndScale> it = frameListeners.iterator();
            while (it.hasNext()) {
                // Matched by identity, and every entry for that listener is removed.
                if (it.next().listener == listener) {
                    it.remove();
                }
            }
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void updateOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void updateVideoForceParam(int forceVideoWidth, int forceVideoHeight) {
        this.forceWidth = forceVideoWidth;
        this.forceHeight = forceVideoHeight;
    }

    /** Limits rendering to fps frames per second. */
    public void setFpsReduction(float fps) {
        synchronized (lock) {
            fpsReduction = fps;
            // Example: fps 15 gives a minimum gap of 1e9/15 = 66,666,666 ns between accepted
            // frames; fps 0 or below sets paused instead.
            paused = fps <= 0;
        }
    }

    /** No fps limit. */
    public void disableFpsReduction() {
        setFpsReduction(Float.POSITIVE_INFINITY);
    }

    /** Pause: frames are dropped. */
    public void pauseVideo() {
        setFpsReduction(0f);
    }

    public void setBlackFrame(boolean blackFrame) {
        this.blackFrame = blackFrame;
    }

    /** Layout size of the view. */
    public void setLayoutSize(int width, int height) {
        synchronized (lock) {
            layoutWidth = width;
            layoutHeight = height;
        }
    }

    /** Creates the output surface. */
    public void createEglSurface(SurfaceTexture surface) {
        synchronized (lock) {
            this.surface = surface;
        }
    }

    /** Releases the output surface, then runs completion. */
    public void releaseEglSurface(Runnable completion) {
        synchronized (lock) {
            surface = null;
        }
        // completion runs on the calling thread after the lock is released, and it must not be
        // null.
        completion.run();
    }

    /** Clears the surface to black. */
    public void clearImage() {
        synchronized (lock) {
            // Only the first-frame flag is reset, so the next frame reports onFirstFrameRendered
            // again.
            firstFrameRendered = false;
        }
    }

    public void onFrame(VideoFrame frame) {
        List<FrameListenerAndScale> listeners;
        RendererCommon.RendererEvents events;
        boolean first;
        boolean sizeChanged;
        int width;
        int height;
        synchronized (lock) {
            // A frame is dropped before any bookkeeping when the renderer is paused, when there is
            // no surface or when the frame has no buffer.
            if (paused || surface == null || frame.getBuffer() == null) {
                return;
            }
            long now = System.nanoTime();
            // A frame closer than 1e9/fps ns to the last accepted one is dropped; lastFrameTimeNs
            // advances only for accepted frames.
            if (fpsReduction != Float.POSITIVE_INFINITY
                    && now - lastFrameTimeNs < (long) (1_000_000_000L / fpsReduction)) {
                return;
            }
            lastFrameTimeNs = now;
            // A positive force size overrides the buffer's own size; e.g. forceWidth 640 on a
            // 1280x720 buffer gives 640x720.
            width = forceWidth > 0 ? forceWidth : frame.getBuffer().getWidth();
            height = forceHeight > 0 ? forceHeight : frame.getBuffer().getHeight();
            // frameWidth starts at 0, so the first frame with a nonzero size also counts as a size
            // change.
            sizeChanged = width != frameWidth || height != frameHeight || frame.getRotation() != frameRotation;
            frameWidth = width;
            frameHeight = height;
            frameRotation = frame.getRotation();
            first = !firstFrameRendered;
            firstFrameRendered = true;
            events = rendererEvents;
            // Listeners are copied and cleared under the lock, so their callbacks run outside it
            // and may add listeners for the next frame.
            listeners = new ArrayList<>(frameListeners);
            frameListeners.clear();
        }
        if (events != null) {
            if (first) {
                events.onFirstFrameRendered();
            }
            if (sizeChanged) {
                events.onFrameResolutionChanged(width, height, frameRotation);
            }
        }
        for (FrameListenerAndScale fl : listeners) {
            // E.g. scale 0.5 on 1280x720 gives 640x360, and any size below 1 becomes 1 so
            // createBitmap gets a valid size. The bitmap is newly allocated; no frame pixels are
            // copied into it.
            int w = Math.max(1, (int) (width * fl.scale));
            int h = Math.max(1, (int) (height * fl.scale));
            fl.listener.onFrame(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        }
    }

    @Override
    public String toString() {
        return "EglRenderer{" + name + ", mirror=" + mirror + ", scaleType=" + scaleType + ", orientation="
                + orientation + ", blackFrame=" + blackFrame + ", layout=" + layoutWidth + "x" + layoutHeight + "}";
    }
}

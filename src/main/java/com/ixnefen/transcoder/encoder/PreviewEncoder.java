/*
 * Shows capture frames locally by forwarding each frame to a TextureViewRenderer while the encoder
 * is active, and moves that renderer between parent layouts on the main thread. attachTo and stop
 * change the view tree only on the main looper. onFrame and setActive may be called from other
 * threads and share the volatile active flag. The last display rotation set is kept so
 * setOrientation can fall back to it when no rotation is forced.
 */
package com.ixnefen.transcoder.encoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.transcoder.view.TextureViewRenderer;

/**
 * The local preview: renders the capture source's frames into a TextureViewRenderer placed in
 * the preview parent view.
 */
public class PreviewEncoder extends BaseVideoEncoder {
    /**
     * Bound to the main looper because Android views may only be added, removed or changed on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextureViewRenderer renderer;
    private volatile boolean active;
    /**
     * Last rotation from setRotation; setOrientation uses it when the forced rotation is negative.
     */
    private int rotation;

    public PreviewEncoder(Context context, int sourceId, int id) {
        super(1, 1, sourceId, id);
        renderer = new TextureViewRenderer(context, null, 0, false, true);
    }

    /**
     * Puts the preview into parent (filling it), leaving any previous parent.
     */
    public void attachTo(FrameLayout parent, int rotationDegree) {
        Runnable attach = () -> {
            ViewGroup old = (ViewGroup) renderer.getParent();
            // When the renderer is already in this parent, the view moves are skipped and only the
            // rotation is refreshed.
            if (old != parent) {
                // A view can have only one parent; Android throws if it is added elsewhere without
                // first being removed from its old parent.
                if (old != null) {
                    old.removeView(renderer);
                }
                parent.addView(renderer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            setRotation(rotationDegree);
        };
        // On the main thread the attach runs inline, so the view is in place when the call
        // returns; from any other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            attach.run();
        } else {
            mainHandler.post(attach);
        }
    }

    public void setRotation(int rotationDegree) {
        rotation = rotationDegree;
        renderer.updateOrientation(rotationDegree);
    }

    /**
     * A forced rotation (-1: none) and flip (Transcoder.FLIP_*, -1: none) of the preview.
     */
    public void setOrientation(int forceVideoRotation, int forceVideoFlip) {
        // A negative forced rotation means none: -1 with a stored rotation of 90 keeps 90. A
        // vertical-only flip leaves mirroring off.
        renderer.updateOrientation(forceVideoRotation >= 0 ? forceVideoRotation : rotation);
        renderer.setMirror(forceVideoFlip == Transcoder.FLIP_HORIZONTAL
                || forceVideoFlip == Transcoder.FLIP_HORIZONTAL_VERTICAL);
    }

    public void setScaleType(int scaleType, int cropHeight) {
        renderer.setScaleType(scaleType);
    }

    public TextureView getTextureView() {
        return renderer;
    }

    /**
     * The preview always renders into a TextureView, so there is no SurfaceView.
     */
    public SurfaceView getSurfaceView() {
        return null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Frames that arrive while inactive are dropped, not queued.
        if (active) {
            renderer.onFrame(frame);
        }
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void stop() {
        // Cleared at once so rendering stops now; the view removal is always posted, even from the
        // main thread, so it runs after this call returns.
        active = false;
        mainHandler.post(() -> {
            ViewGroup parent = (ViewGroup) renderer.getParent();
            if (parent != null) {
                parent.removeView(renderer);
            }
        });
    }
}

package com.valrato.cc.mvp.web;

import android.webkit.JavascriptInterface;

/**
 * The "ceceapp" object of an audio page: the page calls isOver() when its audio has ended.
 */
public class JsBridge {

    public interface PlayFinishListener {
        void playFinish();
    }

    private PlayFinishListener listener;

    public void setCustomPlayListener(PlayFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Called from the page's JavaScript thread, not the main thread, so a listener that touches
     * views must post to it.
     */
    @JavascriptInterface
    public void isOver() {
        if (listener != null) {
            listener.playFinish();
        }
    }
}

package com.valrato.cc.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that types its text out one character at a time (every 50 ms) and tells its
 * listener when typing starts and when the whole text is shown.
 */
public class TypeTextView extends TextView {

    public interface OnTypeListener {
        void onTypeStart();

        void onTypeOver();
    }

    private static final long TYPE_DELAY_MS = 50;

    /**
     * Built on the main looper, so every typing step runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTypeListener listener;
    private String fullText = "";
    private int typed;

    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            // An empty text reports onTypeOver right after onTypeStart.
            if (typed >= fullText.length()) {
                if (listener != null) {
                    listener.onTypeOver();
                }
                return;
            }
            typed++;
            // Each step shows a longer prefix: "abc" shows "a", "ab", "abc" 50 ms apart.
            // onTypeOver comes one step after the last character.
            setText(fullText.substring(0, typed));
            handler.postDelayed(this, TYPE_DELAY_MS);
        }
    };

    public TypeTextView(Context context) {
        super(context);
    }

    public TypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTypeViewListener(OnTypeListener listener) {
        this.listener = listener;
    }

    /** Types text from the start, dropping any typing still running. */
    public void start(String text) {
        // Dropping the pending step first keeps an earlier text from typing over the new one.
        handler.removeCallbacks(typeNext);
        fullText = text == null ? "" : text;
        typed = 0;
        setText("");
        if (listener != null) {
            listener.onTypeStart();
        }
        handler.post(typeNext);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Typing stops once the view leaves the window, so onTypeOver never fires in that case.
        handler.removeCallbacks(typeNext);
        super.onDetachedFromWindow();
    }
}

/*
 * Animates the shown number between two integers with a ValueAnimator, writing each step to the
 * text and, when one was given, to a RoundProgressBar. The builder methods only store settings;
 * nothing moves until start(), which reads from, to and duration at that moment. Calling start()
 * again cancels the running animation before making a new one.
 */
package com.valrato.cc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose number counts up (or down) from one value to another: withNumber(...)
 * .setDuration(ms).start(). A RoundProgressBar given to withNumber follows the same count.
 */
public class RiseNumberTextView extends TextView {

    private int fromNumber;
    private int toNumber;
    /**
     * Milliseconds; 1000 unless setDuration is called.
     */
    private long duration = 1000;
    private RoundProgressBar progressBar;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RiseNumberTextView withNumber(int from, int to) {
        this.fromNumber = from;
        this.toNumber = to;
        // Clears the bar so a plain withNumber call after the bar variant stops driving the
        // earlier bar.
        this.progressBar = null;
        return this;
    }

    public RiseNumberTextView withNumber(RoundProgressBar progressBar, int from, int to) {
        withNumber(from, to);
        this.progressBar = progressBar;
        return this;
    }

    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void start() {
        if (animator != null) {
            // Cancels the earlier run so two animators never write to the text at once.
            animator.cancel();
        }
        // ofInt also counts downward when from is larger than to.
        animator = ValueAnimator.ofInt(fromNumber, toNumber);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, so this cast holds.
                int value = (Integer) animation.getAnimatedValue();
                setText(String.valueOf(value));
                if (progressBar != null) {
                    progressBar.setProgress(value);
                }
            }
        });
        animator.start();
    }
}

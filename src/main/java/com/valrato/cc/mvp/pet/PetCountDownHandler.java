package com.valrato.cc.mvp.pet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The pet home's countdowns, one second a step. Message 1: the pet's moving picture plays (the
 * switch buttons are disabled meanwhile), then the still picture comes back. Message 2: the tip
 * above the pet shows, then it hides and the pet can be tapped again. resetTime() sets the length
 * of the next countdown; a new message of either kind replaces the running countdown of that kind.
 */
public class PetCountDownHandler extends Handler {

    static final int GIF_SECONDS = 3;
    static final int TIP_SECONDS = 3;
    /**
     * Codes below STEP start a countdown and code what + STEP is one tick of it, so the kinds must
     * stay below 100.
     */
    private static final int STEP = 100;

    private final ImageView petIconView;
    private final ImageView petIconGifView;
    private final LinearLayout tipLayout;
    private final ImageView leftBtn;
    private final ImageView rightBtn;
    private int gifSeconds = GIF_SECONDS;
    private int tipSeconds = TIP_SECONDS;

    public PetCountDownHandler(Context context, ImageView petIconView, ImageView petIconGifView,
                                LinearLayout tipLayout, ImageView leftBtn, ImageView rightBtn) {
        // The main looper, so every view change here runs on the UI thread.
        super(Looper.getMainLooper());
        this.petIconView = petIconView;
        this.petIconGifView = petIconGifView;
        this.tipLayout = tipLayout;
        this.leftBtn = leftBtn;
        this.rightBtn = rightBtn;
    }

    /** The next countdown runs its full length. */
    public void resetTime() {
        // Read only when a countdown starts, never counted down themselves.
        gifSeconds = GIF_SECONDS;
        tipSeconds = TIP_SECONDS;
    }

    @Override
    public void handleMessage(Message msg) {
        // Start and tick map to the same kind: 1 and 101 both give 1.
        int what = msg.what % STEP;
        int left;
        if (msg.what < STEP) {
            // a new countdown: drop the running one of the same kind
            removeMessages(what + STEP);
            // With 3 seconds, ticks carry 2, 1 and 0, and the tick with 0 ends it 3 seconds after
            // the start.
            left = what == 1 ? gifSeconds : tipSeconds;
            if (what == 1) {
                leftBtn.setEnabled(false);
                rightBtn.setEnabled(false);
            }
        } else {
            left = msg.arg1;
        }
        if (left > 0) {
            sendMessageDelayed(obtainMessage(what + STEP, left - 1, 0), 1000);
            return;
        }
        // Kinds other than 1 and 2 only count down.
        if (what == 1) {
            petIconGifView.setVisibility(View.INVISIBLE);
            petIconView.setVisibility(View.VISIBLE);
            leftBtn.setEnabled(true);
            rightBtn.setEnabled(true);
        } else if (what == 2) {
            tipLayout.setVisibility(View.GONE);
            petIconView.setClickable(true);
        }
    }
}

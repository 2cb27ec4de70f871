package com.valrato.cc.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrato.cc5.R;

import java.util.Random;

/**
 * The hearts that float up from the "like" button of a live room: each addLove adds a heart at
 * the bottom centre that rises, drifts sideways and fades out over 3 s.
 */
public class BubbleLayout extends RelativeLayout {

    private static final int[] HEARTS = {R.drawable.live_love_1, R.drawable.live_love_2, R.drawable.live_love_3, R.drawable.live_love_4};
    private final Random random = new Random();

    public BubbleLayout(Context context) {
        super(context);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds one heart of the given kind (0-3). */
    public void addLove(int type) {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(HEARTS[Math.abs(type) % HEARTS.length]);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);

        float rise = Math.max(getHeight(), 300);
        float drift = (random.nextFloat() - 0.5f) * getWidth() / 2f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(heart, "translationY", 0, -rise),
                ObjectAnimator.ofFloat(heart, "translationX", 0, drift),
                ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f));
        set.setDuration(3000);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        set.start();
    }
}

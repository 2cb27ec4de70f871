/*
 * Shows a looping three-frame robot progress animation by animating this image view's image
 * resource. The first frame is set at construction. On attach, an ObjectAnimator steps through the
 * three drawables over frameDuration * 3, that is 900 ms per cycle, and repeats forever. On detach
 * the animator is cancelled and dropped, so a reattached view builds a fresh one.
 */
package com.valrato.cc.mvp.robot;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.valrato.cc5.R;

public class RobotProgressView extends AppCompatImageView {

    private ObjectAnimator animator;
    private int frameDuration = 300;
    private Context context;

    public RobotProgressView(Context context) {
        super(context);
        initView(context);
    }

    public RobotProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RobotProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ObjectAnimator.ofInt(this, "imageResource",
                R.drawable.ic_robot_progress1,
                R.drawable.ic_robot_progress2,
                R.drawable.ic_robot_progress3);
        animator.setDuration(frameDuration * 3);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
        animator = null;
    }

    private void initView(Context context) {
        this.context=context;
        setImageResource(R.drawable.ic_robot_progress1);
    }
}

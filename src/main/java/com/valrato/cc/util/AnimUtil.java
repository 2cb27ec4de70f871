/*
 * Starts short view animations: rotations, fades, scales, translations, a keyframe "tada",
 * slide-in and slide-out view animations, and a picture copy that flies along an arc. Most
 * property helpers build an ObjectAnimator or AnimatorSet, start it at once and return it, so
 * callers can cancel it or add listeners. The rotation helpers start their animator without
 * returning it. tada and the slide helpers return their animation unstarted. parabolaAnimation
 * adds a temporary ImageView to the given root, moves it from a ValueAnimator and removes it when
 * the animator ends. The class keeps no state beyond its duration constant.
 */
package com.valrato.cc.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * Small view animations used across the screens.
 */
public class AnimUtil {

    /**
     * Milliseconds for the 0 and 180 degree turns; the full turn uses twice this, 600 ms.
     */
    private static final long ROTATE_DURATION = 300;

    public static void setRotationTo0(View view) {
        // Starts from the view's current rotation, so a turn that is still running carries on from
        // where it is instead of jumping.
        ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), 0f).setDuration(ROTATE_DURATION).start();
    }

    public static void setRotationTo180(View view) {
        ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), 180f).setDuration(ROTATE_DURATION).start();
    }

    /** One full turn, e.g. for a refresh button. */
    public static void setRotationTo360(View view) {
        // Always starts from 0 whatever the current rotation is; 360 draws the same as 0, so the
        // view looks unrotated afterwards.
        ObjectAnimator.ofFloat(view, "rotation", 0f, 360f).setDuration(2 * ROTATE_DURATION).start();
    }

    /** Fades the view in over 500 ms. */
    public static void startBaseAlpha(View view) {
        // The null can only bind to the listener overload, since null cannot be a float; 0f and 1f
        // become the fade values.
        startSimpleAlpha(view, 500, null, 0f, 1f);
    }

    public static ObjectAnimator startSimpleAlpha(View view, long duration, float... values) {
        return startSimpleAnimation(view, "alpha", duration, null, values);
    }

    public static ObjectAnimator startSimpleAlpha(View view, long duration, Animator.AnimatorListener listener, float... values) {
        return startSimpleAnimation(view, "alpha", duration, listener, values);
    }

    public static ObjectAnimator startSimpleAnimation(View view, String property, long duration, float... values) {
        return startSimpleAnimation(view, property, duration, null, values);
    }

    public static ObjectAnimator startSimpleAnimation(View view, String property, long duration,
                                                      Animator.AnimatorListener listener, float... values) {
        // With a single value, ObjectAnimator animates from the property's current value to that
        // value.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, values).setDuration(duration);
        // The listener is attached before start(), so it also receives onAnimationStart.
        if (listener != null) animator.addListener(listener);
        animator.start();
        return animator;
    }

    /** Scales the view in both directions through the given values. */
    public static AnimatorSet startSimpleScale(View view, long duration, float... values) {
        AnimatorSet set = new AnimatorSet();
        // Both axes get the same values array, so the view keeps its proportions while it scales.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", values), ObjectAnimator.ofFloat(view, "scaleY", values));
        // AnimatorSet.setDuration overrides the duration of every child.
        set.setDuration(duration);
        set.start();
        return set;
    }

    /** As startSimpleScale, repeated until the returned set is cancelled (a beating heart). */
    public static AnimatorSet startSimpleScaleReply(View view, long duration, float... values) {
        ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", values);
        ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", values);
        // The repeat goes on the children because AnimatorSet has no repeat count; the set never
        // ends on its own and stops only when it is cancelled.
        x.setRepeatCount(ValueAnimator.INFINITE);
        y.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y);
        set.setDuration(duration);
        set.start();
        return set;
    }

    /** Moves the view from (fromX, fromY) to (toX, toY) in translation. */
    public static AnimatorSet startSimpleTranslationRepeat(View view, long duration, float fromX, float toX, float toY, float fromY) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "translationX", fromX, toX),
                ObjectAnimator.ofFloat(view, "translationY", fromY, toY));
        set.setDuration(duration);
        set.start();
        return set;
    }

    /** Plays the animators together, each with its own duration; the set lasts at least duration. */
    public static AnimatorSet startAnimatorSet(long duration, Animator.AnimatorListener listener, Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        // The extra slot holds a 0-to-1 ValueAnimator that only pads the set; the set's own
        // duration is not set, so each animator keeps its own.
        Animator[] all = new Animator[animators.length + 1];
        System.arraycopy(animators, 0, all, 0, animators.length);
        // The set ends when its longest child ends, so the padding makes the end and the
        // listener's onAnimationEnd come no earlier than duration; e.g. children of 300 and 500 ms
        // with duration 1000 end at 1000 ms.
        all[animators.length] = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        set.playTogether(all);
        if (listener != null) set.addListener(listener);
        set.start();
        return set;
    }

    /** A "tada": the view grows a little and shakes, then settles. Call start() on the result. */
    public static ObjectAnimator tada(View view) {
        // Keyframe fractions are of the 1000 ms run: the view shrinks to 0.9 by 100 ms, grows to
        // 1.1 by 300 ms, holds until 900 ms and returns to 1 at the end.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX",
                Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f), Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f), Keyframe.ofFloat(1f, 1f));
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY",
                Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f), Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f), Keyframe.ofFloat(1f, 1f));
        // The rotation swings between -3 and +3 degrees at 100, 300, 500, 700 and 900 ms and ends
        // at 0.
        PropertyValuesHolder rotate = PropertyValuesHolder.ofKeyframe("rotation",
                Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(.1f, -3f), Keyframe.ofFloat(.3f, 3f),
                Keyframe.ofFloat(.5f, -3f), Keyframe.ofFloat(.7f, 3f), Keyframe.ofFloat(.9f, -3f),
                Keyframe.ofFloat(1f, 0f));
        // Returned unstarted; the caller decides when to call start().
        return ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY, rotate).setDuration(1000);
    }

    public static Animation disappearToBottom(long duration) {
        // Values are fractions of the view's own size, so Y goes from 0 to one full view height,
        // sliding it down out of its place; play it with View.startAnimation.
        return translate(0f, 0f, 0f, 1f, duration);
    }

    public static Animation moveFromBottom(long duration) {
        return translate(0f, 0f, 1f, 0f, duration);
    }

    public static Animation moveFromRight(long duration) {
        return translate(1f, 0f, 0f, 0f, duration);
    }

    /**
     * Arguments follow TranslateAnimation's order, fromX, toX, fromY, toY, with every coordinate
     * relative to the view itself.
     */
    private static Animation translate(float fromX, float toX, float fromY, float toY, long duration) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Throws a copy of iconSource's picture along a parabola from startView to endView inside
     * root, then removes it. icon is hidden while the copy flies.
     */
    public static void parabolaAnimation(Activity activity, final ImageView icon, final ViewGroup root, View startView,
                                         ImageView iconSource, View endView, int screenWidth) {
        int[] rootPos = new int[2];
        int[] startPos = new int[2];
        int[] endPos = new int[2];
        // Window coordinates of all three views; subtracting root's position turns them into
        // positions inside root, where the copy is placed.
        root.getLocationInWindow(rootPos);
        startView.getLocationInWindow(startPos);
        endView.getLocationInWindow(endPos);
        // The path starts at the middle of startView's top edge and ends at the centre of endView.
        final float x0 = startPos[0] - rootPos[0] + startView.getWidth() / 2f;
        final float y0 = startPos[1] - rootPos[1];
        final float x1 = endPos[0] - rootPos[0] + endView.getWidth() / 2f;
        final float y1 = endPos[1] - rootPos[1] + endView.getHeight() / 2f;
        // the top of the arc lies a tenth of the screen width above the higher end
        final float top = Math.min(y0, y1) - screenWidth / 10f;

        final ImageView flying = new ImageView(activity);
        flying.setImageDrawable(iconSource.getDrawable());
        // Falls back to 30 dp when iconSource has not been measured yet and reports a width of 0.
        int size = iconSource.getWidth() > 0 ? iconSource.getWidth() : DensityUtil.dip2px(activity, 30);
        root.addView(flying, new ViewGroup.LayoutParams(size, size));
        // Half the size is subtracted from each coordinate so the copy's centre, not its top-left
        // corner, follows the path.
        final float half = size / 2f;
        icon.setVisibility(View.INVISIBLE);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                // x moves linearly in t, y follows a quadratic Bezier with top as its control
                // point; e.g. y0 = 400, top = 100 and y1 = 200 give y = 100 + 50 + 50 = 200 at t =
                // 0.5.
                float x = x0 + (x1 - x0) * t;
                // quadratic Bezier through the top point
                float y = (1 - t) * (1 - t) * y0 + 2 * t * (1 - t) * top + t * t * y1;
                flying.setTranslationX(x - half);
                flying.setTranslationY(y - half);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so the copy is removed and icon shown
                // again either way.
                root.removeView(flying);
                icon.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }
}

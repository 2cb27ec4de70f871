/*
 * Animates flakes falling down the view. A repeating ValueAnimator, started in the constructor,
 * calls step() on every frame; step() moves each flake by the real time since the previous frame
 * and then redraws. onDraw paints each flake as a rotated bitmap once setImageUrl has loaded one,
 * and as a yellow dot before that. The animation stops on pause() or when the view leaves its
 * window.
 */
package com.valrato.cc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Falling flakes (stars after a sign-in): each flake drops with its own speed and spin until
 * pause() stops the animation. setImageUrl draws the flakes with that picture instead of dots.
 */
public class FlakeView extends View {

    private static final int COUNT = 30;

    /**
     * Speed is in pixels per second and spin in degrees per second, because step() multiplies both
     * by the elapsed seconds.
     */
    private final List<float[]> flakes = new ArrayList<>();   // x, y, speed, size, angle, spin
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    private Bitmap image;
    private long lastTime;

    public FlakeView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#FFD54F"));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // The duration only sets how often the animator repeats; the motion uses wall-clock time,
        // not the animated fraction.
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                step();
            }
        });
        animator.start();
    }

    public void setImageUrl(String url) {
        Glide.with(getContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                image = resource;
                invalidate();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }
        });
    }

    public void pause() {
        animator.cancel();
    }

    private void step() {
        long now = System.currentTimeMillis();
        // On the first frame nothing moves; after that a 16 ms gap moves a flake of speed 200 by
        // 3.2 px.
        float seconds = lastTime == 0 ? 0 : (now - lastTime) / 1000f;
        lastTime = now;
        int width = getWidth();
        int height = getHeight();
        // Flakes are not created until the view has a size, since their positions depend on width
        // and height.
        if (width == 0 || height == 0) {
            return;
        }
        if (flakes.isEmpty()) {
            for (int i = 0; i < COUNT; i++) {
                // Flakes start at random heights above the top (y between -height and 0). They
                // fall at 100 to 300 px/s, measure 10 to 40 px and spin at -45 to 45 degrees per
                // second.
                flakes.add(new float[]{random.nextFloat() * width, -random.nextFloat() * height,
                        100 + random.nextFloat() * 200, 10 + random.nextFloat() * 30,
                        random.nextFloat() * 360, random.nextFloat() * 90 - 45});
            }
        }
        for (float[] f : flakes) {
            f[1] += f[2] * seconds;
            f[4] += f[5] * seconds;
            // A flake that has passed the bottom restarts at a new x, one size above the top.
            if (f[1] > height) {
                f[0] = random.nextFloat() * width;
                f[1] = -f[3];
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (float[] f : flakes) {
            if (image != null) {
                canvas.save();
                canvas.translate(f[0], f[1]);
                canvas.rotate(f[4]);
                // Scaling by size over bitmap width makes the picture size pixels wide, centred on
                // the flake after the rotation.
                canvas.scale(f[3] / image.getWidth(), f[3] / image.getWidth());
                canvas.drawBitmap(image, -image.getWidth() / 2f, -image.getHeight() / 2f, null);
                canvas.restore();
            } else {
                canvas.drawCircle(f[0], f[1], f[3] / 4, paint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }
}

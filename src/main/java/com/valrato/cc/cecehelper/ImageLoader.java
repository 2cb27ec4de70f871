/*
 * Every public method builds one Glide request. showImage and the round variants apply shape() and
 * an optional placeholder into an ImageView. showTargetImage sends the result into a view's
 * background, and showGaosImage blurs into a caller's target. StrokeCircle and Blur work on
 * Glide's bitmap, and each writes its own disk cache key so its output is cached apart from other
 * transformations.
 */
package com.valrato.cc.cecehelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.valrato.cc.base.BaseApplication;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Shows pictures from URLs or resources through Glide. The shape type: 2 round, 3 rounded corners,
 * anything else as it is.
 */
public class ImageLoader {

    public static final int TYPE_ROUND = 2;
    public static final int TYPE_CORNERS = 3;

    public static void showImage(ImageView view, String url) {
        // A placeholder of 0 means none, and type 0 leaves the picture unshaped.
        showImage(view, url, 0, 0, null);
    }

    public static void showImage(ImageView view, String url, int type, RequestListener<Drawable> listener) {
        showImage(view, url, 0, type, listener);
    }

    public static void showImage(ImageView view, String url, int placeholder, int type, RequestListener<Drawable> listener) {
        if (view == null) return;
        RequestOptions options = shape(new RequestOptions(), type, view);
        // The same resource is shown while loading and when loading fails; 0 skips both.
        if (placeholder != 0) options = options.placeholder(placeholder).error(placeholder);
        // Glide.with(view) ties the request to the view's screen, and into(view) replaces any
        // earlier request on this view.
        Glide.with(view).load(url).apply(options).listener(listener).into(view);
    }

    public static void showRoundImageNoStroke(ImageView view, String url) {
        showRoundImageNoStroke(view, url, 0);
    }

    public static void showRoundImageNoStroke(ImageView view, String url, int placeholder) {
        showImage(view, url, placeholder, TYPE_ROUND, null);
    }

    /** Round picture with a white ring around it. */
    public static void showRoundImageWithStroke(ImageView view, String url) {
        if (view == null) return;
        // The ring is 2dp in pixels, at least 1. Density 3 gives 6px; density 0.75 gives
        // round(1.5) = 2px.
        int stroke = Math.max(1, Math.round(2 * view.getResources().getDisplayMetrics().density));
        Glide.with(view).load(url).apply(RequestOptions.bitmapTransform(new StrokeCircle(stroke, Color.WHITE))).into(view);
    }

    public static void showGifImage(ImageView view, String url) {
        if (view == null) return;
        Glide.with(view).asGif().load(url).into(view);
    }

    /** Puts a resource picture as the view's background, shaped by type. */
    public static void showTargetImage(View view, int resId, int type) {
        if (view == null) return;
        Glide.with(view).load(resId).apply(shape(new RequestOptions(), type, view))
                .into(new CustomViewTarget<View, Drawable>(view) {
                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                        // Called when Glide releases the picture, e.g. when the view is reused, so
                        // the released drawable stops being drawn as background.
                        view.setBackground(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }
                });
    }

    /** Blurred copy of the picture at url (or of the resource when url is null) into target. */
    public static void showGaosImage(String url, int resId, Target<Drawable> target) {
        RequestOptions options = RequestOptions.bitmapTransform(new Blur());
        if (url == null) {
            // Loaded with the application context, so the request is not tied to any screen; the
            // target receives the blurred picture.
            Glide.with(BaseApplication.appContext).load(resId).apply(options).into(target);
        } else {
            // The resource is shown while the URL loads.
            Glide.with(BaseApplication.appContext).load(url).apply(options.placeholder(resId)).into(target);
        }
    }

    private static RequestOptions shape(RequestOptions options, int type, View view) {
        if (type == TYPE_ROUND) return options.circleCrop();
        if (type == TYPE_CORNERS) {
            // The corner radius is 8dp in pixels, at least 1; density 2 gives 16px.
            int radius = Math.max(1, Math.round(8 * view.getResources().getDisplayMetrics().density));
            return options.transform(new RoundedCorners(radius));
        }
        return options;
    }

    /** Circle crop with a ring of the given width and color. */
    private static class StrokeCircle extends BitmapTransformation {
        private final int width;
        private final int color;

        StrokeCircle(int width, int color) {
            this.width = width;
            this.color = color;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap round = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
            // Canvas needs a mutable bitmap, so an immutable crop is copied first.
            Bitmap result = round.isMutable() ? round : round.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            paint.setColor(color);
            float r = Math.min(result.getWidth(), result.getHeight()) / 2f;
            // The ring is centred width/2 inside the edge so the whole stroke lies in the bitmap.
            // For 100px and width 6: r = 50, circle radius 47, stroke from 44 to 50.
            canvas.drawCircle(result.getWidth() / 2f, result.getHeight() / 2f, r - width / 2f, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // Width and color go into the key, so rings of different widths or colors are cached
            // separately.
            messageDigest.update(("StrokeCircle" + width + "_" + color).getBytes(Charset.forName("UTF-8")));
        }
    }

    /** Soft blur: the picture shrunk to an eighth and stretched back with filtering. */
    private static class Blur extends BitmapTransformation {
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Shrinking to an eighth (at least 1px) and scaling back with filtering smears detail:
            // 800x600 becomes 100x75, then 800x600 again.
            int w = Math.max(1, toTransform.getWidth() / 8);
            int h = Math.max(1, toTransform.getHeight() / 8);
            Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
            // The blurred result has the source's own size.
            return Bitmap.createScaledBitmap(small, toTransform.getWidth(), toTransform.getHeight(), true);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // Blur has no parameters, so one constant key serves every blur.
            messageDigest.update("ImageLoaderBlur".getBytes(Charset.forName("UTF-8")));
        }
    }
}

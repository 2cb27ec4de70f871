// Stand-in for xUtils 2's BitmapUtils (xUtils 2 is not served by any registry): shows pictures from
// URLs or files in views, handing the loading and caching on to Glide 4.
package com.lidroid.xutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.HashSet;
import java.util.Set;

public class BitmapUtils {

    private final Context context;
    private final BitmapDisplayConfig config = new BitmapDisplayConfig();
    /** Pictures whose cached copy is stale: loaded once more from their source. */
    private final Set<String> stale = new HashSet<>();

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        config.setLoadingDrawable(ContextCompat.getDrawable(context, resId));
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        config.setLoadFailedDrawable(ContextCompat.getDrawable(context, resId));
        return this;
    }

    /** Shows the picture in an ImageView, or as the background of any other view. */
    public void display(final View container, String uri) {
        if (!usable()) return;
        if (container instanceof ImageView) {
            request(uri).into((ImageView) container);
            return;
        }
        request(uri).into(new CustomViewTarget<View, Bitmap>(container) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                container.setBackground(new BitmapDrawable(container.getResources(), resource));
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (errorDrawable != null) container.setBackground(errorDrawable);
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
            }
        });
    }

    /** Loads the picture and hands it to the callback, which shows it. */
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (callBack == null) {
            display(container, uri);
            return;
        }
        if (!usable()) return;
        if (container instanceof ImageView && config.getLoadingDrawable() != null) {
            ((ImageView) container).setImageDrawable(config.getLoadingDrawable());
        }
        request(uri).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // This always reports URI, even for a picture Glide took from its cache, whereas
                // xUtils 2 reports MEMORY_CACHE or DISK_CACHE then.
                callBack.onLoadCompleted(container, uri, resource, config, BitmapLoadFrom.URI);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /** Marks the cached copy of the picture as stale; the next display loads it from its source. */
    public void clearCache(String uri) {
        // This only marks the uri, so its next request skips Glide's caches once, whereas xUtils 2
        // removes the cached copies right away.
        if (uri != null) stale.add(uri);
    }

    /** Drops the pictures held in memory. */
    public void flushCache() {
        Glide.get(context).clearMemory();
    }

    private boolean usable() {
        return !(context instanceof Activity) || !((Activity) context).isDestroyed();
    }

    private RequestBuilder<Bitmap> request(String uri) {
        RequestOptions options = new RequestOptions()
                .placeholder(config.getLoadingDrawable())
                .error(config.getLoadFailedDrawable());
        if (uri != null && stale.remove(uri)) {
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return Glide.with(context).asBitmap().load(uri).apply(options);
    }
}

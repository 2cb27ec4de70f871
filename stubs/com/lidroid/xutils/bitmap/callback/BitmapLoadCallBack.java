// Stand-in for xUtils 2's BitmapLoadCallBack (xUtils 2 is not served by any registry): told when a
// picture of BitmapUtils.display is loaded or failed.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    public abstract void onLoadFailed(T container, String uri, Drawable drawable);

    /** Progress of a load; the default does nothing. */
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }
}

package com.valrato.cc.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of drawn pictures, limited to an eighth of the memory the app may use.
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> cache;

    public BitmapCache() {
        // The budget is counted in KB. For example, 256 MB of max memory gives 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Must use the same unit as maxKb; a picture under 1 KB counts as 0.
                return value.getByteCount() / 1024;
            }
        };
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) cache.put(key, bitmap);
    }
}

// Stand-in for xUtils 2's BitmapLoadFrom (xUtils 2 is not served by any registry): where a loaded
// picture came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}

package com.valrato.cc.utils;

import android.text.TextUtils;

import com.valrato.cc.api.UrlBuilder;

/** Addresses of a post's pictures, which posts keep as upload keys (or addresses) joined by commas. */
public class ImageUrlUtils {

    /** The first picture's address with the size suffix (e.g. "-200.png", "" for the original). */
    public static String getUrlBySize(String url, String size) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String first = url.split(",")[0].trim();
        if (first.startsWith("http://") || first.startsWith("https://") || first.startsWith("/")) {
            return first + size;
        }
        return UrlBuilder.getUrl("/img/" + first) + size;
    }
}

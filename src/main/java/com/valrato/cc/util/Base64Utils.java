package com.valrato.cc.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Utils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String base64Encode(String text) {
        if (text == null) return null;
        // NO_WRAP keeps the output on one line with no line breaks.
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /** Decoded text, or the input itself when it is not Base64. */
    public static String base64Decode(String text) {
        if (text == null) return null;
        try {
            // DEFAULT accepts line breaks in the input. Any text made only of Base64 characters
            // decodes, even if it was never encoded.
            return new String(Base64.decode(text, Base64.DEFAULT), UTF8);
        } catch (IllegalArgumentException e) {
            // Returning the input unchanged lets plain and encoded text go through the same call.
            return text;
        }
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    public static String getDiceDataString(String dataUrl) {
        return DensityUtil.getDiceDataString(dataUrl);
    }

    /** Dice result as shown in the chat input, e.g. "骰子：太阳 白羊座 1宫". */
    public static String getDiceData2(String dataUrl) {
        return "骰子：" + DensityUtil.getDiceDataString(dataUrl);
    }
}

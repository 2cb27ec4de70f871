/*
 * Turns emoji codes of the form [ee_N] inside a text into inline pictures. containsKey checks that
 * a string is exactly one code and that its number lies in 1..COUNT. getSmiledText scans the text
 * with the same pattern and runs each match through containsKey. It then looks up the drawable of
 * the same name at runtime and covers the code's characters with an image span. Codes out of
 * range, or without a drawable, stay plain text.
 */
package com.valrato.cc.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji codes. Each public field ee_N is the code typed into a text for the emoji whose picture is
 * the drawable named ee_N; screens find the fields by name.
 */
public class SmileUtils {

    /**
     * Every value is "[" + field name + "]". CODE matches this form, and getSmiledText turns it
     * back into the drawable name ee_N.
     */
    public static final String ee_1 = "[ee_1]";
    public static final String ee_2 = "[ee_2]";
    public static final String ee_3 = "[ee_3]";
    public static final String ee_4 = "[ee_4]";
    public static final String ee_5 = "[ee_5]";
    public static final String ee_6 = "[ee_6]";
    public static final String ee_7 = "[ee_7]";
    public static final String ee_8 = "[ee_8]";
    public static final String ee_9 = "[ee_9]";
    public static final String ee_10 = "[ee_10]";
    public static final String ee_11 = "[ee_11]";
    public static final String ee_12 = "[ee_12]";
    public static final String ee_13 = "[ee_13]";
    public static final String ee_14 = "[ee_14]";
    public static final String ee_15 = "[ee_15]";
    public static final String ee_16 = "[ee_16]";
    public static final String ee_17 = "[ee_17]";
    public static final String ee_18 = "[ee_18]";
    public static final String ee_19 = "[ee_19]";
    public static final String ee_20 = "[ee_20]";
    public static final String ee_21 = "[ee_21]";
    public static final String ee_22 = "[ee_22]";
    public static final String ee_23 = "[ee_23]";
    public static final String ee_24 = "[ee_24]";
    public static final String ee_25 = "[ee_25]";
    public static final String ee_26 = "[ee_26]";
    public static final String ee_27 = "[ee_27]";
    public static final String ee_28 = "[ee_28]";
    public static final String ee_29 = "[ee_29]";
    public static final String ee_30 = "[ee_30]";
    public static final String ee_31 = "[ee_31]";
    public static final String ee_32 = "[ee_32]";
    public static final String ee_33 = "[ee_33]";
    public static final String ee_34 = "[ee_34]";
    public static final String ee_35 = "[ee_35]";
    public static final String ee_36 = "[ee_36]";
    public static final String ee_37 = "[ee_37]";
    public static final String ee_38 = "[ee_38]";
    public static final String ee_39 = "[ee_39]";
    public static final String ee_40 = "[ee_40]";
    public static final String ee_41 = "[ee_41]";
    public static final String ee_42 = "[ee_42]";
    public static final String ee_43 = "[ee_43]";
    public static final String ee_44 = "[ee_44]";
    public static final String ee_45 = "[ee_45]";
    public static final String ee_46 = "[ee_46]";
    public static final String ee_47 = "[ee_47]";
    public static final String ee_48 = "[ee_48]";
    public static final String ee_49 = "[ee_49]";
    public static final String ee_50 = "[ee_50]";
    public static final String ee_51 = "[ee_51]";
    public static final String ee_52 = "[ee_52]";
    public static final String ee_53 = "[ee_53]";
    public static final String ee_54 = "[ee_54]";
    public static final String ee_55 = "[ee_55]";
    public static final String ee_56 = "[ee_56]";
    public static final String ee_57 = "[ee_57]";
    public static final String ee_58 = "[ee_58]";
    public static final String ee_59 = "[ee_59]";
    public static final String ee_60 = "[ee_60]";
    public static final String ee_61 = "[ee_61]";
    public static final String ee_62 = "[ee_62]";
    public static final String ee_63 = "[ee_63]";
    public static final String ee_64 = "[ee_64]";
    public static final String ee_65 = "[ee_65]";
    public static final String ee_66 = "[ee_66]";
    public static final String ee_67 = "[ee_67]";
    public static final String ee_68 = "[ee_68]";
    public static final String ee_69 = "[ee_69]";
    public static final String ee_70 = "[ee_70]";
    public static final String ee_71 = "[ee_71]";
    public static final String ee_72 = "[ee_72]";
    public static final String ee_73 = "[ee_73]";
    public static final String ee_74 = "[ee_74]";
    public static final String ee_75 = "[ee_75]";
    public static final String ee_76 = "[ee_76]";

    /**
     * This is the highest valid code number, and it has to match the last ee_N field, because
     * containsKey rejects anything above it; for example, [ee_77] stays text.
     */
    private static final int COUNT = 76;
    /**
     * Group 1 captures only the digits, so [ee_12] gives "12". The square brackets are escaped
     * because they are regex metacharacters.
     */
    private static final Pattern CODE = Pattern.compile("\\[ee_(\\d+)\\]");

    /** Whether the text is exactly one emoji code. */
    public static boolean containsKey(String key) {
        // A null key gets no matcher and falls through to false.
        Matcher m = key == null ? null : CODE.matcher(key);
        // matches() needs the whole string to be a single code, so "a[ee_1]" and "[ee_1] " are
        // both rejected.
        if (m == null || !m.matches()) return false;
        int n;
        try {
            // \d+ accepts any number of digits, so a value too big for an int, such as
            // [ee_99999999999], throws here and is caught below.
            n = Integer.parseInt(m.group(1));
        } catch (NumberFormatException e) {
            return false;
        }
        // [ee_0] is rejected. [ee_01] parses to 1 and passes here, but getSmiledText then looks
        // for a drawable named ee_01.
        return n >= 1 && n <= COUNT;
    }

    /** The text with each emoji code shown as its picture (codes without a picture stay text). */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        // A null text becomes an empty SpannableString, so the method returns an empty result
        // instead of failing.
        Spannable spannable = new SpannableString(text == null ? "" : text);
        // The matcher runs over the spannable itself. Adding spans does not change its characters,
        // so the match offsets stay valid during the loop.
        Matcher m = CODE.matcher(spannable);
        while (m.find()) {
            // Each match is already one whole code, so this call in effect checks only the number
            // range.
            if (!containsKey(m.group())) continue;
            // The picture is found by name at runtime, so it must be named ee_ plus the digits
            // exactly as typed; 0 means there is no such resource.
            int resId = context.getResources().getIdentifier("ee_" + m.group(1), "drawable", context.getPackageName());
            // This skips codes such as [ee_01], which pass containsKey but have no drawable under
            // that name, and leaves them as text.
            if (resId == 0) continue;
            Drawable drawable = context.getResources().getDrawable(resId);
            // Every emoji is drawn 20 dp square, for example 40 px at density 2.0. ImageSpan sizes
            // the picture by these bounds.
            int size = (int) (20 * context.getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, size, size);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the code outside the
            // picture span.
            spannable.setSpan(new ImageSpan(drawable), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}

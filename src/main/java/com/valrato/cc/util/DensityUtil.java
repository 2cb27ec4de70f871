package com.valrato.cc.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen sizes, text checks, dates, coordinates and the astro dice texts.
 */
public class DensityUtil {

    /**
     * Index is the die value minus 1. Both arrays have 12 entries, matching the 1..12 check in
     * parseDice.
     */
    private static final String[] DICE_PLANETS = {"太阳", "月亮", "水星", "金星", "火星", "木星", "土星",
            "天王星", "海王星", "冥王星", "北交点", "南交点"};
    private static final String[] DICE_SIGNS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    public static int dip2px(Context context, float dp) {
        // +0.5 rounds positive values to the nearest pixel: 10 dp at density 2.75 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxTosp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static boolean isBlank(String s) {
        return StringUtil.isBlank(s);
    }

    /** Mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobile(String phone) {
        // Surrounding spaces are accepted; a "+86" prefix is not.
        return phone != null && phone.trim().matches("1[3-9]\\d{9}");
    }

    /** Whether China kept daylight saving time on that day (month 1 to 12); it did from 1986 to 1991. */
    public static boolean isDT(int year, int month, int day) {
        TimeZone zone = TimeZone.getTimeZone("Asia/Shanghai");
        GregorianCalendar calendar = new GregorianCalendar(zone);
        // clear() drops the current time's fields. Noon keeps the check away from the clock change
        // at the edges of the day.
        calendar.clear();
        // Calendar months are 0-based.
        calendar.set(year, month - 1, day, 12, 0);
        return zone.inDaylightTime(calendar.getTime());
    }

    /** Parses "yyyy/MM/dd HH:mm" (or with "-"); null when the text is not such a time. */
    public static Date parse(String text) {
        if (text == null) return null;
        // parse(String) accepts a matching prefix, so a text with seconds parses with the minute
        // pattern and its seconds are dropped. The default lenient parsing lets an out-of-range
        // month roll into the next year.
        String[] patterns = {"yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"};
        for (String p : patterns) {
            try {
                return new SimpleDateFormat(p, Locale.CHINA).parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** Longitude as degrees: "121E28" (degrees, E/W, minutes) or a plain number. */
    public static double x2d(String x) {
        return toDegrees(x, 'W');
    }

    /** Latitude as degrees: "31N14" (degrees, N/S, minutes) or a plain number. */
    public static double y2d(String y) {
        return toDegrees(y, 'S');
    }

    private static double toDegrees(String value, char negative) {
        value = value.trim();
        // Degrees and minutes must be whole numbers. For example, "121E28" gives 121 + 28/60 =
        // 121.4667, and "31S" gives -31. Text that neither matches nor is a number throws
        // NumberFormatException.
        Matcher m = Pattern.compile("(\\d+)([EWNSewns])(\\d+)?").matcher(value);
        if (m.matches()) {
            double d = Integer.parseInt(m.group(1)) + (m.group(3) == null ? 0 : Integer.parseInt(m.group(3)) / 60.0);
            // Only the given letter negates, so either method accepts all four letters.
            return Character.toUpperCase(m.group(2).charAt(0)) == negative ? -d : d;
        }
        return Double.parseDouble(value);
    }

    /** Mime type from the file extension of a URL, "text/html" when unknown. */
    public static String getMimeType(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (type == null) {
            // These fallbacks apply only when the platform map has no entry for the extension.
            if ("js".equalsIgnoreCase(ext)) type = "application/javascript";
            else if ("css".equalsIgnoreCase(ext)) type = "text/css";
            else type = "text/html";
        }
        return type;
    }

    /** Opens a file:///android_asset/ URL from the app's assets, any other URL through the resolver. */
    public static InputStream getInputStreamFromUriString(String url, Context context) throws IOException {
        String prefix = "file:///android_asset/";
        if (url.startsWith(prefix)) {
            String path = Uri.parse(url).getPath();
            return context.getAssets().open(path.substring("/android_asset/".length()));
        }
        return context.getContentResolver().openInputStream(Uri.parse(url));
    }

    /**
     * The three dice of "NxNxN" (planet, sign, house; each 1 to 12, an optional "dice:" in front) as
     * text, e.g. "太阳 白羊座 1宫".
     */
    public static String getDiceDataString(String dataUrl) {
        int[] dice = parseDice(dataUrl);
        if (dice == null) return "";
        return DICE_PLANETS[dice[0] - 1] + " " + DICE_SIGNS[dice[1] - 1] + " " + dice[2] + "宫";
    }

    /** Title for a dice result, e.g. "太阳落在白羊座1宫". */
    public static String getDiceDataTitle(String dataUrl) {
        int[] dice = parseDice(dataUrl);
        if (dice == null) return "";
        return DICE_PLANETS[dice[0] - 1] + "落在" + DICE_SIGNS[dice[1] - 1] + dice[2] + "宫";
    }

    private static int[] parseDice(String dataUrl) {
        if (dataUrl == null) return null;
        // Keeps what follows the last ':', so "dice:1x1x1" becomes "1x1x1", which reads "太阳 白羊座
        // 1宫".
        String data = dataUrl.contains(":") ? dataUrl.substring(dataUrl.lastIndexOf(':') + 1) : dataUrl;
        // The split is case-sensitive: "3X5X10" is rejected.
        String[] parts = data.trim().split("x");
        if (parts.length != 3) return null;
        int[] dice = new int[3];
        try {
            for (int i = 0; i < 3; i++) {
                dice[i] = Integer.parseInt(parts[i].trim());
                // This range check guards the array lookups in the callers.
                if (dice[i] < 1 || dice[i] > 12) return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return dice;
    }
}

// Stand-in for the astrology chart engine's time and place helpers (the engine is not served by
// any registry). Places use the engine's text form "116E23" / "39N54" (degrees, hemisphere
// letter, minutes); times use its command form "month day year hh:mm".
package astro.engine;

import java.util.Locale;

public class AstroTimeUtil {

    /** Decimal longitude (east positive) to "116E23" / "73W59". */
    public static String d2x(double value) {
        return format(value, 'E', 'W');
    }

    /** Decimal latitude (north positive) to "39N54" / "33S52". */
    public static String d2y(double value) {
        return format(value, 'N', 'S');
    }

    /** "116E23", "116E23:30", "116.38" or "-73.98" to decimal degrees (east positive). */
    public static double x2d(String text) {
        return parse(text, 'W');
    }

    /** "39N54" or "39.9" to decimal degrees (north positive). */
    public static double y2d(String text) {
        return parse(text, 'S');
    }

    /** The engine's date and time text, e.g. "3 7 1990 08:05". */
    public static String timestr(int year, int month, int day, int hour, int minute) {
        return String.format(Locale.US, "%d %d %d %02d:%02d", month, day, year, hour, minute);
    }

    private static String format(double value, char plus, char minus) {
        double a = Math.abs(value);
        int deg = (int) a;
        int min = (int) Math.round((a - deg) * 60);
        if (min == 60) {
            deg++;
            min = 0;
        }
        return deg + String.valueOf(value < 0 ? minus : plus) + String.format(Locale.US, "%02d", min);
    }

    private static double parse(String text, char negative) {
        String s = text.trim().toUpperCase(Locale.US);
        int at = -1;
        for (int i = 0; i < s.length(); i++) {
            if ("EWNS".indexOf(s.charAt(i)) >= 0) {
                at = i;
                break;
            }
        }
        if (at < 0) return Double.parseDouble(s);
        String head = s.substring(0, at), tail = s.substring(at + 1);
        double value;
        if (head.isEmpty()) {
            value = Double.parseDouble(tail);
        } else {
            value = Double.parseDouble(head);
            if (!tail.isEmpty()) {
                String[] ms = tail.split(":");
                value += Double.parseDouble(ms[0]) / 60;
                if (ms.length > 1) value += Double.parseDouble(ms[1]) / 3600;
            }
        }
        return s.charAt(at) == negative ? -value : value;
    }
}

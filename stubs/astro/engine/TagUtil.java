// Stand-in for the astrology chart engine's TagUtil (not served by any registry): turns an
// interpretation code into the numeric id the server's summary list is keyed by.
package astro.engine;

public class TagUtil {

    /**
     * Aspect codes "p1-angle-p2" (body numbers 1..25) become p1*100000 + angle*100 + p2, e.g.
     * "6-120-1" gives "612001"; any other code gives its last "-" part.
     */
    public static String code2id(String code) {
        if (code == null) return "";
        String[] p = code.split("-");
        try {
            if (p.length == 3) {
                return String.valueOf(Integer.parseInt(p[0]) * 100000 + Integer.parseInt(p[1]) * 100 + Integer.parseInt(p[2]));
            }
        } catch (NumberFormatException ignored) {
        }
        return p[p.length - 1];
    }
}

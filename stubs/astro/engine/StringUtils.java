// Stand-in for the astrology chart engine's StringUtils (not served by any registry; the
// obfuscated b.a.a.c.a.a.bs is the same class): blank checks on text.
package astro.engine;

public class StringUtils {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}

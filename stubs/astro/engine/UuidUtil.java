// Stand-in for the astrology chart engine's UuidUtil (not served by any registry; the obfuscated
// b.a.a.c.a.a.bn is the same class): random ids for configs and messages.
package astro.engine;

import java.util.UUID;

public class UuidUtil {

    /** A random UUID as 32 hex digits without dashes. */
    public static String randomUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

// Stand-in for the astrology chart engine's sign names (not served by any registry): the English
// sign name the engine writes into items ("Leo") to its Chinese name ("狮子座").
package astro.engine;

import java.util.HashMap;
import java.util.Map;

public class SignNames {

    public static final Map<String, String> names = new HashMap<>();

    static {
        for (int i = 0; i < 12; i++) {
            names.put(Astro.SIGNS[i], Astro.SIGN_CN[i]);
        }
    }
}

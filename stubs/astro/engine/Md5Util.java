// Stand-in for the astrology chart engine's MD5 helper (not served by any registry; it is the
// obfuscated b.a.a.c.a.a.az): MD5 of UTF-8 text as 32 lower-case hex digits.
package astro.engine;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the astrology chart engine's file initializer (not served by any registry). The
// real engine unpacks its data files and fonts; this stand-in computes from formulas and has no
// files to unpack, so createAllFiles only drops the cached number typeface (made again on next
// use), which is the platform's condensed bold sans face.
package astro.engine;

import android.graphics.Typeface;

public class FileInitializer {

    private static Typeface numberTypeface;

    public static void createAllFiles() {
        numberTypeface = null;
    }

    public static Typeface getHomeNumberTf() {
        if (numberTypeface == null) {
            numberTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        }
        return numberTypeface;
    }
}

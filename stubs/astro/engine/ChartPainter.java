// Stand-in for the astrology chart engine's canvas drawer (not served by any registry): the same
// drawer as ChartDrawer under the name some callers import.
package astro.engine;

import android.content.Context;
import android.graphics.Canvas;

public class ChartPainter extends ChartDrawer {

    public ChartPainter(Context context, Canvas canvas) {
        super(context, canvas);
    }
}

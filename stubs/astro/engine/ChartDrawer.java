// Stand-in for the astrology chart engine's canvas drawer (not served by any registry): plain
// shapes and text on an Android Canvas in layout units (multiplied by scale), and the tap areas
// (tips) the chart screens look up with getTip.
package astro.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ChartDrawer {

    public double scale = 1;
    protected final Context context;
    private final Canvas canvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<double[]> tipAreas = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();

    public ChartDrawer(Context context, Canvas canvas) {
        this.context = context;
        this.canvas = canvas;
    }

    static int color(String hex) {
        try {
            return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    private float s(double v) {
        return (float) (v * scale);
    }

    /** Rectangle with corner radius; lineWidth 0 draws no outline. */
    public void fillRect(int x, int y, int w, int h, int radius, int lineWidth, String lineColor, String fillColor) {
        RectF r = new RectF(s(x), s(y), s(x + w), s(y + h));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color(fillColor));
        canvas.drawRoundRect(r, s(radius), s(radius), paint);
        if (lineWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(s(lineWidth));
            paint.setColor(color(lineColor));
            canvas.drawRoundRect(r, s(radius), s(radius), paint);
        }
    }

    void circle(double cx, double cy, double r, String color, double width, boolean fill) {
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(s(width));
        paint.setColor(color(color));
        canvas.drawCircle(s(cx), s(cy), s(r), paint);
    }

    void line(double x1, double y1, double x2, double y2, String color, double width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(s(width));
        paint.setColor(color(color));
        canvas.drawLine(s(x1), s(y1), s(x2), s(y2), paint);
    }

    /** Text with its baseline at y; align is -1 left, 0 centre, 1 right. */
    void text(String text, double x, double y, double size, String color, int align) {
        if (text == null) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(s(size));
        paint.setColor(color(color));
        paint.setTextAlign(align < 0 ? Paint.Align.LEFT : align > 0 ? Paint.Align.RIGHT : Paint.Align.CENTER);
        canvas.drawText(text, s(x), s(y), paint);
    }

    /** A round tap area in layout units. */
    void addTip(double x, double y, double r, String tip) {
        tipAreas.add(new double[]{x, y, r});
        tips.add(tip);
    }

    /** The tip under a point of the bitmap (pixels), the last one drawn winning; null if none. */
    public String getTip(int x, int y) {
        for (int i = tips.size() - 1; i >= 0; i--) {
            double[] a = tipAreas.get(i);
            double dx = x / scale - a[0], dy = y / scale - a[1];
            if (dx * dx + dy * dy <= a[2] * a[2]) return tips.get(i);
        }
        return null;
    }

    /** The four corner buttons r1..r4 of a 430-unit wide chart whose top is at top. */
    public void initCorner(int top) {
        double[][] at = {{24, top + 24}, {406, top + 24}, {24, top + 408}, {406, top + 408}};
        for (int i = 0; i < 4; i++) {
            circle(at[i][0], at[i][1], 12, "dddddd", 1, false);
            text(String.valueOf(i + 1), at[i][0], at[i][1] + 4, 11, "999999", 0);
            addTip(at[i][0], at[i][1], 16, "r" + (i + 1));
        }
    }
}

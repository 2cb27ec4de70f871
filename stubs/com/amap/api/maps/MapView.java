// Stand-in for Amap's MapView (not served by any registry): a plain View that draws its AMap on a
// flat longitude/latitude grid (no tiles) — polylines, markers and the location point around the
// camera target, scaled by the zoom. A drag pans the map, a tap goes to AMap.onTap.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends View {

    private static final int BACKGROUND = 0xFFE6EEF5;
    private static final int GRID = 0xFFCCD8E3;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapDescriptorFactory.init(context);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle state) {
        // Restoring the camera is all this does, so the stub map draws even if onCreate is never
        // called, while AMap's MapView needs this call before it shows a map.
        if (state != null && state.containsKey("amap_zoom")) {
            map.setCamera(new LatLng(state.getDouble("amap_lat"), state.getDouble("amap_lng")), state.getFloat("amap_zoom"));
        }
    }

    public void onSaveInstanceState(Bundle state) {
        state.putDouble("amap_lat", map.camera.target.latitude);
        state.putDouble("amap_lng", map.camera.target.longitude);
        state.putFloat("amap_zoom", map.camera.zoom);
    }

    public void onResume() {
        map.setResumed(true);
    }

    public void onPause() {
        map.setResumed(false);
    }

    public void onDestroy() {
        map.setResumed(false);
        map.clear(false);
    }

    private float pxPerDegree() {
        return density * 128f * (float) Math.pow(2, map.camera.zoom) / 360f;
    }

    PointF toScreen(LatLng point) {
        float s = pxPerDegree();
        double dLng = ((point.longitude - map.camera.target.longitude) % 360 + 540) % 360 - 180;
        return new PointF((float) (getWidth() / 2f + dLng * s),
                (float) (getHeight() / 2f - (point.latitude - map.camera.target.latitude) * s));
    }

    LatLng fromScreen(float x, float y) {
        float s = pxPerDegree();
        return new LatLng(map.camera.target.latitude - (y - getHeight() / 2f) / s,
                map.camera.target.longitude + (x - getWidth() / 2f) / s);
    }

    /** Where a marker's image is drawn; a marker without an image is a 16dp dot. */
    RectF markerRect(Marker marker) {
        PointF p = toScreen(marker.getPosition());
        Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        float w = bitmap == null ? 16 * density : bitmap.getWidth();
        float h = bitmap == null ? 16 * density : bitmap.getHeight();
        float left = p.x - marker.getAnchorU() * w;
        float top = p.y - marker.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(GRID);
        for (int lat = -90; lat <= 90; lat += 30) {
            PointF p = toScreen(new LatLng(lat, map.camera.target.longitude));
            canvas.drawLine(0, p.y, getWidth(), p.y, paint);
        }
        for (int lng = -180; lng < 180; lng += 30) {
            PointF p = toScreen(new LatLng(0, lng));
            canvas.drawLine(p.x, 0, p.x, getHeight(), paint);
        }
        float halfWorld = 180 * pxPerDegree();
        for (Polyline polyline : map.polylines) {
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            Path path = new Path();
            PointF last = null;
            for (LatLng point : polyline.getPoints()) {
                PointF p = toScreen(point);
                // A jump of half the world is the line wrapping round behind the view: start anew.
                if (last == null || Math.abs(p.x - last.x) > halfWorld) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
                last = p;
            }
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        if (map.myLocation != null && map.locationStyle.isMyLocationShowing()) {
            PointF p = toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            paint.setColor(0xFF3F8EE8);
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
        List<Marker> markers = map.markers;
        for (Marker marker : markers) {
            if (marker.isRemoved()) {
                continue;
            }
            RectF rect = markerRect(marker);
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, rect.left, rect.top, null);
            } else {
                paint.setColor(0xFFE8475F);
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
            }
        }
    }

    /**
     * Only single-finger drags and taps are handled, so pinch and double-tap zoom, which AMap's
     * MapView supports, do nothing in this stub.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    LatLng target = fromScreen(getWidth() / 2f - (event.getX() - downX), getHeight() / 2f - (event.getY() - downY));
                    downX = event.getX();
                    downY = event.getY();
                    map.setCamera(target, map.camera.zoom);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    map.onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

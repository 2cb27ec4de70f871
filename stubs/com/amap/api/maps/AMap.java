// Stand-in for Amap's AMap (not served by any registry): the map that a MapView draws — camera,
// polylines, markers and the device's location point. A tap on the view reaches the marker or
// map click listener; the device location is read from the system LocationManager (last known
// fix) while the map is resumed. The plain renderer has no base-map POIs, so the POI listener
// is only kept.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPOIClickListener {
        void onPOIClick(Poi poi);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        /** status 1 = done, 0 = failed (bitmap null). */
        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 19;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Marker> markers = new ArrayList<>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    Location myLocation;
    MyLocationStyle locationStyle = new MyLocationStyle();
    private LatLngBounds limits;
    private int markerCount;
    private boolean myLocationEnabled;
    private boolean resumed;
    private InfoWindowAdapter infoWindowAdapter;

    private OnMarkerClickListener markerClickListener;
    private OnPOIClickListener poiClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            myLocation = deviceLocation();
            view.postInvalidate();
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(myLocation);
            }
            handler.postDelayed(this, Math.max(1000, locationStyle.getInterval()));
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        setCamera(target, zoom);
    }

    /** Moves at once; the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    void setCamera(LatLng target, float zoom) {
        if (limits != null) {
            target = new LatLng(Math.max(limits.southwest.latitude, Math.min(limits.northeast.latitude, target.latitude)),
                    Math.max(limits.southwest.longitude, Math.min(limits.northeast.longitude, target.longitude)));
        }
        camera = new CameraPosition(target, zoom);
        view.postInvalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public void setMapStatusLimits(LatLngBounds bounds) {
        limits = bounds;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        locationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocating();
    }

    void setResumed(boolean resumed) {
        this.resumed = resumed;
        updateLocating();
    }

    private void updateLocating() {
        handler.removeCallbacks(locate);
        if (myLocationEnabled && resumed) {
            handler.post(locate);
        } else if (!myLocationEnabled) {
            myLocation = null;
        }
    }

    /** The newest last-known fix of any provider; null without one or without the permission. */
    private Location deviceLocation() {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager == null) {
            return null;
        }
        try {
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /**
     * The adapter is only stored here and no info window is ever drawn, unlike AMap, which asks
     * this adapter for the view of a marker's info window when that window is shown.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnPOIClickListener(OnPOIClickListener listener) {
        poiClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /** Removes every polyline and marker; the location point stays either way. */
    public void clear(boolean keepMyLocation) {
        polylines.clear();
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        view.postInvalidate();
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    /** Null for null options. */
    public Marker addMarker(MarkerOptions options) {
        if (options == null) {
            return null;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markers.get(i).isRemoved()) {
                markers.remove(i);
            }
        }
        Marker marker = new Marker("Marker" + (++markerCount), options, view);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    /** With moveToCenter the camera moves to the first marker. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        for (MarkerOptions option : options) {
            Marker marker = addMarker(option);
            if (marker != null) {
                added.add(marker);
            }
        }
        if (moveToCenter && !added.isEmpty()) {
            setCamera(added.get(0).getPosition(), camera.zoom);
        }
        return added;
    }

    /** The markers whose position lies in the view. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> visible = new ArrayList<>();
        for (Marker marker : markers) {
            PointF p = view.toScreen(marker.getPosition());
            if (!marker.isRemoved() && p.x >= 0 && p.y >= 0 && p.x <= view.getWidth() && p.y <= view.getHeight()) {
                visible.add(marker);
            }
        }
        return visible;
    }

    public void getMapScreenShot(OnMapScreenShotListener listener) {
        Bitmap bitmap = null;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        }
        listener.onMapScreenShot(bitmap);
        listener.onMapScreenShot(bitmap, bitmap == null ? 0 : 1);
    }

    /** A tap at view point (x, y): the topmost marker under it, else the map point. */
    void onTap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isRemoved() && view.markerRect(marker).contains(x, y)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(view.fromScreen(x, y));
        }
    }
}

/*
 * Renders an AMap map that draws four lines (DC, AC, MC, IC) for each star in a position JSON,
 * puts a tappable label on each line, and scores any chosen place by its distance to those lines.
 * drawLines resets the map and fills three lookup maps: polyline to LineInfo, marker id to
 * LineInfo, and star name to its polylines. Later taps, POI clicks and the nearest-city search all
 * read these maps. selectCity runs the city search on an executor thread and hands the result back
 * through the handler, which adds a selected marker. Selection callbacks build a PoiInfo from line
 * distances and the last location fix, so scores and the distance text depend on drawLines and on
 * a location fix having arrived.
 */
package com.valrato.cc.view;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.socks.library.KLog;
import com.valrato.cc.acg.AcgConstants;
import com.valrato.cc.acg.AcgConstants.StarInfo;
import com.valrato.cc.acg.LineInfoDialog;
import com.valrato.cc.acg.MapInfoWindowAdapter;
import com.valrato.cc.acg.model.CityModel;
import com.valrato.cc.acg.model.LineInfo;
import com.valrato.cc.acg.model.MarkerInfo;
import com.valrato.cc.acg.model.PoiInfo;
import com.valrato.cc.cecehelper.LoadingDialog;
import com.valrato.cc.model.AcgPositionModel;
import com.valrato.cc.util.ThreadUtils;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.BitmapUtil;
import com.valrato.cc.utils.JsonUtils;
import com.valrato.cc5.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义地图view，扩展MapView，初始化地图配置
 */
public class MyMapView extends MapView implements LifecycleObserver,
        AMap.OnMarkerClickListener, AMap.OnPOIClickListener, AMap.OnMapClickListener, AMap.OnCameraChangeListener, AMap.OnMyLocationChangeListener {

    /**
     * 指定维度线所表示的地图维度
     */
    private static final int TARGET_LATITUDE = 30;
    /**
     * 城市规定范围
     */
    private static final int MAX_DISTANCE = 300;
    /**
     * 位置更新间隔
     */
    private static final int LOCATION_INTERVAL = 15000;
    /**
     * 地图更新间隔
     */
    private static final int MAP_UPDATE_INTERVAL = 10000;
    /**
     * 缩放大小
     */
    public static final int STREET_ZOOM = 17;
    /**
     * 地图标题最小缩放级别
     */
    public static final int MARKER_ZOOM = 5;
    /**
     * 获取周围点步长
     */
    private static final float ANGLE_STEP = 0.5f;
    /**
     * 自定义行政等级
     */
    private static final String LEVEL_1 = "1";
    /**
     * Level codes compared against CityModel.getLevel(). isUpperLevel treats levels 1 to 3 as
     * preferred over level 4.
     */
    private static final String LEVEL_2 = "2";
    private static final String LEVEL_3 = "3";
    private static final String LEVEL_4 = "4";

    /**
     * Bundle keys for the search result message. findNearestCity writes them and the handler reads
     * them back.
     */
    private static final String STAR_INFO_KEY = "star_info";
    private static final String CITY_MODEL_KEY = "city_model";


    private static final String LOCATION_ERROR_MESSAGE
            = "定位失败，请打开定位开关，或到空旷场地后重试。";

    /**
     * 高德地图对象
     */
    private AMap map;
    private Context context;
    private UiSettings uiSettings;
    //当前地图缩放等级
    private float zoom;
    //我的地址
    private LatLng myLocation;
    /**
     * Keeps the location error toast from repeating on every failed fix. reset clears it so a
     * later failure can show the toast again.
     */
    private boolean locationErrorShown = false;
    //默认中心点
    private final LatLng defaultCenter = new LatLng(34.0, 108.0);

    /**
     * 是否移动镜头到我的位置
     */
    private boolean centerOnFirstFix = true;

    //启示信息marker对应dialog容器
    private Map<String, LineInfo> lineInfoByMarkerId = new HashMap<>(44);
    //线index分组索引,用于快速搜索城市
    private Map<String, List<Polyline>> linesByStar = new HashMap<>(6);
    //启示信息polyline 对应dialog容器
    private Map<Polyline, LineInfo> lineInfoByPolyline = new HashMap<>(44);
    /**
     * Markers added by addMarkerToMap and addMarkersToMap. removeAllMarkers removes and empties
     * them. Line label markers are not kept here, so removeAllMarkers leaves them; only map.clear
     * in reset drops them.
     */
    private List<Marker> markers = new ArrayList<>(10);
    /**
     * The marker currently showing the selected icon. selectMarker switches the previous one back
     * to the normal icon before replacing it.
     */
    private Marker selectedMarker;
    /**
     * Marker added for a tapped map POI. removeAllMarkers removes it from the map but leaves the
     * field set.
     */
    private Marker poiMarker;
    /**
     * 回调监听
     */
    private PositionClickListener positionClickListener;
    private MapMarkerClearListener mapMarkerClearListener;
    /**
     * Full city list in JSON order, loaded once at construction. findNearestCity scans it in this
     * order, so the order of levels in the asset decides where its early stop can happen.
     */
    private List<CityModel> cities;

    //进行条线的查找
    Handler handler = new Handler((Message msg) -> {
        // Bound to the looper of the thread that constructs the view. It receives what == 1 from
        // findNearestCity on the executor thread, so the dialog dismissal and marker add happen
        // back on that thread. A null city only closes the dialog. Otherwise the marker is added
        // at zoom 5 with the StarInfo as its extra, which selectMarker reads to fill the city
        // name.
        if (msg.what == 1) {
            Bundle bundle = msg.getData();
            CityModel cityModel = bundle.getParcelable(CITY_MODEL_KEY);
            Parcelable starInfo = bundle.getParcelable(STAR_INFO_KEY);
            LoadingDialog.getInstance().dismiss();
            if (cityModel != null)
                addMarkerToMap(new MarkerInfo(new LatLng(Double.parseDouble(cityModel.getLat()),
                        Double.parseDouble(cityModel.getLon())), cityModel.getCityName(), "", null, starInfo), 5);
        }
        return true;
    });

    /**
     * Every constructor hands off to initMap, so listeners and the starting camera are set up no
     * matter how the view is created.
     */
    public MyMapView(Context context) {
        super(context);
        initMap(context);
    }

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMap(context);
    }

    public MyMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMap(context);
    }

    /**
     * These three run only when the view is added as an observer of a Lifecycle. They forward the
     * lifecycle events to MapView's own onResume, onPause and onDestroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onMapResume() {
        this.onResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onMapPause() {
        this.onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onMapDestroy() {
        this.onDestroy();
        // Drops any queued search result so it is not added to a destroyed map.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Registers this view for marker, POI, map tap, location and camera events, then loads cities
     * and applies settings. mapSettings must run before the animateCamera call below, because it
     * sets zoom to 3; before that the field is still 0.
     */
    private void initMap(Context context) {
        this.context = context;
        map = getMap();
        //marker 标记点击事件监听
        map.setOnMarkerClickListener(this);
        //poi 点击监听
        map.setOnPOIClickListener(this);
        //地图标点清除监听
        map.setOnMapClickListener(this);
        // 定位回调监听
        map.setOnMyLocationChangeListener(this);
        //监听地图缩放级别
        map.setOnCameraChangeListener(this);
        uiSettings = map.getUiSettings();
        //init data
        getCitiesFromJson();
        mapSettings();
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultCenter, zoom));
    }

    /**
     * 获取城市信息
     */
    private void getCitiesFromJson() {
        // Reads the ch_cities asset as a JSON array of CityModel. If Gson yields null, cities
        // stays null.
        String json = JsonUtils
                .loadJSONFromAsset(context, "ch_cities");
        cities = new Gson().fromJson(json, new TypeToken<List<CityModel>>() {
        }.getType());
        // Groups cities into a local map by level 1 to 4. Null cities and cities with any other
        // level are skipped.
        Map<String, List<CityModel>> levelCities = new HashMap<>(4);
        if (cities != null && cities.size() > 0) {
            levelCities.put(LEVEL_1, new ArrayList<CityModel>());
            levelCities.put(LEVEL_2, new ArrayList<CityModel>());
            levelCities.put(LEVEL_3, new ArrayList<CityModel>());
            levelCities.put(LEVEL_4, new ArrayList<CityModel>());
            for (CityModel cityModel : cities) {
                if (cityModel != null && levelCities.get(cityModel.getLevel()) != null)
                    levelCities.get(cityModel.getLevel()).add(cityModel);
            }
        }
    }

    /**
     * 地图初始化
     */
    public void mapSettings() {
        // Location updates every 15 s (LOCATION_INTERVAL) with the location dot shown. The
        // built-in buttons and the rotate and tilt gestures are turned off, so the map stays
        // north-up and flat.
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.interval(LOCATION_INTERVAL);
        locationStyle.showMyLocation(true);
        locationStyle.myLocationType(5);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        //开启定位
        map.setMyLocationEnabled(true);
        //缩放级别
        map.moveCamera(CameraUpdateFactory.zoomTo(3));
        // Limits panning to the whole globe, with longitudes stopping just short of ±180.
        map.setMapStatusLimits((new LatLngBounds(new LatLng(-90, -179.99999), new LatLng(90, 179.99999))));
        map.setMyLocationStyle(locationStyle);
        map.setInfoWindowAdapter(new MapInfoWindowAdapter(context));
        // Matches the zoomTo(3) above. onCameraChangeFinish keeps this field current after that.
        zoom = 3;

    }

    /**
     * 清除偶掉所有标记，启示线，当前poi选中点
     */
    private void reset() {
        // First clears the toast flag so a new draw can report a location failure again. Then it
        // wipes the map while keeping the location layer, and empties every lookup map so stale
        // polylines and marker ids are never matched. It recenters only when a fix exists, because
        // moveCamera2Center needs myLocation.
        locationErrorShown = false;
        map.clear(true);
        removeAllMarkers();
        lineInfoByMarkerId.clear();
        linesByStar.clear();
        lineInfoByPolyline.clear();
        if (myLocation != null)
            moveCamera2Center();
    }


    /**
     * 绘制启示线
     *
     * @param positionJsonStr 位置json信息
     */
    public void drawLines(String positionJsonStr) {
        // Each call starts from an empty map, so repeated draws never stack lines.
        reset();
        Log.d("drawMapLones", positionJsonStr);
        Map<String, AcgPositionModel> acgPositionModelMap = JsonUtils.fromJson(positionJsonStr, new TypeToken<Map<String, AcgPositionModel>>() {
        }.getType());
        //数据源
        for (Map.Entry<String, StarInfo> entry : AcgConstants.starInfos.entrySet()) {
            // Stars come from AcgConstants.starInfos, and a star missing from the JSON is skipped.
            // The model gets its StarInfo before drawing because drawStarLines reads the color and
            // names from it.
            AcgPositionModel model = acgPositionModelMap.get(entry.getKey());
            if (model == null) continue;
            model.setStarInfo(entry.getValue());
            drawStarLines(model);
        }
        // Labels are added only after every line exists, one label per entry in
        // lineInfoByPolyline.
        addLineMarkers();
    }


    /**
     * 启示绘制
     *
     * @param model 星体位置
     */
    private void drawStarLines(AcgPositionModel model) {

        // All four lines share the star's color. MC is the meridian at nad_x and IC is the
        // opposite meridian. DC and AC start at nad_x and step 0.5 degrees east and west for 361
        // points, 180 degrees each, with latitudes taken from computeLinePoint.
        if (model == null) return;
        //初始化
        PolylineOptions dcLine = createLineOptions(model.getStarInfo().getColor());
        PolylineOptions acLine = createLineOptions(model.getStarInfo().getColor());
        PolylineOptions mcLine = createLineOptions(model.getStarInfo().getColor());
        PolylineOptions icLine = createLineOptions(model.getStarInfo().getColor());
        LatLng topLat = new LatLng(model.getZen_y(), model.getNad_x());
        /*
           圆周角?
         */
        int cyclicAngle = 180 - Math.abs(model.getNad_x());
        // cyclicAngle is 180 - |nad_x|, the size of the opposite longitude: nad_x 30 gives 150 and
        // IC is drawn at -150; nad_x -40 gives 140 and IC is drawn at 140. bottomLatitude applies
        // computeLinePoint's atan(tan H · cos Δlng) formula with Δlng = cyclicAngle - nad_x, and
        // is stored on the model together with topLat.
        double bottomLatitude = (Math.atan(Math.tan(model.getH() / 180.0 * Math.PI) * Math.cos((cyclicAngle - model.getNad_x()) / 180.0 * Math.PI))) / Math.PI * 180;
        LatLng bottomLat = new LatLng(bottomLatitude, cyclicAngle);
        //polyline，添加到地图
        for (int i = 0; i <= 360; i++) {
            dcLine.add(computeLinePoint(model, i, true));
            acLine.add(computeLinePoint(model, i, false));
            // Latitude runs from 90 at i = 0 down to -90 at i = 360, so MC and IC points come in
            // falling latitude. findLineAnchor's binary search moves to higher indices to reach
            // lower latitudes, which matches this order.
            mcLine.add(new LatLng(90 - i * ANGLE_STEP, model.getNad_x()));
            icLine.add(new LatLng(90 - i * ANGLE_STEP, model.getNad_x() > 0 ? -cyclicAngle : cyclicAngle));
        }
        model.setTopLat(topLat);
        model.setBottomLat(bottomLat);
        //添加到地图
        Polyline dcLinePolyLine = map.addPolyline(dcLine);
        Polyline acLinePolyLine = map.addPolyline(acLine);
        Polyline mcLinePolyLine = map.addPolyline(mcLine);
        Polyline icLinePolyLine = map.addPolyline(icLine);

        // Each polyline is keyed to a LineInfo holding the line name, the type (DC/AC/MC/IC), the
        // star's matching text and the color. addLineMarkers reads these to build labels.
        lineInfoByPolyline.put(dcLinePolyLine, new LineInfo(model.getStarInfo().getLineName(), "DC", model.getStarInfo().getDc(), model.getStarInfo().getColor()));
        lineInfoByPolyline.put(acLinePolyLine, new LineInfo(model.getStarInfo().getLineName(), "AC", model.getStarInfo().getAc(), model.getStarInfo().getColor()));
        lineInfoByPolyline.put(mcLinePolyLine, new LineInfo(model.getStarInfo().getLineName(), "MC", model.getStarInfo().getMc(), model.getStarInfo().getColor()));
        lineInfoByPolyline.put(icLinePolyLine, new LineInfo(model.getStarInfo().getLineName(), "IC", model.getStarInfo().getIc(), model.getStarInfo().getColor()));
        List<Polyline> polylines = new ArrayList<>();
        polylines.add(dcLinePolyLine);
        polylines.add(acLinePolyLine);
        polylines.add(mcLinePolyLine);
        polylines.add(icLinePolyLine);
        // Keyed by star name. A second star with the same name replaces the group here, while its
        // older lines stay on the map and in lineInfoByPolyline.
        linesByStar.put(model.getStarInfo().getStarName(), polylines);
    }


    /**
     * @param starName 星体名称
     */
    public void selectCity(String starName) {
        // 通过线找到最近的城市，并选中
        LoadingDialog.getInstance().show(context);
        // The loading dialog is shown on the caller's thread and closed by the handler when the
        // search posts back. The search itself runs on ThreadUtils' executor.
        ThreadUtils.getExecutorService().execute(() -> findNearestCity(starName));

    }


    /**
     * 运算督导最近的城市
     *
     * @param planet 星体名称
     */
    private void findNearestCity(String planet) {
        // Keeps the city closest to any of the star's lines, measured in km. lineDistance starts
        // at -1 to mean "unset".
        CityModel nearestCity = null;
        float lineDistance = -1f;
        List<Polyline> lines = linesByStar.get(planet);
        String levelTemp = null;
        //取最近的城市
        for (CityModel cityModel : cities) {
            //自定义城市最近距离
            Log.d("city", cityModel.getLat() + "," + cityModel.getLon());
            // Stops early when the level changes from the previous city, the best distance so far
            // is within 300 km, and the best city is level 1 to 3. Example: level-2 cities give a
            // best of 120 km; the loop ends at the first level-4 city even if one would be closer.
            // levelTemp updates even for cities that are then skipped for missing coordinates.
            if (levelTemp != null && !TextUtils.equals(levelTemp, cityModel.getLevel()) && lineDistance > 0 && lineDistance <= MAX_DISTANCE && isUpperLevel(nearestCity.getLevel())) {
                break;
            }
            levelTemp = cityModel.getLevel();
            //经纬度没有。continue
            if (TextUtils.isEmpty(cityModel.getLon()) || TextUtils.isEmpty(cityModel.getLat())) continue;
            //获取线对于城市的距离
            float tempDistance = minLineDistance(lines, new LatLng(Double.parseDouble(cityModel.getLat()), Double.parseDouble(cityModel.getLon())));
            //初始化赋值
            if (nearestCity == null)
                nearestCity = cityModel;
            // The -1 check takes the first distance computed. After that only a strictly smaller
            // distance replaces the best, so ties keep the earlier city.
            if (lineDistance == -1)
                lineDistance = tempDistance;
            if (tempDistance < lineDistance) {
                nearestCity = cityModel;
                //暂时的地理距离
                lineDistance = tempDistance;
            }
        }
        // The result is posted to handler even when nearestCity is null, so the loading dialog
        // still gets closed.
        Message message = Message.obtain();
        message.what = 1;
        Bundle data = new Bundle();
        data.putParcelable(STAR_INFO_KEY, AcgConstants.starInfos.get(planet));
        data.putParcelable(CITY_MODEL_KEY, nearestCity);
        message.setData(data);
        handler.sendMessage(message);
    }

    // 其他行政级别优先
    private boolean isUpperLevel(String level) {
        // Any other level, including null, counts as lower.
        return (TextUtils.equals(level, LEVEL_1) || TextUtils.equals(level, LEVEL_2) || TextUtils.equals(level, LEVEL_3));
    }

    /**
     * 构建启示 polyline options
     *
     * @param color 颜色
     * @return poly lines opt
     */
    private PolylineOptions createLineOptions(int color) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.lineJoinType(PolylineOptions.LineJoinType.LineJoinRound);
        polylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapButt);
        // Geodesic lines of width 4 follow great circles between consecutive points.
        polylineOptions.width(4).geodesic(true).color(color);
        return polylineOptions;
    }

    /**
     * 启示 线的Marker 点添加
     */
    private void addLineMarkers() {
        for (Map.Entry<Polyline, LineInfo> entry : lineInfoByPolyline.entrySet()) {
            // Each label sits at findLineAnchor's point, centered and flat on the map. Its marker
            // id is recorded so onMarkerClick can open the line's dialog.
            LatLng lineAnchor = findLineAnchor(entry.getKey());
            MarkerInfo markerInfo = new MarkerInfo(lineAnchor, "", "", createLineIcon(entry.getValue()));
            //启示线描述 添加
            Marker marker = map.addMarker(buildMarkerOptions(markerInfo).anchor(0.5f, 0.5f).setFlat(true));
            this.lineInfoByMarkerId.put(marker.getId(), entry.getValue());
        }
    }

    // 找到多线显示位置
    private LatLng findLineAnchor(Polyline polyline) {
        // Looks for a point near latitude 30 (TARGET_LATITUDE), so labels on different lines sit
        // at a similar height. Returns null for a null polyline or one with no points.
        if (polyline == null) return null;
        List<LatLng> points = polyline.getPoints();
        LatLng current = null;
        if (points != null && points.size() > 0) {
            int index = points.size() / 2;
            current = points.get(index);
            // The exact match on the middle point is a shortcut. On a 361-point MC line the middle
            // is latitude 0, so the search below still runs.
            if (current.latitude == TARGET_LATITUDE) return current;
            int left = 0;
            int right = points.size() - 1;
            //二分查找纬度接近目标纬度的点
            while (left <= right) {
                // Binary search with a ±2 degree band around 30: points more than 2 above go
                // right, points more than 2 below go left. MC example (latitude 90 - 0.5·i): index
                // 89 (45.5) moves left to 90; index 134 (23) moves right to 133; index 111 (34.5)
                // moves left to 112; index 122 (29) is inside the band and is kept. If no probe
                // lands in the band, current ends as the last point probed.
                index = left + (right - left) / 2;
                current = points.get(index);
                // 纬度是否匹配
                if (Math.abs(points.get(index).latitude - TARGET_LATITUDE) < 2) {
                    current = points.get(index);
                    break;
                } else {
                    if (points.get(index).latitude - TARGET_LATITUDE >= 2) {
                        left = index + 1;
                    } else if (points.get(index).latitude - TARGET_LATITUDE <= -2) {
                        right = index - 1;
                    }
                }
            }
            // 靠近180度经线时，改用经度在范围内的点
            if (Math.abs(180 - Math.abs(current.longitude)) < 10) {
                //从中间最近的做查找、
                for (int i = index; i > 0; i--) {
                    // Runs only when the chosen point is within 10 degrees of the 180 meridian. It
                    // walks back toward index 1 for the first longitude strictly between 0 and 170
                    // or between -170 and 0. Index 0 is never checked, and if nothing qualifies
                    // the band point is kept.
                    if ((points.get(i).longitude > 0 && points.get(i).longitude < 170) || (points.get(i).longitude < 0 && points.get(i).longitude > -170)) {
                        return points.get(i);
                    }
                }
                return current;
            } else {
                return current;
            }
        }
        return null;
    }

    /**
     * 计算启示线的点坐标
     *
     * @param model 星系行星
     * @param step  步数
     * @param flag  是否向东偏移
     * @return 点
     */
    private LatLng computeLinePoint(AcgPositionModel model, int step, boolean flag) {
        // lngb moves step × 0.5 degrees from nad_x, east when flag is true. latb = atan(tan H ·
        // cos(lngb − nad_x)) in degrees. At step 0 the cosine is 1, so latb equals H for H in
        // (-90, 90). At step 180 the offset is 90 degrees, the cosine is 0, and latb is 0.
        double lngb = flag ? model.getNad_x() + step * ANGLE_STEP : model.getNad_x() - step * ANGLE_STEP;
        double latb = (Math.atan(Math.tan(model.getH() / 180.0 * Math.PI) * Math.cos((lngb - model.getNad_x()) / 180.0 * Math.PI))) / Math.PI * 180;
        return new LatLng(latb, lngb);
    }


    /**
     * 添加marker
     *
     * @param markerInfo Marker 信息
     * @param zoom       缩放级别
     */
    public void addMarkerToMap(MarkerInfo markerInfo, int zoom) {
        //清除poi marker 和标记marker
        removeAllMarkers();
        // Earlier search and POI markers are cleared first. The extra is stored on the marker so
        // selectMarker can read a StarInfo from it.
        MarkerOptions options = buildMarkerOptions(markerInfo);
       if (options==null)
            return;
       Marker marker=map.addMarker(options);
       marker.setObject(markerInfo.getExtra());
        markers.add(marker);
        // selectMarker skips the icon change, camera move and callback when there is no location
        // fix, or when the marker shares a latitude or a longitude with it.
        selectMarker(marker,zoom);
    }

    /**
     * 地图顶层添加marker
     *
     * @param list marker 信息列表
     */
    public void addMarkersToMap(List<MarkerInfo> list) {
        //清除偶掉poi点
        removeAllMarkers();
        // buildMarkerOptionsList returns null for an empty list, so nothing is added in that case.
        ArrayList<MarkerOptions> options = buildMarkerOptionsList(list);
        if (options == null || options.size() <= 0)
            return;
        // The added markers are tracked so the next removeAllMarkers clears them. None of them is
        // selected.
        ArrayList<Marker> markers = map.addMarkers(options, true);
        this.markers.addAll(markers);
    }

    /**
     * Null info gives null options, and a null icon falls back to the default marker drawable.
     */
    private MarkerOptions buildMarkerOptions(MarkerInfo markerInfo) {
        if (markerInfo == null)
            return null;
        return new MarkerOptions().
                position(markerInfo.getLatlng()).
                title(markerInfo.getTitle()).
                icon(markerInfo.getIcon() == null ? BitmapDescriptorFactory.fromResource(R.drawable.acg_icon_marker) : markerInfo.getIcon()).
                snippet(markerInfo.getSnippt()).draggable(false);
    }


    private ArrayList<MarkerOptions> buildMarkerOptionsList(List<MarkerInfo> list) {
        if (list.size() > 0) {
            ArrayList<MarkerOptions> options = new ArrayList<>();
            for (MarkerInfo markerInfo : list) {
                MarkerOptions option = buildMarkerOptions(markerInfo);
                if (option != null)
                    options.add(option);
            }
            return options;
        } else return null;
    }

    /**
     * 清除所有marker
     */
    public void removeAllMarkers() {
        // Tracked markers already removed are skipped. poiMarker and selectedMarker are removed
        // directly, and selectedMarker may also be one of the tracked markers.
        if (markers != null && markers.size() > 0) {
            for (Marker marker : markers) {
                //删除marker
                if (!marker.isRemoved()) {
                    marker.remove();
                    marker.destroy();
                }
            }
            markers.clear();
        }
        if (poiMarker != null) {
            poiMarker.remove();
            poiMarker.destroy();
        }
        if (selectedMarker != null) {
            selectedMarker.remove();
            selectedMarker.destroy();
        }

    }

    /**
     * Forwards the bitmap only from the two-argument callback, and only when the bitmap is
     * non-null and status is non-zero. In every other case the listener is not called.
     */
    public void getMapScreenShot(final MapScreenShotListener listener) {

        map.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }
            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                if (null == bitmap || status == 0) {
                    return;
                }
                if (listener != null)
                    listener.onMapScreenSuccess(bitmap);
            }

        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Label markers map to a LineInfo and open its dialog, titled with the type followed by
        // the name, e.g. "MC" plus the line name. Any other marker is selected at the current
        // zoom.
        LineInfo lineInfo = lineInfoByMarkerId.get(marker.getId());
        if (lineInfo != null) {
            //显示启示线，弹出框
            LineInfoDialog infoDialog = new LineInfoDialog.LineInfoDialogBuilder(context)
                    .setLineColor(lineInfo.getColor())
                    .setLineName(String.format("%s%s", lineInfo.getType(), lineInfo.getName()))
                    .setLineDescription(lineInfo.getInfo())
                    .create();
            infoDialog.show();
            // Reports the shown dialog to the GrowingIO SDK.
            VdsAgent.showDialog((Dialog) infoDialog);
        } else {
            //重新绑定数据源
           selectMarker(marker,zoom);
        }
        // Returning true consumes the click, so the map's default marker handling does not run.
        return true;
    }

    /**
     * @param marker marker
     * @param zoom   缩放级别
     */
    private void selectMarker(Marker marker,float zoom) {
        // Restores the previous selection's icon, marks this one, animates to it and sends a
        // PoiInfo to the listener. Markers carrying a StarInfo pass its city name as the extra;
        // all others pass the fixed lucky-place text.
        if (marker != null && myLocation != null && (marker.getPosition().latitude != myLocation.latitude && marker.getPosition().longitude != myLocation.longitude)) {
            if (selectedMarker != null)
                selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.acg_icon_marker));
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.acg_icon_marker_selected));
            selectedMarker = marker;
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));
            //数据绑定
            if (marker.getObject() != null&&marker.getObject() instanceof StarInfo){
                StarInfo starInfo = (StarInfo) marker.getObject();
                notifyPositionClick(buildPositionInfo(marker.getPosition(), marker.getTitle(),starInfo.getCityName()));
            }else
                notifyPositionClick(buildPositionInfo(marker.getPosition(), marker.getTitle(), "我的幸运地"));
        }
    }

    /**
     * 构建线的icon
     *
     * @param lineInfo 线的info
     * @return 线的图标
     */
    private BitmapDescriptor createLineIcon(LineInfo lineInfo) {

        // Draws name + type as white 11sp text on the line color. setEms(1) narrows the view to
        // about one character wide, so the text wraps into a column. The view is turned into a
        // bitmap and passed through BitmapUtil.fillet before use.
        if (lineInfo == null) return null;
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(lineInfo.getColor());
        textView.setText(lineInfo.getName().concat(lineInfo.getType()));
        textView.setPadding(5, 5, 5, 5
        );
        textView.setEms(1);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(textView);
        return BitmapDescriptorFactory.fromBitmap(BitmapUtil.fillet(descriptor.getBitmap(), 20, 15));
    }

    /**
     * 地图标注点信息
     *
     * @param poi poi 信息
     */
    @Override
    public void onPOIClick(Poi poi) {
        // Replaces any tracked, POI or selected marker with a selected-icon marker at the POI,
        // animates to it at the current zoom and reports it. It becomes selectedMarker, so a later
        // selectMarker restores its icon.
        removeAllMarkers();
        poiMarker = map.addMarker(buildMarkerOptions(new MarkerInfo(poi.getCoordinate(), poi.getName(), "", BitmapDescriptorFactory.fromResource(R.drawable.acg_icon_marker_selected))));
        if (poiMarker == null) return;
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(poiMarker.getPosition(), zoom));
        selectedMarker = poiMarker;
        notifyPositionClick(buildPositionInfo(poi.getCoordinate(), poi.getName(), "我的幸运地"));
    }

    /**
     * 回调poi点击事件
     *
     * @param position 位置信息
     */
    private void notifyPositionClick(PoiInfo position) {
        if (positionClickListener != null && position != null) {
            positionClickListener.onPositionClick(position);
        }
    }

    /**
     * 地图对应启示线空间距离计算
     *
     * @param latlng 经纬度
     * @return 各星体启示线对应的得分
     */
    private Map<String, Integer> computeLineScores(LatLng latlng) {
        // For each star in AcgConstants.planetOrder that has drawn lines, the km distance to its
        // nearest line is rounded and scored. Stars without lines get no entry, which
        // buildPositionInfo reads as 0.
        Map<String, Integer> scoreMap = new HashMap<>(6);
        for (String planet : AcgConstants.planetOrder) {
            if (!TextUtils.isEmpty(planet) && linesByStar.get(planet) != null) {
                int score = scoreFromDistance(Math.round(minLineDistance(linesByStar.get(planet), latlng)));

                scoreMap.put(planet, score);
            }
        }
        return scoreMap;
    }

    /**
     * 构建当前poi 点 的 poijsbean
     *
     * @param latlng   经纬度
     * @param poiTitle 当前点title
     * @param extra    附加信息
     * @return poiinfo
     */
    private PoiInfo buildPositionInfo(LatLng latlng, String poiTitle,String extra) {
        Map<String, Integer> scoreMap = computeLineScores(latlng);
        PoiInfo poiInfo = new PoiInfo();
        //获取空间上的2D长度
        poiInfo.setDistance(String.format("距我%skm", new DecimalFormat("0.00").format(AMapUtils.calculateLineDistance(myLocation, latlng) / 1000.0f)));
        poiInfo.setPoiName(poiTitle);
        poiInfo.setExtra(extra);
        if (scoreMap != null) {
            // Only these six star keys feed the scores. Any missing key becomes 0 through
            // unboxOrZero.
            poiInfo.setLove(unboxOrZero(scoreMap.get("Ven")));
            poiInfo.setWork(unboxOrZero(scoreMap.get("Sun")));
            poiInfo.setMoney(unboxOrZero(scoreMap.get("Mar")));
            poiInfo.setHealth(unboxOrZero(scoreMap.get("Moo")));
            poiInfo.setTravel(unboxOrZero(scoreMap.get("Mer")));
            poiInfo.setLucky(unboxOrZero(scoreMap.get("Jup")));
        }
        return poiInfo;
    }

    private int unboxOrZero(Integer i) {
        return i == null ? 0 : i;
    }


    /**
     * 通过距离，求出得分
     *
     * @param lineDistance 启示线与当前地点的距离
     * @return 计算的分值 1-10
     */
    private int scoreFromDistance(int lineDistance) {
        // Up to 300 km the score drops by 1 per 50 km band: 100 or less gives 10, 101–150 gives 9,
        // and so on to 251–300 giving 6. Beyond 300, multiples of 10 give 2 and other values give
        // 3 to 5 from d % 3. For example, 457 % 3 = 1 gives 4, and 460 gives 2.
        if (lineDistance <= 100)
            return 10;
        else if (lineDistance <= 150)
            return 9;
        else if (lineDistance <= 200)
            return 8;
        else if (lineDistance <= 250)
            return 7;
        else if (lineDistance <= 300)
            return 6;
        else if (lineDistance % 10 != 0)
            return 2 + ((lineDistance % 3) + 1);
        else return 2;
    }

    /**
     * 求点points与座标最短的2D distance
     *
     * @param polylines 启示线
     * @param latLng    坐标
     * @return 最短距离（公里），无法计算时为-1
     */
    private float minLineDistance(List<Polyline> polylines, LatLng latLng) {
        // Takes each polyline's nearest point to latLng, keeps the smallest straight-line distance
        // and converts meters to km. A null list or a null point gives -1.
        if (polylines == null || latLng == null) return -1;
        float distance = -1;
        for (Polyline polyline : polylines) {
            LatLng line = polyline.getNearestLatLng(latLng);
            if (distance < 0 || AMapUtils.calculateLineDistance(latLng, line) < distance) {
                distance = AMapUtils.calculateLineDistance(latLng, line);
            }
        }
        KLog.d(distance);
        return distance / 1000;
    }


    /**
     * 使用点击回调, 清除当前位置
     *
     * @param latLng 经纬度
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Only forwards the tap; markers are not removed here.
        if (mapMarkerClearListener != null)
            mapMarkerClearListener.onMapMarkerClear();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Tracked so marker and POI selection animate at the user's current zoom instead of
        // resetting it.
        zoom = cameraPosition.zoom;
    }

    @Override
    public void onMyLocationChange(Location location) {
        // No fix, or a fix at exactly 0,0, counts as a failure: the toast shows once and the
        // previous myLocation is kept.
        if (location == null || (location.getLatitude() == 0.0 && location.getLongitude() == 0.0)) {
            if (!locationErrorShown) {
                locationErrorShown = true;
                ToastUtil.show(context, LOCATION_ERROR_MESSAGE);
            }
            return;
        } else {
            myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        }
        // Only the first good fix moves the camera; later fixes just update myLocation.
        if (centerOnFirstFix) {
            centerOnFirstFix = false;
            moveCamera2Center();
        }
    }

    /**
     * 地图内容选择回调
     *
     * @param positionClickListener 位置点击监听
     */
    public void setOnMapPoiClick(MyMapView.PositionClickListener positionClickListener) {
        this.positionClickListener = positionClickListener;
    }


    /**
     * 回调监听
     *
     * @param mapMarkerClearListener 标记清除监听
     */
    public void setOnMapMarkerClear(MyMapView.MapMarkerClearListener mapMarkerClearListener) {
        this.mapMarkerClearListener = mapMarkerClearListener;
    }

    public void moveCamera2Center() {
        // Needs myLocation. reset and onMyLocationChange call this only after it has been set.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, zoom));
    }

    /**
     * 移动镜头至最小
     */
    public void moveCamera2All() {
        // Jumps without animation to zoom 3, the same zoom the map starts at.
        map.moveCamera(CameraUpdateFactory.zoomTo(3));
    }

    /**
     * 地图点击回调
     */
    public interface PositionClickListener {
        void onPositionClick(PoiInfo poiInfo);
    }

    /**
     * 地图清除回调
     */
    public interface MapMarkerClearListener {
        void onMapMarkerClear();
    }


    /**
     * 地图截图回调
     */
    public  interface MapScreenShotListener{
        void onMapScreenSuccess(Bitmap bitmap);
    }
}

/*
 * Static helpers behind place search: asynchronous input tips and POI search through the map
 * services SDK, each answering through a one-method Callback; a JSON history list kept under one
 * preferences key; and conversion of a tip or a POI into a MarkerInfo for the map. Failures reach
 * the callback as an empty list for tips and as null for POI search, so callers must check for
 * both.
 */
package com.valrato.cc.acg.search;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.reflect.TypeToken;
import com.valrato.cc.acg.model.MarkerInfo;
import com.valrato.cc.acg.model.SearchItem;
import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.utils.JsonUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 地点搜索的数据：高德输入提示和 POI 搜索(结果在主线程回调)，以及存在偏好设置里的搜索历史。
 */
class PoiRepository {

    private static final String HISTORY_KEY = "acg_search_history";

    interface Callback<T> {
        void onResult(T result);
    }

    /**
     * Returns null, not an empty list, when nothing is saved or the history was cleared to the
     * empty string, so callers must handle null.
     */
    static LinkedList<SearchItem> loadHistory() {
        String json = PrefsUtil.var(HISTORY_KEY);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtils.fromJson(json, new TypeToken<LinkedList<SearchItem>>() {
        }.getType());
    }

    /**
     * Takes JSON the caller already built; its shape must match what loadHistory parses back, a
     * LinkedList of SearchItem.
     */
    static void saveHistory(String json) {
        PrefsUtil.setvar(HISTORY_KEY, json);
    }

    static void clearHistory() {
        PrefsUtil.setvar(HISTORY_KEY, "");
    }

    /** 输入提示，失败时回调空列表。 */
    static void searchTips(String keyword, String city, final Callback<List<SearchItem>> callback) {
        Inputtips inputtips = new Inputtips(BaseApplication.appContext, new InputtipsQuery(keyword, city));
        inputtips.setInputtipsListener((List<Tip> tips, int rCode) -> {
            List<SearchItem> items = new ArrayList<>();
            if (rCode == PoiSearch.SUCCESS && tips != null) {
                for (Tip tip : tips) {
                    items.add(new SearchItem(tip, false));
                }
            }
            callback.onResult(items);
        });
        inputtips.requestInputtipsAsyn();
    }

    /** 按关键字、类型码和城市搜索 POI，失败时回调 null。 */
    static void searchPoi(String query, String typeCode, String city, final Callback<PoiResult> callback) {
        PoiSearch search = new PoiSearch(BaseApplication.appContext, new PoiSearch.Query(query, typeCode, city));
        search.setOnPoiSearchListener((PoiResult result, int rCode) -> callback.onResult(rCode == PoiSearch.SUCCESS ? result : null));
        search.searchPOIAsyn();
    }

    /**
     * 搜索结果交给地图的 marker：第一个 POI(地图只显示第一个)。
     */
    static MarkerInfo poisToResult(List<PoiItem> pois) {
        // The list must hold at least one POI, since get(0) throws on an empty one; any further
        // POIs are dropped.
        PoiItem poi = pois.get(0);
        return toMarker(poi.getLatLonPoint(), poi.getTitle(), poi.getSnippet());
    }

    static MarkerInfo itemToResult(SearchItem item) {
        Tip tip = item.getTip();
        // The tip must carry a point, because toMarker reads its latitude and longitude directly.
        return toMarker(tip.getPoint(), tip.getName(), tip.getAddress());
    }

    private static MarkerInfo toMarker(LatLonPoint point, String title, String snippet) {
        return new MarkerInfo(new LatLng(point.getLatitude(), point.getLongitude()), title, snippet, null);
    }
}

// Stand-in for Amap's PoiSearch (not served by any registry): keyword search over a small built-in
// list of cities and sights (no cloud service); the result arrives on the main thread with code
// 1000 (success), an empty result when nothing matches.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Locale;

public class PoiSearch {

    public static final int SUCCESS = 1000;

    /** id, name, city, address, adcode, type code, latitude, longitude. */
    private static final String[][] PLACES = {
            {"P01", "北京市", "北京市", "北京市", "110000", "190103", "39.9042", "116.4074"},
            {"P02", "天安门", "北京市", "北京市东城区东长安街", "110101", "110200", "39.9087", "116.3975"},
            {"P03", "上海市", "上海市", "上海市", "310000", "190103", "31.2304", "121.4737"},
            {"P04", "外滩", "上海市", "上海市黄浦区中山东一路", "310101", "110200", "31.2400", "121.4900"},
            {"P05", "广州市", "广州市", "广东省广州市", "440100", "190104", "23.1291", "113.2644"},
            {"P06", "深圳市", "深圳市", "广东省深圳市", "440300", "190104", "22.5431", "114.0579"},
            {"P07", "杭州市", "杭州市", "浙江省杭州市", "330100", "190104", "30.2741", "120.1551"},
            {"P08", "西湖", "杭州市", "浙江省杭州市西湖区龙井路", "330106", "110200", "30.2420", "120.1500"},
            {"P09", "成都市", "成都市", "四川省成都市", "510100", "190104", "30.5728", "104.0668"},
            {"P10", "重庆市", "重庆市", "重庆市", "500000", "190103", "29.5630", "106.5516"},
            {"P11", "西安市", "西安市", "陕西省西安市", "610100", "190104", "34.3416", "108.9398"},
            {"P12", "南京市", "南京市", "江苏省南京市", "320100", "190104", "32.0603", "118.7969"},
            {"P13", "武汉市", "武汉市", "湖北省武汉市", "420100", "190104", "30.5928", "114.3055"},
            {"P14", "天津市", "天津市", "天津市", "120000", "190103", "39.3434", "117.3616"},
            {"P15", "苏州市", "苏州市", "江苏省苏州市", "320500", "190104", "31.2990", "120.5853"},
            {"P16", "长沙市", "长沙市", "湖南省长沙市", "430100", "190104", "28.2282", "112.9388"},
            {"P17", "厦门市", "厦门市", "福建省厦门市", "350200", "190104", "24.4798", "118.0894"},
            {"P18", "青岛市", "青岛市", "山东省青岛市", "370200", "190104", "36.0671", "120.3826"},
            {"P19", "大理市", "大理白族自治州", "云南省大理白族自治州大理市", "532901", "190105", "25.6065", "100.2676"},
            {"P20", "拉萨市", "拉萨市", "西藏自治区拉萨市", "540100", "190104", "29.6500", "91.1000"},
            {"P21", "哈尔滨市", "哈尔滨市", "黑龙江省哈尔滨市", "230100", "190104", "45.8038", "126.5350"},
            {"P22", "三亚市", "三亚市", "海南省三亚市", "460200", "190104", "18.2528", "109.5119"},
            {"P23", "香港", "香港特别行政区", "香港特别行政区", "810000", "190103", "22.3193", "114.1694"},
            {"P24", "台北市", "台北市", "台湾省台北市", "710100", "190104", "25.0330", "121.5654"},
            {"P25", "东京", "東京都", "日本東京都", "", "190103", "35.6762", "139.6503"},
            {"P26", "纽约", "New York", "美国纽约州纽约", "", "190104", "40.7128", "-74.0060"},
            {"P27", "伦敦", "London", "英国伦敦", "", "190103", "51.5074", "-0.1278"},
            {"P28", "巴黎", "Paris", "法国巴黎", "", "190103", "48.8566", "2.3522"},
            {"P29", "悉尼", "Sydney", "澳大利亚新南威尔士州悉尼", "", "190104", "-33.8688", "151.2093"},
    };

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    public static class Query {
        final String query;
        final String ctgr;
        final String city;

        /** ctgr: an Amap type code such as "190000" (place names); trailing zeros widen it. */
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The match runs on the calling thread before the post, whereas Amap's asynchronous search
     * does its query away from the caller.
     */
    public void searchPOIAsyn() {
        final ArrayList<PoiItem> found = find(query.query, query.ctgr, query.city);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(found), SUCCESS);
                }
            }
        });
    }

    /**
     * The built-in places whose name or address holds the keyword (ignoring case), of the type
     * and in the city when given; the stand-in's Inputtips uses it too.
     */
    public static ArrayList<PoiItem> find(String keyword, String ctgr, String city) {
        ArrayList<PoiItem> found = new ArrayList<>();
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            return found;
        }
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        String type = ctgr == null ? "" : ctgr.replaceAll("0+$", "");
        for (String[] p : PLACES) {
            boolean matches = p[1].toLowerCase(Locale.ROOT).contains(key) || p[3].toLowerCase(Locale.ROOT).contains(key);
            // The city acts as a strict filter here, matched only as part of the city name, so an
            // adcode or citycode finds nothing. Amap's search also accepts those codes and, unless
            // city limiting is set, uses the city only to rank results.
            if (matches && p[5].startsWith(type) && (TextUtils.isEmpty(city) || p[2].contains(city))) {
                PoiItem item = new PoiItem(p[0], new LatLonPoint(Double.parseDouble(p[6]), Double.parseDouble(p[7])), p[1], p[3]);
                item.setCityName(p[2]);
                item.setAdCode(p[4]);
                found.add(item);
            }
        }
        return found;
    }
}

/*
 * Holds a fixed, insertion-ordered table of planet entries built once in the static initializer,
 * each with a line name, city name, theme phrase, color and drawable. The adapter reads the table
 * both to build the city list and to look up icon and color by key, so the order of the add calls
 * is the order of the list. StarInfo builds its four line texts by joining the line name and theme
 * into fixed sentences, and can travel through a Parcel.
 */
package com.valrato.cc.acg;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrato.cc5.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 行星地图常量：每颗行星的线名、颜色、对应的城市，按城市列表的顺序排列。键与星盘引擎 getACG 的键相同
 * (Sun, Moo, ...)，也是城市编号和地图上线的分组名。
 */
public class AcgConstants {

    /** 地点得分用到的行星：婚恋、工作、财富、健康、旅行、幸运。 */
    public static final String[] planetOrder = {"Ven", "Sun", "Mar", "Moo", "Mer", "Jup"};

    /**
     * LinkedHashMap keeps the add order when iterated; adding an existing key again would replace
     * the value but keep its first position.
     */
    public static final Map<String, StarInfo> starInfos = new LinkedHashMap<>();

    static {
        // Eleven entries in list order; planetOrder names six of these keys, while Nod, Sat, Ura,
        // Nep and Plu are not in it.
        add("Ven", "金星", "桃花之城", "爱情、美感与人缘", 0xFFE581AE, R.drawable.acg_city_taohua);
        add("Jup", "木星", "幸运之城", "幸运、机遇与扩张", 0xFF3BB273, R.drawable.acg_city_xingyun);
        add("Sun", "太阳", "成就之城", "自我实现与成就", 0xFFF39237, R.drawable.acg_city_chengjiu);
        add("Nod", "北交点", "宿命之城", "宿命的课题与相遇", 0xFF8C79FF, R.drawable.acg_city_suming);
        add("Mer", "水星", "学习之城", "学习、思考与沟通", 0xFF38CBE9, R.drawable.acg_city_xuexi);
        add("Moo", "月亮", "安居之城", "情感、家庭与归属", 0xFF9FB6CD, R.drawable.acg_city_anju);
        add("Mar", "火星", "力量之城", "行动力、勇气与竞争", 0xFFE8475F, R.drawable.acg_city_liliang);
        add("Sat", "土星", "磨炼之城", "责任、考验与磨炼", 0xFF8B5A2B, R.drawable.acg_city_molian);
        add("Ura", "天王星", "惊喜之城", "变化、突破与意外", 0xFF3F8EE8, R.drawable.acg_city_jingxi);
        add("Nep", "海王星", "梦想之城", "梦想、灵感与直觉", 0xFF5C6BC0, R.drawable.acg_city_mengxiang);
        add("Plu", "冥王星", "重生之城", "蜕变、重生与深层力量", 0xFF6D4C41, R.drawable.acg_city_chongsheng);
    }

    /**
     * The map key and the starName of the stored StarInfo are always the same string.
     */
    private static void add(String starName, String lineName, String cityName, String theme, int color, int image) {
        starInfos.put(starName, new StarInfo(starName, lineName, cityName, theme, color, image));
    }

    /**
     * 一颗行星的线：四条线(AC 上升、DC 下降、MC 天顶、IC 天底)的说明由行星的主题组成。
     */
    public static class StarInfo implements Parcelable {
        private String starName;
        private String lineName;
        private String cityName;
        private String theme;
        private int color;
        private int imageResource;

        public StarInfo(String starName, String lineName, String cityName, String theme, int color, int imageResource) {
            this.starName = starName;
            this.lineName = lineName;
            this.cityName = cityName;
            this.theme = theme;
            this.color = color;
            this.imageResource = imageResource;
        }

        protected StarInfo(Parcel in) {
            // Reads in exactly the order writeToParcel writes: four strings, then color, then
            // image; Java evaluates the arguments left to right, which keeps that order.
            this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt());
        }

        public static final Creator<StarInfo> CREATOR = new Creator<StarInfo>() {
            @Override
            public StarInfo createFromParcel(Parcel in) {
                return new StarInfo(in);
            }

            @Override
            public StarInfo[] newArray(int size) {
                return new StarInfo[size];
            }
        };

        public String getStarName() {
            return starName;
        }

        public String getLineName() {
            return lineName;
        }

        public String getCityName() {
            return cityName;
        }

        public int getColor() {
            return color;
        }

        public int getImageResource() {
            return imageResource;
        }

        public String getAc() {
            // Example: for the Ven entry this inserts the line name 金星 and the theme 爱情、美感与人缘 into
            // the fixed sentence.
            return "上升线：在这条线附近，" + lineName + "带来的" + theme + "会直接体现在你的形象与行动上。";
        }

        public String getDc() {
            return "下降线：在这条线附近，" + lineName + "带来的" + theme + "多通过伴侣与合作关系来到你身边。";
        }

        public String getMc() {
            return "天顶线：在这条线附近，" + lineName + "带来的" + theme + "会作用于你的事业与社会声望。";
        }

        public String getIc() {
            return "天底线：在这条线附近，" + lineName + "带来的" + theme + "会作用于你的家庭、居所与内心的安全感。";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match the Parcel constructor; changing one without the
            // other would shift every later value, e.g. reading a string where an int is expected.
            dest.writeString(starName);
            dest.writeString(lineName);
            dest.writeString(cityName);
            dest.writeString(theme);
            dest.writeInt(color);
            dest.writeInt(imageResource);
        }
    }
}

/*
 * Stores one person's chart record: birth date and time, places with coordinates, sun, moon and
 * ascendant values and profile fields, persisted through an xUtils table and passed around as
 * Serializable. Instances come from parseJson (flat JSON) or getSelfItemFronJson (a nested "item"
 * object); parseAstrocmd can then fill timezone, month, day, hour, minute and st from the
 * space-separated astrocmd string. The label methods turn year, sex and the three sign values into
 * display text via AstroLabels, and toJsonObject writes fields back, taking date parts from
 * astrocmd when it is set.
 */
package com.valrato.cc.model;

import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Table;
import com.valrato.cc.data.AstroLabels;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The index on actionTime and relation is created once, right after the table itself.
 */
@Table(name = "Item3",
        execAfterTableCreated =

                "CREATE INDEX itemindex ON Item3(actionTime,relation)")
public class Item3 implements Serializable{
    /**
     * Fixed id used by Java serialization; changing it makes previously serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = 2L;
    public boolean isConnect = false;
    public boolean isSelect = false;
    public boolean isSelectChar = false;// 档案列表里被选中做比较
    public String moon;// 月亮
    public String cy;// 当前位置纬度
    public String cx;// 当前位置经度
    public String y;// 纬度
    public String x;// 经度
    public String place;// 地点
    public String cplace;// 当前地点
    public String sun;// 太阳
    public String h1;// 上升
    public String astrocmd;
    public String timezone;// 时区
    public String sex;// 性
    public String loveStatus;// 恋爱状态
    public String iconUrl;// 头像url
    public String id;// key
    public String itemId;
    public String name;// 名字
    public String relation;// 关系
    public String permission;// 权限
    public String tip1;
    public String tip2;
    public String tip3;
    public String tip4;

    public int year;
    public int month;
    public int day;
    public int minute;
    public int hour;
    public boolean st;
    public boolean isfresh;
    public String itemAppInfo;

    public Long createdTime;
    public Long actionTime;
    /**
     * Returns null for an empty string and for malformed JSON; moon is not read here, and tip2,
     * tip3 and tip4 come from the "score", "channel" and "record_id" keys.
     */
    public static Item3 parseJson(String json){
        try {
            if (!TextUtils.isEmpty(json)){
                JSONObject object = new JSONObject(json);
                Item3 item = new Item3();
                item.id = object.optString("id");
                item.itemId = object.optString("itemId");
                item.name = object.optString("name");
                item.permission = object.optString("permission");
                item.relation = object.optString("relation");
                item.sex = object.optString("sex");
                item.loveStatus = object.optString("loveStatus");
                item.year = object.optInt("year");

                item.astrocmd = object.optString("astrocmd");



                item.sun = object.optString("sun");
                item.h1 = object.optString("h1");

                item.iconUrl = object.optString("iconUrl");

                item.astrocmd = object.optString("astrocmd");
                item.timezone = object.optString("timezone");

                item.month = object.optInt("month");
                item.day = object.optInt("day");
                item.hour = object.optInt("hour");
                item.minute = object.optInt("minute");


                item.createdTime = object.optLong("createdTime");
                item.actionTime = object.optLong("actionTime");

                item.place = object.optString("place");

                item.x = object.optString("x");
                item.y = object.optString("y");

                item.cplace = object.optString("cplace");
                item.cx = object.optString("cx");
                item.cy = object.optString("cy");
                item.st = object.optBoolean("st");


                item.tip1 = object.optString("tip1");
                item.tip2 = object.optString("score");
                item.tip3 = object.optString("channel");
                item.tip4 = object.optString("record_id");
                return item;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //取本人的信息
    public static Item3  getSelfItemFronJson(JSONObject obj) throws JSONException {
        JSONObject objItem3 = obj.getJSONObject("item");
        Item3 item3 = new Item3();
        item3.sex = objItem3.optString("sex");
        item3.moon = objItem3.optString("moon");
        item3.createdTime = objItem3.optLong("createdTime");
        // actionTime is filled from "createdTime" as well, so both start equal.
        item3.actionTime = objItem3.optLong("createdTime");
        item3.iconUrl = objItem3.optString("iconUrl");

        item3.relation = objItem3.optString("relation");
        // optString gives "" for a missing key, so this default also covers an absent relation.
        if(TextUtils.isEmpty(item3.relation))
            item3.relation = "00self";

        item3.cy = objItem3.optString("cy");
        item3.permission = objItem3.optString("permission");
        item3.cx = objItem3.optString("cx");
        // Both id and itemId take the "itemId" value; this method reads no "id" key.
        item3.id = objItem3.optString("itemId");
        item3.itemId = objItem3.optString("itemId");
        item3.sun = objItem3.optString("sun");
        item3.cplace = objItem3.optString("cplace");
        item3.astrocmd = objItem3.optString("astrocmd");
        item3.name = objItem3.optString("name");
        // A missing or non-numeric "year" makes getInt throw JSONException.
        item3.year = objItem3.getInt("year");
        item3.place = objItem3.optString("place");
        item3.h1 = objItem3.optString("h1");
        item3.y = objItem3.optString("y");
        item3.x =objItem3.optString("x");
        return item3;
    }

    /**
     * Expects at least seven tokens: token 1 month, 2 day, 4 time as hh:mm, 6 timezone, e.g. "a 5
     * 12 b 08:30 c 8" gives month 5, day 12, hour 8, minute 30, timezone "8". Fewer tokens leave
     * those fields unchanged; a non-numeric token throws NumberFormatException and a time without
     * ':' throws ArrayIndexOutOfBoundsException.
     */
    public void parseAstrocmd() {
        if (astrocmd != null) {
            // Splitting on a single space means doubled spaces yield empty tokens and shift every
            // later index.
            String astros[] = astrocmd.trim().split(" ");
            // st is true unless the string contains "ST" anywhere, and it is set even when there
            // are too few tokens.
            st = !astrocmd.contains("ST");
            if (astros.length >= 7) {
                timezone = astros[6];
                month = Integer.valueOf(astros[1]);
                day = Integer.valueOf(astros[2]);
                String times[] = astros[4].split(":");
                hour = Integer.valueOf(times[0]);
                minute = Integer.valueOf(times[1]);
            }
        }
    }

    /**
     * Requires all three values as keys of AstroLabels.labels, then joins the sunLabels,
     * moonLabels and ascendantLabels entries with spaces; otherwise returns an empty string.
     */
    public String astroLabelNormal() {
        if (sun != null && AstroLabels.labels.containsKey(sun) //
                && moon != null && AstroLabels.labels.containsKey(moon) //
                && h1 != null && AstroLabels.labels.containsKey(h1)) {
            return (AstroLabels.sunLabels.get(sun)+" "+
                    (AstroLabels.moonLabels.get(moon)+" "+
                            (AstroLabels.ascendantLabels.get(h1))));
        }
        return "";
    }
    /**
     * For example year 1990, sex "m" and any sign missing from the labels gives "1990 男 " with a
     * trailing space.
     */
    public String getLabel() {
        return String.valueOf(year) + " " + //
                sexLabel() +" "+ astroLabel();
    }

    public String sexLabel() {
        // Only exactly "m" maps to 男; null, empty or any other value gives 女.
        if (sex != null && sex.equals("m")) {
            return "男";
        } else {
            return "女";
        }
    }

    /**
     * Same three-key check as astroLabelNormal, but takes every part from the shared labels map
     * and prefixes them with 日, 月 and 升.
     */
    public String astroLabel() {
        if (sun != null && AstroLabels.labels.containsKey(sun) //
                && moon != null && AstroLabels.labels.containsKey(moon) //
                && h1 != null && AstroLabels.labels.containsKey(h1)) {
            return "日" + AstroLabels.labels.get(sun) + "月" + AstroLabels.labels.get(moon) + "升" + AstroLabels.labels.get(h1);
        }
        return "";
    }

    public void setUserIcon() {
        iconUrl =  "sys://" + (sun == null ? "other": sun.toLowerCase());
    }

    @Override
    public String toString() {
        return "Item3{" +
                "id='" + id + '\'' +
                ", itemId='" + itemId + '\'' +
                ", name='" + name + '\'' +
                ", year=" + year +
                ", x='" + x + '\'' +
                ", y='" + y + '\'' +
                ", month=" + month +
                ", day=" + day +
                ", minute=" + minute +
                ", hour=" + hour +
                ", timezone='" + timezone + '\'' +
                '}';
    }

    public String toJson() {
        JSONObject obj = toJsonObject();
        return obj != null ? obj.toString(): null;
    }

    /**
     * Returns null if any put throws JSONException; putting a null value removes the key, so unset
     * object fields are left out of the result.
     */
    public JSONObject toJsonObject() {
        JSONObject j = new JSONObject();
        String[] astros = (astrocmd != null) ? astrocmd.trim().split(" ") : null;
        try {
            j.put("id", id);
            j.put("itemId", itemId);
            j.put("name", name);
            j.put("permission", permission);
            j.put("relation", relation);
            j.put("sex", sex);
            j.put("loveStatus", loveStatus);
            j.put("year", year);

            j.put("astrocmd", astrocmd);

            j.put("sun", sun);
            j.put("h1", h1);

            j.put("iconUrl", iconUrl);
            // With astrocmd set, date parts are parsed from it as Doubles (month 5 is written as
            // 5.0) instead of the int fields, and timezone is written only in this branch; with
            // fewer than seven tokens only st is added.
            if (astrocmd != null && astros != null) {
                j.put("st", !astrocmd.contains("ST"));
                if (astros.length >= 7) {
                    j.put("timezone", Double.valueOf(astros[6]));
                    j.put("month", Double.valueOf(astros[1]));
                    j.put("day", Double.valueOf(astros[2]));
                    String times[] = astros[4].split(":");
                    j.put("hour", Double.valueOf(times[0]));
                    j.put("minute", Double.valueOf(times[1]));
                }
            } else {
                j.put("month", month);
                j.put("day", day);
                j.put("hour", hour);
                j.put("minute", minute);
            }
            j.put("createdTime", createdTime);
            j.put("actionTime", actionTime);
            j.put("place", place);
            j.put("x", x);
            j.put("y", y);

            j.put("cplace", cplace);
            j.put("cx", cx);
            j.put("cy", cy);

            j.put("tip1", tip1);

            Log.d("addDoc","json: "+j.toString());
            return j;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same JSON as toJson() plus an authorId key; if that put fails the object is still returned
     * without it.
     */
    public String toJson(String authorId) {
        JSONObject obj = toJsonObject();
        if (obj != null) {
            try {
                obj.put("authorId", authorId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }
        return null;
    }
}

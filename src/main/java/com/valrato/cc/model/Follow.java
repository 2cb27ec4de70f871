/*
 * Holds one follow relation between two users (fromId, toId) plus display data, built from a JSON
 * string by parseJson and then read or changed through plain getters and setters. parseJson uses
 * org.json opt lookups, so absent keys give empty strings, false or 0 instead of errors.
 */
package com.valrato.cc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Follow {

    private String userIcon;
    private String userName;
    private String toId;
    private String fromId;
    private boolean select;
    /**
     * Defaults to "2", but parseJson overwrites it with the "startNumber" value (note the
     * different key spelling), which is "" when that key is absent.
     */
    private String startNumble="2";
    /**
     * Starts true for directly constructed objects; parseJson sets it from optBoolean, so a
     * missing key turns it false.
     */
    private boolean isFirstShow = true;
    private int vip_limited;

    public static Follow parseJson(String json){
        Follow follow = new Follow();

        // If the string is not valid JSON the constructor throws before any setter runs, and the
        // caller still gets a Follow holding only the field defaults.
        try {
            JSONObject object = new JSONObject(json);
            follow.setUserIcon(object.optString("userIcon"));
            follow.setUserName(object.optString("userName"));
            follow.setToId(object.optString("toId"));
            follow.setFromId(object.optString("fromId"));
            follow.setSelect(object.optBoolean("select"));
            follow.setStartNumble(object.optString("startNumber"));
            follow.setFirstShow(object.optBoolean("isFirstShow"));
            follow.setVip_limited(object.optInt("vip_limited"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return follow;
    }

    public int getVip_limited() {
        return vip_limited;
    }

    public void setVip_limited(int vip_limited) {
        this.vip_limited = vip_limited;
    }

    public boolean isFirstShow() {
        return isFirstShow;
    }

    public void setFirstShow(boolean firstShow) {
        isFirstShow = firstShow;
    }

    public String getStartNumble() {
        return startNumble;
    }

    public void setStartNumble(String startNumble) {
        this.startNumble = startNumble;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }
}

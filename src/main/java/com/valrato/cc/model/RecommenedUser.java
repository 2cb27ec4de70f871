/*
 * Builds a recommended-user entry from a JSON string through the static parser and exposes each
 * field through plain getters and setters. The parser starts from a fresh instance, so a field
 * keeps its initializer value only until the matching opt call overwrites it.
 */
package com.valrato.cc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommenedUser {

    /**
     * Always returns a non-null object. When the text is not valid JSON, the exception is only
     * printed and the caller gets the initializer defaults: startNumber "2", isFirst true, and
     * null, false or 0 elsewhere.
     */
    public static RecommenedUser paresJson(String result) {
        RecommenedUser recommenedUser = new RecommenedUser();
        JSONObject json;
        try {
            json = new JSONObject(result);
            recommenedUser.setId(json.optString("id"));
            recommenedUser.setIconUrl(json.optString("iconUrl"));
            recommenedUser.setUsername(json.optString("username"));
            recommenedUser.setSelect(json.optBoolean("select"));
            // The key read here is starNumber while the field is startNumber; when that key is
            // absent, optString yields an empty string, which replaces the "2" default.
            recommenedUser.setStartNumber(json.optString("starNumber"));
            // optBoolean gives false for an absent key, so after any successful parse isFirst is
            // true only when the JSON says so.
            recommenedUser.setFirst(json.optBoolean("isFirst"));
            recommenedUser.setVip_limited(json.optInt("vip_limited"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recommenedUser;
    }

    private String id;
    private String iconUrl;
    private String username;
    private boolean select;
    /**
     * This default survives only when parsing fails, because a successful parse always writes this
     * field.
     */
    private String startNumber = "2";
    private boolean isFirst = true;
    private int vip_limited;

    public int getVip_limited() {
        return vip_limited;
    }

    public void setVip_limited(int vip_limited) {
        this.vip_limited = vip_limited;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public String getStartNumber() {
        return startNumber;
    }

    public void setStartNumber(String startNumber) {
        this.startNumber = startNumber;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Prints only id, iconUrl and username; the other fields are left out of the text.
        return "RecommenedUser [id=" + id + ", iconUrl=" + iconUrl
                + ", username=" + username + "]";
    }

}

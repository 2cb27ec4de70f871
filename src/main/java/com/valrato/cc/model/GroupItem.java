/*
 * Builds a group from a JSON string through parseJson, then holds the values in six fields with
 * plain accessors. parseJson uses org.json's opt readers, so every key is optional. minScore is
 * the only int field; count stays text.
 */
package com.valrato.cc.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A community group: id, name, posting route (description), notice, the stars needed to post and the count of new posts. */
public class GroupItem {
    private String id;
    private String name;
    private String description;
    private String notice;
    private int minScore;
    private String count;

    /** A group from its JSON; missing fields stay empty. */
    public static GroupItem parseJson(String json) {
        // The item is created before parsing so that one is returned even when the JSON cannot be
        // read.
        GroupItem item = new GroupItem();
        try {
            // A malformed string makes this constructor throw JSONException. The catch below only
            // logs it, and the item comes back with all strings null and minScore 0.
            JSONObject object = new JSONObject(json);
            // optString returns "" for a missing key, so a parsed item has empty strings rather
            // than null. For example, {"id":"7"} gives id "7" and name "".
            item.setId(object.optString("id"));
            item.setName(object.optString("name"));
            item.setDescription(object.optString("description"));
            item.setNotice(object.optString("notice"));
            // optInt gives 0 when the key is missing or its value cannot be read as a number;
            // {"minScore":"abc"} yields 0.
            item.setMinScore(object.optInt("minScore"));
            // count is read as a string, so a numeric count such as 3 comes back as "3".
            item.setCount(object.optString("count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getMinScore() {
        return minScore;
    }

    public void setMinScore(int minScore) {
        this.minScore = minScore;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}

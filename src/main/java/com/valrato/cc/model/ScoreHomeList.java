package com.valrato.cc.model;

import org.json.JSONObject;

/** One earlier synastry of the user: the two names, the total score and when it was made. */
public class ScoreHomeList {

    /**
     * There are no setters, so parse is the only place these fields are filled.
     */
    private String recordId;
    private String name1;
    private String name2;
    private int totalScore;
    private long time;

    /** A row of the "getPlayList" reply. */
    public static ScoreHomeList parse(JSONObject o) {
        // o must not be null. Missing keys give "" for the ids and names and 0 for score and time,
        // never null.
        ScoreHomeList item = new ScoreHomeList();
        item.recordId = o.optString("recordId");
        item.name1 = o.optString("name1");
        item.name2 = o.optString("name2");
        item.totalScore = o.optInt("totalScore");
        item.time = o.optLong("time");
        return item;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getName1() {
        return name1;
    }

    public String getName2() {
        return name2;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public long getTime() {
        return time;
    }
}

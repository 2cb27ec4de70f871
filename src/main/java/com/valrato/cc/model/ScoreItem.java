package com.valrato.cc.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of a synastry score: what scored (name) and its points, as listed in the "list" of
 * the score calculator's result.
 */
public class ScoreItem {

    private String name;
    private int score;

    /** Never null: malformed JSON gives an item with no name and 0 points. */
    public static ScoreItem parseJson(String json) {
        // Built before parsing so that an empty, null or malformed string still returns a non-null
        // item.
        ScoreItem item = new ScoreItem();
        if (TextUtils.isEmpty(json)) {
            return item;
        }
        try {
            JSONObject object = new JSONObject(json);
            item.setName(object.optString("name"));
            // optInt gives 0 when "score" is missing or not a number.
            item.setScore(object.optInt("score"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}

/*
 * parseJson builds a post from JSON text through optString, optLong and optInt, so missing keys
 * give defaults instead of errors. The other members are plain accessors.
 */
package com.valrato.cc.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post of the user's post lists. serverTime is the post's time on the server, used as the
 * paging cursor of the next page.
 */
public class MyPost {

    private String id;
    private String title;
    private String text;
    /**
     * This value is the paging cursor; optLong turns a missing or non-numeric value into 0.
     */
    private long serverTime;
    private int replyCount;
    private int readCount;

    /** Never null: malformed JSON gives a post with empty fields. */
    public static MyPost parseJson(String json) {
        // Created before any check so that every path, including empty input and a parse failure,
        // returns the same non-null object.
        MyPost post = new MyPost();
        // TextUtils.isEmpty covers both null and an empty string; either case returns a post whose
        // fields are all null or 0.
        if (TextUtils.isEmpty(json)) {
            return post;
        }
        try {
            // Throws JSONException when the text is not a JSON object.
            JSONObject object = new JSONObject(json);
            // optString gives an empty string for a missing key. For example, {"title":"a"} yields
            // id "", title "a", serverTime 0 and both counts 0.
            post.setId(object.optString("id"));
            post.setTitle(object.optString("title"));
            post.setText(object.optString("text"));
            post.setServerTime(object.optLong("serverTime"));
            post.setReplyCount(object.optInt("replyCount"));
            post.setReadCount(object.optInt("readCount"));
        } catch (JSONException e) {
            // Only the constructor above can throw, since the opt getters never do, so a failure
            // leaves every field at its default.
            e.printStackTrace();
        }
        return post;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}

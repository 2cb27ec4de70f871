/*
 * Mutable bean with a getter and setter per field and no validation; it is not Serializable.
 */
package com.valrato.cc.model;

/** One tarot reading of the history: title, result text and time. */
public class TarotHistoryModel {

    private String id;
    private String title;
    private String dataUrl;
    /**
     * A long, so it can hold an epoch-millisecond value; this class fixes no unit, and the field
     * reads 0 until set.
     */
    private long time;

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

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

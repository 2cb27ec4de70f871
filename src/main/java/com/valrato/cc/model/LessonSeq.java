package com.valrato.cc.model;

/**
 * One segment of a lesson's timing file: from second fromTime up to (not including) toTime the
 * data item id is shown.
 */
public class LessonSeq {

    private int fromTime;
    private int toTime;
    private String id;

    public void setFromTime(int fromTime) {
        this.fromTime = fromTime;
    }

    public void setToTime(int toTime) {
        this.toTime = toTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The item id when the second lies in this segment, else "". */
    public String getNowTimeId(int second) {
        // The end is exclusive: with segments 0–10 and 10–20, second 10 gives the second segment's
        // id. A null id also gives "".
        if (second >= fromTime && second < toTime && id != null) {
            return id;
        }
        return "";
    }
}

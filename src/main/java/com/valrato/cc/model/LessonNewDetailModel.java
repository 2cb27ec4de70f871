/*
 * A course entry with six fields and plain accessors. orders and learnStatus are ints that read 0
 * when never set, so a course not yet learnt and one whose status was never filled look the same.
 */
package com.valrato.cc.model;

/**
 * One course of a category in the new lesson module; learnStatus is 1 once it was learnt.
 */
public class LessonNewDetailModel {

    private String title;
    private String summary;
    private String courseId;
    private String spots;
    /**
     * orders is stored exactly as set; nothing in this class compares or sorts courses by it.
     */
    private int orders;
    private int learnStatus;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getSpots() {
        return spots;
    }

    public void setSpots(String spots) {
        this.spots = spots;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public int getLearnStatus() {
        return learnStatus;
    }

    public void setLearnStatus(int learnStatus) {
        this.learnStatus = learnStatus;
    }
}

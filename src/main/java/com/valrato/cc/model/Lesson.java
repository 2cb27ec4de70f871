package com.valrato.cc.model;

/**
 * A recorded lesson as the player screen shows it (the "lesson" object of the getLesson reply).
 * money is a price text such as "9.9", or "免费"; minTime is the free trial in minutes; buyStatus,
 * shareStatus and followStatus are 1 when the user bought it, shared it and follows its author.
 * courseMsg is the address of the timing file that says which item shows at which second.
 */
public class Lesson {

    /**
     * There are no setters, so these fields are filled only by field-level binding, and each name
     * must match the reply's key.
     */
    private String id;
    private String title;
    private String username;
    private String userId;
    private String icon;
    private String audioUrl;
    private String courseMsg;
    private String lessonTime;
    private String money;
    private String content;
    /**
     * minTime is in minutes while LessonSeq times are in seconds, so a minTime of 3 ends the trial
     * at second 180.
     */
    private int minTime;
    /**
     * The status ints read 0 when absent. That is not 1, so an absent value counts as not done.
     */
    private int buyStatus;
    private int shareStatus;
    private int followStatus;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getIcon() {
        return icon;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getCourseMsg() {
        return courseMsg;
    }

    public String getLessonTime() {
        return lessonTime;
    }

    public String getMoney() {
        return money;
    }

    public String getContent() {
        return content;
    }

    public int getMinTime() {
        return minTime;
    }

    public int getBuyStatus() {
        return buyStatus;
    }

    public int getShareStatus() {
        return shareStatus;
    }

    public int getFollowStatus() {
        return followStatus;
    }
}

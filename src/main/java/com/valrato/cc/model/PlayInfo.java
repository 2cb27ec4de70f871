package com.valrato.cc.model;

import java.io.Serializable;

/**
 * One progress snapshot of a playing lesson, as the play services report it every second. Times
 * are "mm:ss" texts; position and secondProgress are percentages of the audio.
 */
public class PlayInfo implements Serializable {

    private String id;
    private String url;
    /**
     * Price as text. The buy flag records whether the lesson is paid for and is false until set.
     */
    private String price;
    /**
     * The times are "mm:ss" display texts; nowTimeSecond holds a time as a plain number, so
     * arithmetic should use that instead of parsing these.
     */
    private String totalTime;
    private String nowTime;
    private int nowTimeSecond;
    /**
     * Percentages in 0..100. For example, 30 s into a 120 s lesson gives 25.
     */
    private int position;
    private int secondProgress;
    private boolean buy;
    /** "old" when the screen is reopened for a lesson already playing. */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getNowTime() {
        return nowTime;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public int getNowTimeSecond() {
        return nowTimeSecond;
    }

    public void setNowTimeSecond(int nowTimeSecond) {
        this.nowTimeSecond = nowTimeSecond;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSecondProgress() {
        return secondProgress;
    }

    public void setSecondProgress(int secondProgress) {
        this.secondProgress = secondProgress;
    }

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

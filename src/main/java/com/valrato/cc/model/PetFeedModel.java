/*
 * Holds nine int values and the String feedNotice, with one getter and setter each and a toString
 * listing them all. No value is derived from or checked against another; for example showVal is
 * never compared with maxVal.
 */
package com.valrato.cc.model;

/**
 * Ints default to 0 and feedNotice to null, so a model whose setters were never called reports 0
 * for every count and status.
 */
public class PetFeedModel {
    private int maxCountFeed;
    private int numEveryFeed;
    private int upgrade;
    private int maxLv;
    /**
     * showVal and maxVal are independent; setMaxVal(100) followed by setShowVal(150) keeps both
     * values, so a ratio a caller builds from them can exceed 1.
     */
    private int showVal;
    private int maxVal;
    private int status;
    private String feedNotice;
    private int error;
    private int foodStatus;

    public int getMaxCountFeed() {
        return maxCountFeed;
    }

    public void setMaxCountFeed(int maxCountFeed) {
        this.maxCountFeed = maxCountFeed;
    }

    public int getNumEveryFeed() {
        return numEveryFeed;
    }

    public void setNumEveryFeed(int numEveryFeed) {
        this.numEveryFeed = numEveryFeed;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public int getMaxLv() {
        return maxLv;
    }

    public void setMaxLv(int maxLv) {
        this.maxLv = maxLv;
    }

    public int getShowVal() {
        return showVal;
    }

    public void setShowVal(int showVal) {
        this.showVal = showVal;
    }

    public int getMaxVal() {
        return maxVal;
    }

    public void setMaxVal(int maxVal) {
        this.maxVal = maxVal;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFeedNotice() {
        return feedNotice;
    }

    public void setFeedNotice(String feedNotice) {
        this.feedNotice = feedNotice;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getFoodStatus() {
        return foodStatus;
    }

    public void setFoodStatus(int foodStatus) {
        this.foodStatus = foodStatus;
    }

    /**
     * Concatenates the fields in declaration order, quoting only feedNotice, so a null notice
     * prints as 'null'.
     */
    @Override
    public String toString() {
        return "PetFeedModel{" +
                "maxCountFeed=" + maxCountFeed +
                ", numEveryFeed=" + numEveryFeed +
                ", upgrade=" + upgrade +
                ", maxLv=" + maxLv +
                ", showVal=" + showVal +
                ", maxVal=" + maxVal +
                ", status=" + status +
                ", feedNotice='" + feedNotice + '\'' +
                ", error=" + error +
                ", foodStatus=" + foodStatus +
                '}';
    }
}

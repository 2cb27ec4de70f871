package com.valrato.cc.model;

import java.io.Serializable;

public class UserVoipInfo implements Serializable {
    private String userId;
    private int ammount;
    private int minSuppAmount;
    private String summary;
    private String calledUsername;
    private String callUsesrIcon;
    private int oneHourScore;

    public int getOneHourScore() {
        return oneHourScore;
    }

    public void setOneHourScore(int oneHourScore) {
        this.oneHourScore = oneHourScore;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAmmount() {
        return ammount;
    }

    public void setAmmount(int ammount) {
        this.ammount = ammount;
    }

    public int getMinSuppAmount() {
        return minSuppAmount;
    }

    public void setMinSuppAmount(int minSuppAmount) {
        this.minSuppAmount = minSuppAmount;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCalledUsername() {
        return calledUsername;
    }

    public void setCalledUsername(String calledUsername) {
        this.calledUsername = calledUsername;
    }

    public String getCallUsesrIcon() {
        return callUsesrIcon;
    }

    public void setCallUsesrIcon(String callUsesrIcon) {
        this.callUsesrIcon = callUsesrIcon;
    }

    @Override
    public String toString() {
        return "UserVoipInfo{" +
                "userId='" + userId + '\'' +
                ", ammount=" + ammount +
                ", minSuppAmount=" + minSuppAmount +
                ", summary='" + summary + '\'' +
                ", calledUsername='" + calledUsername + '\'' +
                ", callUsesrIcon='" + callUsesrIcon + '\'' +
                ", oneHourScore='" + oneHourScore + '\'' +
                '}';
    }
}

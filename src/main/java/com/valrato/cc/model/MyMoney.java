/*
 * Holds one bill row entirely as strings, both amounts included, so a list can show the text
 * unchanged. Any arithmetic, such as comparing moneyAll with moneyNow, must parse them first and
 * handle null or non-numeric text. Being Serializable, a row can be handed to another screen in an
 * extra.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * One bill of the wallet list: its date, kind (type), state, the amount and the amount paid out (moneyNow); urlTime names its detail page.
 */
public class MyMoney implements Serializable {

    /**
     * The date is split over three strings, and nothing here checks that they form one valid date.
     */
    private String year;
    private String month;
    private String time;
    /**
     * type and status are codes kept as text; their values are set by the source, not defined
     * here.
     */
    private String type;
    private String status;
    private String moneyAll;
    private String moneyNow;
    /**
     * A plain string with no validation that stays null when never set.
     */
    private String urlTime;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMoneyAll() {
        return moneyAll;
    }

    public void setMoneyAll(String moneyAll) {
        this.moneyAll = moneyAll;
    }

    public String getMoneyNow() {
        return moneyNow;
    }

    public void setMoneyNow(String moneyNow) {
        this.moneyNow = moneyNow;
    }

    public String getUrlTime() {
        return urlTime;
    }

    public void setUrlTime(String urlTime) {
        this.urlTime = urlTime;
    }
}

/*
 * Holds a question draft while it is being written; being Serializable, it can be passed whole
 * between screens. money is an int reward that stays 0 until set.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A question being written: text, chart data and the reward.
 */
public class PostQuestion implements Serializable {

    private String text;
    /**
     * A string reference, not the chart data itself, and it is not checked here.
     */
    private String dataUrl;
    private String title;
    private int money;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }
}

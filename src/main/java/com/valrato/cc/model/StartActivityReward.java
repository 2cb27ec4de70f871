package com.valrato.cc.model;

import java.io.Serializable;

/**
 * One way to earn stars: the task type, how often it can be done (total) and was done (num), the stars it gives, get 0 while a reward waits to be claimed, and its texts.
 */
public class StartActivityReward implements Serializable {

    /**
     * A String key, unlike the int type fields of other models.
     */
    private String type;
    private int total;
    /**
     * Setters store values as given: num is not checked against 0..total, so a "num/total" display
     * must cope with either bound.
     */
    private int num;
    private int star;
    /**
     * 0 means a reward waits, so a freshly built object reads as a reward waiting to be claimed.
     */
    private int get;
    private String tip;
    private String step;
    private String addition;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getGet() {
        return get;
    }

    public void setGet(int get) {
        this.get = get;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getAddition() {
        return addition;
    }

    public void setAddition(String addition) {
        this.addition = addition;
    }
}

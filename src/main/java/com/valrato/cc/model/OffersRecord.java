package com.valrato.cc.model;

import java.io.Serializable;

/**
 * One withdrawal of profit to WeChat: the amount in yuan and when.
 */
public class OffersRecord implements Serializable {

    /**
     * Amount kept as text as given; any arithmetic on it needs parsing first.
     */
    private String amount;
    private String time;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

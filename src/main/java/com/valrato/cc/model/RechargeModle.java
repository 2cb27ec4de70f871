package com.valrato.cc.model;

import java.io.Serializable;

/**
 * One wallet or star record: what it was (title), its kind (status), the amount with its sign (money) and when.
 */
public class RechargeModle implements Serializable {

    private String title;
    private String status;
    /**
     * Text that includes its sign, for example "+10" or "-10", so parse it before doing sums.
     */
    private String money;
    /**
     * Kept apart from money; nothing here derives one from the other.
     */
    private String amount;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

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

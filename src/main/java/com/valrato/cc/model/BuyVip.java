/*
 * Plain serializable holder for one VIP term, with getters and setters and no logic. Prices are
 * whole cents in long fields, so showing them takes a divide by 100. For example, price1 3000 and
 * price3 1800 read as 30.00 and 18.00. The int fields type and isBuy read 0 until they are set.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * One VIP term for sale: price1 is the original price and price3 (and pay) the price charged, in cents; itemType is its goods type (vip1m, ...).
 */
public class BuyVip implements Serializable {

    private String itemType;
    private String category;
    private String info;
    private String detail;
    /**
     * Whole cents in a long keep sums exact, which floating-point amounts would not.
     */
    private long price1;
    private long price3;
    /**
     * An int, unlike the long price fields, so it holds the charged price in cents only up to the
     * int range.
     */
    private int pay;
    private String star;
    private String time;
    private int type;
    /**
     * An int flag, not a boolean, so callers compare it with a number.
     */
    private int isBuy;

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public long getPrice1() {
        return price1;
    }

    public void setPrice1(long price1) {
        this.price1 = price1;
    }

    public long getPrice3() {
        return price3;
    }

    public void setPrice3(long price3) {
        this.price3 = price3;
    }

    public int getPay() {
        return pay;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }
}

/*
 * A Serializable shop entry with eight fields and plain accessors, so one item can be passed whole
 * between screens. No value is checked or converted here.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * One goods of the shop (stars, diamonds): its type key, texts, price and original price in cents, and the stars it gives.
 */
public class GoodsItem implements Serializable {

    private String id;
    private String category;
    private String type;
    private String info;
    private String detail;
    /**
     * pay is a long in cents, so 990 stands for 9.90. Integer division drops the cents: 990 / 100
     * gives 9.
     */
    private long pay;
    /**
     * originPay is a String while pay is a long, so comparing the two to show a discount needs
     * originPay parsed first; a blank or non-numeric value would fail that parse.
     */
    private String originPay;
    /**
     * star is a long and reads 0 if never set.
     */
    private long star;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public long getPay() {
        return pay;
    }

    public void setPay(long pay) {
        this.pay = pay;
    }

    public String getOriginPay() {
        return originPay;
    }

    public void setOriginPay(String originPay) {
        this.originPay = originPay;
    }

    public long getStar() {
        return star;
    }

    public void setStar(long star) {
        this.star = star;
    }
}

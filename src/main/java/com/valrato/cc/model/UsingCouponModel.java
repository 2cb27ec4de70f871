package com.valrato.cc.model;

/**
 * The consult coupon a user has in use for mic links: is_using 1 means the next link draws on it for coupon_time seconds.
 */
public class UsingCouponModel {
    /**
     * 0 by default, so a model built without data reads as no coupon in use, with coupon_time 0.
     */
    private int is_using;
    private int coupon_time;
    private String coupon_name;
    /**
     * Unlike the two int fields, the coupon id is a String.
     */
    private String coupon_id;

    public int getIs_using() {
        return is_using;
    }

    public void setIs_using(int is_using) {
        this.is_using = is_using;
    }

    public int getCoupon_time() {
        return coupon_time;
    }

    public void setCoupon_time(int coupon_time) {
        this.coupon_time = coupon_time;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }
}

/*
 * Carries fourteen mutable values, mostly ints and Strings plus the long start, with one getter
 * and setter per value and a toString that lists every field. It implements Serializable, and each
 * field is a primitive or a String, so an instance can go through Java serialization as a whole.
 * Nothing converts, validates or relates the values to each other.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's shape; adding or
 * removing a member changes that id, and previously serialized instances then fail to read with
 * InvalidClassException.
 */
public class MeetingModel implements Serializable {
    private int error;
    /**
     * money is held as text while get_money is an int; neither is converted into or checked
     * against the other.
     */
    private String money;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public int getGet_money() {
        return get_money;
    }

    public void setGet_money(int get_money) {
        this.get_money = get_money;
    }

    public int getRevive_times() {
        return revive_times;
    }

    public void setRevive_times(int revive_times) {
        this.revive_times = revive_times;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getStaffIcon() {
        return staffIcon;
    }

    public void setStaffIcon(String staffIcon) {
        this.staffIcon = staffIcon;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getIs_zhubo() {
        return is_zhubo;
    }

    public void setIs_zhubo(int is_zhubo) {
        this.is_zhubo = is_zhubo;
    }

    /**
     * These fields are declared after the accessors that use them, which Java allows; where a
     * field sits in the class body has no effect on the methods.
     */
    private long start;
    private int get_money;
    private int revive_times;
    private String staffName;
    private String staffIcon;
    private int status;
    private String msg;
    private int is_zhubo;
    private String staffId;

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getRevive_code() {
        return revive_code;
    }

    public void setRevive_code(String revive_code) {
        this.revive_code = revive_code;
    }

    public int getCode_used() {
        return code_used;
    }

    public void setCode_used(int code_used) {
        this.code_used = code_used;
    }

    private String revive_code;
    private int code_used;

    /**
     * String fields are wrapped in single quotes, so a null prints as 'null' and an empty string
     * as ''; share_url is listed last even though it is declared below this method.
     */
    @Override
    public String toString() {
        return "MeetingModel{" +
                "error=" + error +
                ", money='" + money + '\'' +
                ", start=" + start +
                ", get_money=" + get_money +
                ", revive_times=" + revive_times +
                ", staffName='" + staffName + '\'' +
                ", staffIcon='" + staffIcon + '\'' +
                ", status=" + status +
                ", msg='" + msg + '\'' +
                ", is_zhubo=" + is_zhubo +
                ", staffId='" + staffId + '\'' +
                ", revive_code='" + revive_code + '\'' +
                ", code_used=" + code_used +
                ", share_url='" + share_url + '\'' +
                '}';
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    private String share_url;
}

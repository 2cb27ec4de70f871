/*
 * Mutable bean of five Strings with plain getters and setters and no checks; it is not
 * Serializable.
 */
package com.valrato.cc.model;

/**
 * The WeChat account a user is binding: union id, open id, nickname, sex and head image.
 */
public class WxBindModel {

    /**
     * wxUid and openId are separate fields, so code that needs both must set and read each one.
     */
    private String wxUid;
    private String openId;
    private String name;
    /**
     * sex is kept as a String, so callers compare text rather than numbers.
     */
    private String sex;
    private String imageUrl;

    public String getWxUid() {
        return wxUid;
    }

    public void setWxUid(String wxUid) {
        this.wxUid = wxUid;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

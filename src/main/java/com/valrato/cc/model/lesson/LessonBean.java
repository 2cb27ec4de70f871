/*
 * Holds one lesson's display data as plain strings with getters and setters, plus a position
 * index, and also serves as a list entry for multi-type adapters. Prices, counts and flags are
 * kept as text exactly as set; nothing here parses or checks them, so callers that need numbers
 * must convert them and handle null or malformed values themselves.
 */
package com.valrato.cc.model.lesson;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class LessonBean implements MultiItemEntity {
    /**
     * 用户名
     */
    private String username;
    /**
     * 分类
     */
    private String category;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Always returns 0, so lessons handed to a multi-type adapter directly all share one row type;
     * FirstPageListBean carries its own type codes 1 to 4 instead.
     */
    @Override
    public int getItemType() {
        //多类型列表中的条目类型
        return 0;
    }

    /**
     * Every one of these string fields stays null until its setter is called.
     */
    private String id;
    private String title;
    private String little_summary;
    private String crnum;
    private String price;
    private String disprice;
    private String vip_free;
    private String list_img;
    private String h5_url;
    private String click_num;
    private String com_img;
    /**
     * The only int field, so it defaults to 0 rather than null; only setSelfPosition assigns it,
     * so a lesson never given a position reports 0.
     */
    private int selfPosition;

    public int getSelfPosition() {
        return selfPosition;
    }

    public void setSelfPosition(int selfPosition) {
        this.selfPosition = selfPosition;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLittle_summary() {
        return little_summary;
    }

    public void setLittle_summary(String little_summary) {
        this.little_summary = little_summary;
    }

    public String getCrnum() {
        return crnum;
    }

    public void setCrnum(String crnum) {
        this.crnum = crnum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDisprice() {
        return disprice;
    }

    public void setDisprice(String disprice) {
        this.disprice = disprice;
    }

    public String getVip_free() {
        return vip_free;
    }

    public void setVip_free(String vip_free) {
        this.vip_free = vip_free;
    }

    public String getList_img() {
        return list_img;
    }

    public void setList_img(String list_img) {
        this.list_img = list_img;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }

    public String getH5_url() {
        return h5_url;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public String getCom_img() {
        return com_img;
    }

    public void setCom_img(String com_img) {
        this.com_img = com_img;
    }

    /**
     * Prints the fields from id through selfPosition with string values in single quotes, so a
     * field that was never set shows as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "LessonBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", little_summary='" + little_summary + '\'' +
                ", crnum='" + crnum + '\'' +
                ", price='" + price + '\'' +
                ", disprice='" + disprice + '\'' +
                ", vip_free='" + vip_free + '\'' +
                ", list_img='" + list_img + '\'' +
                ", h5_url='" + h5_url + '\'' +
                ", click_num='" + click_num + '\'' +
                ", com_img='" + com_img + '\'' +
                ", selfPosition=" + selfPosition +
                '}';
    }
}

/*
 * Describes a section header: a drawable resource id, a title, a link text and a router string.
 * Each constructor fills a different subset of these, and any field that is not passed keeps its
 * default of 0 or null.
 */
package com.valrato.cc.model.lesson;

import android.support.annotation.DrawableRes;

public class SectionBean {
    /**
     * A named router value available to callers; nothing in this class reads it.
     */
    public static final String ROUTER_GOOD = "good";
    private int img;
    private String titletext;
    private String goText;
    /**
     * Null unless set by the four-argument constructor or by setRouter.
     */
    private String router;

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public SectionBean() {
    }

    public SectionBean(@DrawableRes int img, String titletext, String goText, String router) {
        this.img = img;
        this.titletext = titletext;
        this.goText = goText;
        this.router = router;
    }

    public SectionBean(@DrawableRes int img, String titletext, String goText) {
        this.img = img;
        this.titletext = titletext;
        this.goText = goText;
    }

    public SectionBean(@DrawableRes int img, String titletext) {
        this.img = img;
        this.titletext = titletext;
    }

    public SectionBean(String titletext) {
        this.titletext = titletext;
    }

    public int getImg() {
        return img;
    }

    public void setImg(@DrawableRes int img) {
        this.img = img;
    }

    public String getTitletext() {
        return titletext;
    }

    public void setTitletext(String titletext) {
        this.titletext = titletext;
    }

    public String getGoText() {
        return goText;
    }

    public void setGoText(String goText) {
        this.goText = goText;
    }
}

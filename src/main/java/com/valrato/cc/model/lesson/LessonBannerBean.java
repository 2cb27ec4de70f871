package com.valrato.cc.model.lesson;

/**
 * One slide of the lesson home banner: its picture, the page it opens and the course it
 * advertises (asccid, title, teacher, price).
 */
public class LessonBannerBean {

    /**
     * There are no setters or constructor, so these fields can only be filled reflectively, for
     * example by a JSON mapper.
     */
    private String img_url;
    private String jump_url;
    private String asccid;
    private String title;
    private String username;
    /**
     * The price is text; parse it before any arithmetic.
     */
    private String price;

    public String getImg_url() {
        return img_url;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getAsccid() {
        return asccid;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getPrice() {
        return price;
    }
}

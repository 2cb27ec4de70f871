/*
 * Plain holder of eight String fields with getters and setters and no logic. Every field starts
 * out null. locked is also a String, so testing the lock means comparing it with "1" through
 * equals, not reading a boolean.
 */
package com.valrato.cc.model;

/** One reading of a report list: title, text, picture, link and whether it is locked ("1"). */
public class AstroDetail {

    private String title;
    private String detail;
    private String imageUrl;
    private String url;
    private String cat;
    private String color;
    private String doubleicon;
    /**
     * A null or any value other than "1" counts as unlocked under the rule given above.
     */
    private String locked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDoubleicon() {
        return doubleicon;
    }

    public void setDoubleicon(String doubleicon) {
        this.doubleicon = doubleicon;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }
}

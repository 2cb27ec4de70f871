/*
 * Plain holder for one sign-in record entry: an icon, content text, a time, a sign type code,
 * images, click texts and a link. Each field is only stored and returned by its accessor pair,
 * with no parsing or checks. Unset Strings stay null and signType stays 0.
 */
package com.valrato.cc.model;

/**
 * 用户签到记录Model
 */
public class UserSignRecord {

    private String icon;
    /**
     * The field is spelled Content with a capital C, while the accessors are getContent and
     * setContent. Java names are case-sensitive, so the setter's parameter content is a different
     * name and the assignment needs no this prefix.
     */
    private String Content;
    private String time;
    /**
     * 签到类型
     */
    private int signType;

    private String signImage;
    private String signText;
    /**
     * clickTitle, clickText and url are three separate Strings; nothing here checks that a url is
     * present when click text is set.
     */
    private String clickTitle;
    private String clickText;//跳转连接的文字描述
    private String url;
    private String signTitleImage;

    public String getSignTitleImage() {
        return signTitleImage;
    }

    public void setSignTitleImage(String signTitleImage) {
        this.signTitleImage = signTitleImage;
    }

    public String getClickTitle() {
        return clickTitle;
    }

    public void setClickTitle(String clickTitle) {
        this.clickTitle = clickTitle;
    }

    public String getClickText() {
        return clickText;
    }

    public void setClickText(String clickText) {
        this.clickText = clickText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public String getSignImage() {
        return signImage;
    }

    public void setSignImage(String signImage) {
        this.signImage = signImage;
    }

    public String getSignText() {
        return signText;
    }

    public void setSignText(String signText) {
        this.signText = signText;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, so the whole record shows in this output.
        return "UserSignRecord{" +
                "icon='" + icon + '\'' +
                ", Content='" + Content + '\'' +
                ", time='" + time + '\'' +
                ", signType=" + signType +
                ", signImage='" + signImage + '\'' +
                ", signText='" + signText + '\'' +
                ", clickTitle='" + clickTitle + '\'' +
                ", clickText='" + clickText + '\'' +
                ", url='" + url + '\'' +
                ", signTitleImage='" + signTitleImage + '\'' +
                '}';
    }
}

package com.valrato.cc.model.home;

/**
 * 首页banner
 */

public class HomeBannerModel {
    private String img_url;
    private String goto_url;
    private String applet;

    public String getMiniAppId() {
        return applet;
    }

    public void setMiniAppId(String applet) {
        this.applet = applet;
    }

    public String getImage() {
        return img_url;
    }

    public void setImage(String img_url) {
        this.img_url = img_url;
    }

    public String getUrl() {
        return goto_url;
    }

    public void setUrl(String goto_url) {
        this.goto_url = goto_url;
    }

    @Override
    public String toString() {
        return "HomeBannerModel{" +
                "img_url='" + img_url + '\'' +
                ", goto_url='" + goto_url + '\'' +
                '}';
    }
}

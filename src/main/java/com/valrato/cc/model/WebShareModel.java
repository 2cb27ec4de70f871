package com.valrato.cc.model;

import java.util.Arrays;

public class WebShareModel {
    public boolean code;
    public boolean praise;
    public boolean comment;
    public String[] channel;
    public String title;
    public String describe;
    public String url;
    public String share_url;
    public String face;
    public String callbasck_url;
    public String icon_url;
    public int type;
    public int count;

    @Override
    public String toString() {
        return "ShareModel{" +
                "code=" + code +
                ", praise=" + praise +
                ", comment=" + comment +
                ", channel=" + Arrays.toString(channel) +
                ", title='" + title + '\'' +
                ", describe='" + describe + '\'' +
                ", url='" + url + '\'' +
                ", share_url='" + share_url + '\'' +
                ", face='" + face + '\'' +
                ", callbasck_url='" + callbasck_url + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", type=" + type +
                ", count=" + count +
                '}';
    }
}

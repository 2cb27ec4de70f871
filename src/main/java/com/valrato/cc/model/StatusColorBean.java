package com.valrato.cc.model;

/**
 * 状态栏设置类
 * */
public class StatusColorBean {
    /**
     * 状态栏颜色的透明度
     * */
    public int alphe;
}

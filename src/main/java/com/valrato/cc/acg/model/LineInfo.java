/*
 * Holds one planetary line drawn on the map: its name, line type, description and colour, all set
 * only by the constructor and read through getters.
 */
package com.valrato.cc.acg.model;

/**
 * 地图上一条行星线的说明：行星线名、线的类型(AC/DC/MC/IC)、说明文字和颜色。
 */
public class LineInfo {
    private String name;
    private String type;
    private String info;
    private int color;

    public LineInfo(String name, String type, String info, int color) {
        this.name = name;
        this.type = type;
        this.info = info;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }

    public int getColor() {
        return color;
    }
}

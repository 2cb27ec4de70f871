/*
 * Mutable list item pairing a planet key and a city name with a selection flag that starts false
 * and changes only through setClicked.
 */
package com.valrato.cc.acg.model;

/**
 * 城市列表的一项：城市编号(行星的键)、名称，以及是否选中。
 */
public class AcgCityModel {
    private String cityNo;
    private String cityName;
    private boolean clicked;

    public AcgCityModel(String cityNo, String cityName) {
        this.cityNo = cityNo;
        this.cityName = cityName;
    }

    public String getCityNo() {
        return cityNo;
    }

    public String getCityName() {
        return cityName;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}

/*
 * A Serializable holder of nine strings with plain accessors, so a found user can be passed whole
 * as one object. Every field is text, including distance, so this class fixes no unit or number
 * form. No serialVersionUID is declared, so changing the fields changes the one Java computes.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A user found by id or by chart.
 */
public class FindUser implements Serializable {

    private String id;
    private String name;
    private String icon;
    private String sex;
    /**
     * sun, moon and asc are kept as the strings received; nothing here maps them to signs or
     * checks them.
     */
    private String sun;
    private String moon;
    private String asc;
    private String city;
    /**
     * distance is text, so sorting users by nearness needs it parsed first, and an unset value is
     * null.
     */
    private String distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSun() {
        return sun;
    }

    public void setSun(String sun) {
        this.sun = sun;
    }

    public String getMoon() {
        return moon;
    }

    public void setMoon(String moon) {
        this.moon = moon;
    }

    public String getAsc() {
        return asc;
    }

    public void setAsc(String asc) {
        this.asc = asc;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}

/*
 * Builds a record of two doubles and two Strings from an org.json JSONObject through the static
 * parseJson, which reads the keys lat, y, id and sign; afterwards each value can be read and
 * replaced through its getter and setter, and toString lists all four.
 */
package com.valrato.cc.model;

import org.json.JSONObject;

public class Planets {
    private double lat;
    private String id;
    private double y;
    private String sign;

    /**
     * optDouble yields NaN for a missing or non-numeric key and optString yields an empty string
     * for a missing key, so a partial object gives NaN coordinates and empty text instead of an
     * exception; a null argument throws NullPointerException.
     */
    public static Planets parseJson(JSONObject jsonObject) {
        Planets planet = new Planets();

        planet.lat = jsonObject.optDouble("lat");
        planet.y = jsonObject.optDouble("y");
        planet.id = jsonObject.optString("id");
        planet.sign = jsonObject.optString("sign");

        return planet;
    }

    public double getLat() {
        return lat;
    }

    /**
     * Takes a float and widens it to double, so a value set here can differ from the double
     * parseJson would read; for example 0.1f becomes 0.10000000149011612.
     */
    public void setLat( float lat) {
        this.lat = lat;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getY() {
        return y;
    }

    /**
     * Widens the float to double the same way setLat does.
     */
    public void setY( float y) {
        this.y = y;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return "Planets{" +
                "lat=" + lat +
                ", id='" + id + '\'' +
                ", y=" + y +
                ", sign='" + sign + '\'' +
                '}';
    }
}

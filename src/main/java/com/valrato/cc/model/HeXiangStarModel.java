package com.valrato.cc.model;

/** One fixed star in aspect of the classical chart: star, aspect, sign, degree and minute. */
public class HeXiangStarModel {

    public String star;
    public String hx;
    public String s;
    /**
     * These are public fields without accessors; unset, d and m read as 0.
     */
    public int d;
    public int m;
}

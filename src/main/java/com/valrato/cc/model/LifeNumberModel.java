package com.valrato.cc.model;

/** One ring of a number of the life-number chart: the number and what gave it ("xt", "sm", "tf", "sr", "kq"). */
public class LifeNumberModel {

    /**
     * These are public fields without accessors, so an unset number reads as 0.
     */
    public int number;
    public String type;
}

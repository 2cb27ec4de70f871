package com.valrato.cc.model;

/** One tag of the ziwei chart: category, title and tag code. */
public class ZiWeiModel {

    /**
     * Plain public fields with no accessors; each is null until assigned.
     */
    public String cat;
    public String zt;
    public String code;
}

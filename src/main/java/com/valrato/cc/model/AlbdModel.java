package com.valrato.cc.model;

/** One Arabic part of the classical chart: name, sign, degree and minute. */
public class AlbdModel {

    /**
     * Every field is public text; nothing is parsed here.
     */
    public String name;
    public String s;
    public String d;
    public String m;
}

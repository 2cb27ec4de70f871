/*
 * Six string fields with plain getters and setters; nothing is computed or checked. Even the
 * numeric parts are kept as text, so any arithmetic on them needs parsing first, and an unset
 * field is null.
 */
package com.valrato.cc.model;

/** One house of the chart parameters: sign, degree, minute, ruler with its house and sign. */
public class HouseDetail {

    private String s;
    private String d;
    private String m;
    private String n;
    private String h;
    private String s1;

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    public String getS1() {
        return s1;
    }

    public void setS1(String s1) {
        this.s1 = s1;
    }
}

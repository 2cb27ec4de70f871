/*
 * Ten string fields with one- or two-letter names, each with a plain getter and setter and no
 * derived value. Nothing is parsed, so numeric-looking fields stay text, and any arithmetic needs
 * explicit parsing with a guard for null.
 */
package com.valrato.cc.model;

/** One body of the chart parameters as the engine writes it (name, sign, house, degree, minute, ...). */
public class PlanetDetail {

    /**
     * The field names follow the keys of the source data, so renaming one would break a reader
     * that maps keys to fields by name.
     */
    private String n;
    private String s;
    private String h;
    private String d;
    private String m;
    /**
     * mm and m are separate fields, and nothing here combines them.
     */
    private String mm;
    private String a;
    private String ad;
    private String l;
    /**
     * Like the others, this field defaults to null when never set.
     */
    private String r;

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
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

    public String getMm() {
        return mm;
    }

    public void setMm(String mm) {
        this.mm = mm;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }
}

/*
 * Five strings with no logic. position uses the same "row.column" form as an aspect grid cell's
 * title, so a detail can be matched to its cell by string equality.
 */
package com.valrato.cc.model;

/** One aspect of the chart parameters: the grid position "row.column", title, degree, orb and type. */
public class PhaseDetail {

    private String position;
    private String title;
    /**
     * d, f and t are stored as given, with no parsing or range check.
     */
    private String d;
    private String f;
    private String t;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }
}

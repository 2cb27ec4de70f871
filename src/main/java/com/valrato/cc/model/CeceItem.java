package com.valrato.cc.model;

/** A function entry of the app: id, title, icon, tip, category, description and the lowest version that shows it. */
public class CeceItem {

    public String id;
    public String title;
    public String icon;
    public String tip;
    public String cat;
    public String description;
    /**
     * 0 unless set, which is at or below every version, so the entry then always shows.
     */
    public int minVer;
}

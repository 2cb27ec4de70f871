package com.valrato.cc.view.sortlistview;

/**
 * One row of the country / region picker: its name, its calling code ("86"), the full pinyin of
 * the name, the upper-case first letter it is grouped under and the lower-case first letter.
 */
public class CityModel {

    private String name;
    /**
     * The calling code without "+"; SortAdapter adds the "+" when showing it.
     */
    private String no;
    private String pinyin;
    /**
     * Only a first char of 'A'..'Z' forms a letter group; anything else, null or empty goes under
     * "#".
     */
    private String sortLetters;
    private String pingyinshort;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getPingyinshort() {
        return pingyinshort;
    }

    public void setPingyinshort(String pingyinshort) {
        this.pingyinshort = pingyinshort;
    }
}

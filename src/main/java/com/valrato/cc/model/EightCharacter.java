/*
 * A plain holder for one list item, made of three strings and an int count. Each has a getter and
 * setter that only read or assign.
 */
package com.valrato.cc.model;

/** One item of the eight-characters list: code, characters, description and count. */
public class EightCharacter {

    private String code;
    /**
     * The spelling charcaters is part of the field and accessor names, so callers and any
     * name-based mapping must use it exactly as written.
     */
    private String charcaters;
    private String desc;
    /**
     * countNumber is an int that reads 0 when never set.
     */
    private int countNumber;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCharcaters() {
        return charcaters;
    }

    public void setCharcaters(String charcaters) {
        this.charcaters = charcaters;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCountNumber() {
        return countNumber;
    }

    public void setCountNumber(int countNumber) {
        this.countNumber = countNumber;
    }
}

package com.valrato.cc.model;

/**
 * Event of the synastry screens: a record was picked for slot "score1" or "score2", from the local
 * records ("local") or the WeChat friends ("weixin").
 */
public class ScoreClickItem {

    private Item3 item3;
    /**
     * type holds "score1" or "score2" and docType holds "local" or "weixin", as plain strings;
     * nothing here rejects other values.
     */
    private String type;
    private String docType;

    public Item3 getItem3() {
        return item3;
    }

    public void setItem3(Item3 item3) {
        this.item3 = item3;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }
}

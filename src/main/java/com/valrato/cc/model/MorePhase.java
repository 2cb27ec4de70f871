package com.valrato.cc.model;

/** One cell of the aspect grid, titled "row.column". */
public class MorePhase {

    /**
     * Null until set; nothing here checks the "row.column" form, so whoever sets it must keep it.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

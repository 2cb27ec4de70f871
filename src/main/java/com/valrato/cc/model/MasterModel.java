/*
 * Mutable holder with no logic: every field starts at its Java default (null, 0 or false) until a
 * setter fills it, and no setter validates its input. Being Serializable, an instance can travel
 * whole in an Intent or Bundle extra.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * An astrologer (master) who takes directional questions: id, name, level name, icon, price and whether the user picked him.
 */
public class MasterModel implements Serializable {

    private String uid;
    private String uname;
    private String lname;
    private String icon;
    /**
     * Stored as a whole int with no currency or scale, so callers must agree on the unit.
     */
    private int money;
    /**
     * This is not part of the master's own data; a list can flip it to mark the current pick, and
     * nothing here stops several instances being selected at once.
     */
    private boolean selected;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

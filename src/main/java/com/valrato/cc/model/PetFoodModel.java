package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A kind of pet food to collect: its type, how many it gives and whether it can be collected now (status 1).
 */
public class PetFoodModel implements Serializable {

    private String foodType;
    private String name;
    private String icon;
    /**
     * Count as given; 0 until set.
     */
    private int numVal;
    /**
     * Only 1 means it can be collected; 0, the default, reads as not collectable until a status is
     * set.
     */
    private int status;

    public String getFoodType() {
        return foodType;
    }

    public void setFoodType(String foodType) {
        this.foodType = foodType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getNumVal() {
        return numVal;
    }

    public void setNumVal(int numVal) {
        this.numVal = numVal;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

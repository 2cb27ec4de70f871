/*
 * Plain holder for one skin choice, with getters and setters and no logic. The two colors are
 * ints, and isCheck starts false, so no skin is marked chosen until setIsCheck(true) is called.
 * The setter is named setIsCheck while the getter is isCheck.
 */
package com.valrato.cc.model;

/** One chart skin of the skin picker: theme id, name, description, colors and whether it is the chosen one. */
public class ChartSkinModel {

    private int id;
    private String skinName;
    private String description;
    /**
     * The text color and the background color are stored as int values, not resource names.
     */
    private int textColor;
    private int textBg;
    private boolean isCheck;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSkinName() {
        return skinName;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextBg() {
        return textBg;
    }

    public void setTextBg(int textBg) {
        this.textBg = textBg;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}

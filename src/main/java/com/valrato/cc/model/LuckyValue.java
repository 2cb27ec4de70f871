/*
 * Plain holder for one luck reading: text fields for distance, color name, lucky number, title and
 * content, an int color, four day scores, a relation, a planet list, a moon value and four more
 * scores. It has no logic beyond getters, setters and toString, so every value comes from whoever
 * fills it.
 */
package com.valrato.cc.model;

import java.util.List;

public class LuckyValue {
    private String distance;
    private String colorName;
    private String luckNum;
    private String titleName;
    private int luckColor;
    private String luckContent;

    /**
     * dayAll, dayLove, dayWork and dayMoney start at 0 and are left out of toString.
     */
    private int dayAll;
    private int dayLove;
    private int dayWork;
    private int dayMoney;

    private String relation;

    /**
     * setPlanetList stores the caller's list reference and getPlanetList returns that same list,
     * so changes made through either side are shared.
     */
    private List<Planets> planetList;
    private double moonRound;

    /**
     * These four score fields are package-private, unlike the private fields above, so classes in
     * this package can read and write them directly.
     */
    int rp;//人脉
    int health;//健康
    int love;//情感

    int total;//综合

    public int getDayAll() {
        return dayAll;
    }

    public void setDayAll(int dayAll) {
        this.dayAll = dayAll;
    }

    public int getDayLove() {
        return dayLove;
    }

    public void setDayLove(int dayLove) {
        this.dayLove = dayLove;
    }

    public int getDayWork() {
        return dayWork;
    }

    public void setDayWork(int dayWork) {
        this.dayWork = dayWork;
    }

    public int getDayMoney() {
        return dayMoney;
    }

    public void setDayMoney(int dayMoney) {
        this.dayMoney = dayMoney;
    }

    public double getMoonRound() {
        return moonRound;
    }

    public void setMoonRound(double moonRound) {
        this.moonRound = moonRound;
    }

    public List<Planets> getPlanetList() {
        return planetList;
    }

    public void setPlanetList(List<Planets> planetList) {
        this.planetList = planetList;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }


    public String getLuckContent() {
        return luckContent;
    }

    public void setLuckContent(String luckContent) {
        this.luckContent = luckContent;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getLuckNum() {
        return luckNum;
    }

    public void setLuckNum(String luckNum) {
        this.luckNum = luckNum;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getLuckColor() {
        return luckColor;
    }

    public void setLuckColor(int luckColor) {
        this.luckColor = luckColor;
    }

    public int getRp() {
        return rp;
    }

    public void setRp(int rp) {
        this.rp = rp;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public int getLove() {
        return love;
    }

    public void setLove(int love) {
        this.love = love;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // Builds the text from every field except the four day scores; planetList is rendered
        // through the list's own toString.
        return "LuckyValue{" +
                "distance='" + distance + '\'' +
                ", colorName='" + colorName + '\'' +
                ", luckNum='" + luckNum + '\'' +
                ", titleName='" + titleName + '\'' +
                ", luckColor=" + luckColor +
                ", luckContent='" + luckContent + '\'' +
                ", relation='" + relation + '\'' +
                ", planetList=" + planetList +
                ", moonRound=" + moonRound +
                ", rp=" + rp +
                ", health=" + health +
                ", love=" + love +
                ", total=" + total +
                '}';
    }
}

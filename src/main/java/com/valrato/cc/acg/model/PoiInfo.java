/*
 * Mutable bean for the place picked on the map: a name, a distance, an extra note and six integer
 * scores, each with a plain getter and setter and no checks. Nothing here keeps the scores inside
 * the range the class comment gives, so callers must do that, and a score never set stays 0.
 */
package com.valrato.cc.acg.model;

/**
 * 地图上选中地点的信息：名称、与我的距离、附加说明和六项得分(1-10)。
 */
public class PoiInfo {
    private String poiName;
    /**
     * Held as a String, so the distance arrives already formatted for display and no number is
     * kept to calculate with.
     */
    private String distance;
    private String extra;
    private int love;
    private int work;
    private int money;
    private int health;
    private int travel;
    private int lucky;

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getLove() {
        return love;
    }

    public void setLove(int love) {
        this.love = love;
    }

    public int getWork() {
        return work;
    }

    public void setWork(int work) {
        this.work = work;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public int getTravel() {
        return travel;
    }

    public void setTravel(int travel) {
        this.travel = travel;
    }

    public int getLucky() {
        return lucky;
    }

    public void setLucky(int lucky) {
        this.lucky = lucky;
    }
}

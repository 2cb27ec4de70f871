/*
 * Plain holder for a user's sign-in status: a streak and total day counts, a state code, star
 * rewards and an image. Each accessor pair stores and returns its value with no checks. Nothing
 * ties days to totalDays, or star to the two int star counts.
 */
package com.valrato.cc.model;

public class UserSign {

    private int days;// 当前连续签到多少天
    private int state;// 签到状态
    private int totalDays;//总签到天数

    private int basicStar;//基础星星
    private int vipStar;//额外vip星星
    /**
     * star is a String kept beside the int basicStar and vipStar. It is not computed from them, so
     * the caller must set all three.
     */
    private String star;
    private String signImage;

    public String getSignImage() {
        return signImage;
    }

    public void setSignImage(String signImage) {
        this.signImage = signImage;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public int getBasicStar() {
        return basicStar;
    }

    public void setBasicStar(int basicStar) {
        this.basicStar = basicStar;
    }

    public int getVipStar() {
        return vipStar;
    }

    public void setVipStar(int vipStar) {
        this.vipStar = vipStar;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    @Override
    public String toString() {
        // Prints every field except signImage.
        return "UserSign{" +
                "days=" + days +
                ", state=" + state +
                ", totalDays=" + totalDays +
                ", basicStar=" + basicStar +
                ", vipStar=" + vipStar +
                ", star='" + star + '\'' +
                '}';
    }
}

/*
 * Plain holder for one set of match scores: a relation text, a total, six named int scores, and
 * the name and score of a top indicator. Every getter returns exactly what its setter stored;
 * nothing is computed, clamped or validated. As a result, totalScore is not checked against the
 * six parts and may differ from their sum. Unset ints read as 0 and unset Strings as null.
 */
package com.valrato.cc.model;

public class ScoreModel {

    private String relationText;//合盘指数运势关系
    private int totalScore;//总评
    private int moqi;//默契
    private int qinmi;//亲密
    private int jiban;//羁绊
    private int jiqing;//激情
    private int chengnuo;//承诺
    private int wanle;//玩乐
    /**
     * max and maxScore are set separately. Nothing here makes maxScore equal one of the six scores
     * or makes max name the field that holds it, so callers must keep the two in step.
     */
    private String max;//最高指标
    private int maxScore;//最高指标分数

    public String getRelationText() {
        return relationText;
    }

    public void setRelationText(String relationText) {
        this.relationText = relationText;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getMoqi() {
        return moqi;
    }

    public void setMoqi(int moqi) {
        this.moqi = moqi;
    }

    public int getQinmi() {
        return qinmi;
    }

    public void setQinmi(int qinmi) {
        this.qinmi = qinmi;
    }

    public int getJiban() {
        return jiban;
    }

    public void setJiban(int jiban) {
        this.jiban = jiban;
    }

    public int getJiqing() {
        return jiqing;
    }

    public void setJiqing(int jiqing) {
        this.jiqing = jiqing;
    }

    public int getChengnuo() {
        return chengnuo;
    }

    public void setChengnuo(int chengnuo) {
        this.chengnuo = chengnuo;
    }

    public int getWanle() {
        return wanle;
    }

    public void setWanle(int wanle) {
        this.wanle = wanle;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    @Override
    public String toString() {
        // Prints the six scores first and totalScore and relationText last, so the output does not
        // follow the declaration order.
        return "ScoreModel{" +
                "moqi=" + moqi +
                ", qinmi=" + qinmi +
                ", jiban=" + jiban +
                ", jiqing=" + jiqing +
                ", chengnuo=" + chengnuo +
                ", wanle=" + wanle +
                ", max='" + max + '\'' +
                ", maxScore=" + maxScore +
                ", totalScore=" + totalScore +
                ", relationText='" + relationText + '\'' +
                '}';
    }
}

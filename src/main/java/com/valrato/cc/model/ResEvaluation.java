/*
 * Holds one rating choice for a list. type, star, point and position are ints that default to 0,
 * and click is mutable selection state, so a single-choice list must clear click on the other
 * items itself.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * One choice of the answer rating: its type, stars, points, texts and whether it is picked.
 */
public class ResEvaluation implements Serializable {

    private int type;
    private int star;
    private int point;
    /**
     * A stored index; nothing keeps it in step with where the item actually sits in a list.
     */
    private int position;
    private String evaluation;
    /**
     * A second text beside evaluation; the two are set independently.
     */
    private String evaluation2;
    private boolean click;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getEvaluation2() {
        return evaluation2;
    }

    public void setEvaluation2(String evaluation2) {
        this.evaluation2 = evaluation2;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}

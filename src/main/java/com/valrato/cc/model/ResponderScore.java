/*
 * Three strings for one score line, with no logic.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * One score line (name, score, type) of the question list's score bar.
 */
public class ResponderScore implements Serializable {

    private String name;
    /**
     * The score is held as a string, so "10" compares below "9" as text and it must be parsed
     * before summing or ranking.
     */
    private String score;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

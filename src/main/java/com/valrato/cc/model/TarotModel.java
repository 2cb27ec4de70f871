/*
 * Serializable card bean with a plain getter and setter for each of its ten fields and no logic of
 * its own. The fixed card texts and the per-draw rotate share one object, so setting rotate on an
 * instance changes it for every holder of that same reference.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A tarot card: names, keywords, stars, element, description, the readings upright (front) and
 * reversed (back), and rotate (0 upright) for a drawn card.
 */
public class TarotModel implements Serializable {

    /**
     * Pinned at 1 so serialized cards stay readable after compatible field changes; raise it when
     * a change breaks old streams.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String shortName;
    private String keywords;
    private String stars;
    private String element;
    private String description;
    private String front;
    private String back;
    /**
     * An int, not a boolean; nothing here limits its value, and it is 0 until set.
     */
    private int rotate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFront() {
        return front;
    }

    public void setFront(String front) {
        this.front = front;
    }

    public String getBack() {
        return back;
    }

    public void setBack(String back) {
        this.back = back;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }
}

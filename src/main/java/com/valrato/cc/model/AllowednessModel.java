package com.valrato.cc.model;

/** One row of the orb settings: a body ("start") or an aspect ("phase") with its orb offset and whether it is on ("true"/"false"); stored in the "astro" database. */
public class AllowednessModel {

    private int id;
    private String name;
    /**
     * offset stays text as stored; parse it before using it as an orb.
     */
    private String offset;
    /**
     * state is the text "true" or "false", not a boolean, so compare it as text.
     */
    private String state;
    private int position;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

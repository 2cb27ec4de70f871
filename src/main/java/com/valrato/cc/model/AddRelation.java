package com.valrato.cc.model;

/** One choice of the relation grid: the name shown, the relation code and whether it is picked. */
public class AddRelation {

    private String name;
    private String relation;
    /**
     * false until set.
     */
    private boolean click;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}

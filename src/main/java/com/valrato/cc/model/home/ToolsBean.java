package com.valrato.cc.model.home;

/**
 * A tool shortcut of the home page; type tells which tool (1 constellation, 3 chart, 4 synastry,
 * 6 more).
 */
public class ToolsBean {

    /**
     * 0 by default, a value the class doc gives to no tool.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

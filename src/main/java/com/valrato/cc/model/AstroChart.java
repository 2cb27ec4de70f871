/*
 * Plain serializable holder with getters and setters and no logic of its own. Being Serializable
 * lets an instance travel in an Intent extra or a Bundle, as long as its fields are serializable,
 * which holds for these String, int and boolean fields. type and running start at 0 and false
 * until they are set.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * One line of the chart chat: a chart (its data url) or a text, from the user or the reply.
 */
public class AstroChart implements Serializable {

    private String id;
    private int type;
    private String text;
    private String askText;
    private String dataUrl;
    private boolean running;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAskText() {
        return askText;
    }

    public void setAskText(String askText) {
        this.askText = askText;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}

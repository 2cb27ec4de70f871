/*
 * A record of one throw with four fields and plain accessors. Nothing here parses, splits or
 * checks any field, so every value comes back exactly as it was set.
 */
package com.valrato.cc.model;

/** One astro-dice throw: the question, the result text ("dice:planet|sign|house") and when it was thrown. */
public class DiceModle {

    private String id;
    private String diceQuestion;
    private String dataUrl;
    /**
     * time is kept as a long and set as given, with no unit conversion; it reads 0 until set.
     */
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDiceQuestion() {
        return diceQuestion;
    }

    public void setDiceQuestion(String diceQuestion) {
        this.diceQuestion = diceQuestion;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

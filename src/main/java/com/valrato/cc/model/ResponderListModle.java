/*
 * Holds one question row for a list. Most values are strings, even counts such as readCount and
 * flags such as closed, while serverTime, score and maxScore are numbers. Nothing is parsed or
 * validated, so a screen that compares or adds counts must parse the text and guard against null.
 * Being Serializable, a row can be passed to another screen whole.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A question of the question list (by time): chart, text, score and counts.
 */
public class ResponderListModle implements Serializable {

    private String id;
    private String gid;
    private String authorId;
    private String text;
    private String dataUrl;
    private String askType;
    /**
     * closed and deleted are flag-like strings, so test them by value with equals and treat null
     * as unset.
     */
    private String closed;
    private String deleted;
    /**
     * personNum, readCount and replyCount are counts kept as text; Integer.parseInt throws on null
     * or non-digit text, so parse them with a fallback.
     */
    private String personNum;
    private String readCount;
    private String replyCount;
    /**
     * seq is a string separate from time and serverTime, so ordering by it compares text: "10"
     * sorts before "9".
     */
    private String seq;
    private String time;
    /**
     * A numeric value kept apart from the time text, so it can order rows numerically; for
     * example, 200 sorts after 150.
     */
    private long serverTime;
    /**
     * score is read against maxScore. When maxScore is 0, integer division throws
     * ArithmeticException, so guard it. With 3 of 5, a percent needs 3 * 100 / 5 = 60, while 3 / 5
     * gives 0.
     */
    private int score;
    private int maxScore;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getAskType() {
        return askType;
    }

    public void setAskType(String askType) {
        this.askType = askType;
    }

    public String getClosed() {
        return closed;
    }

    public void setClosed(String closed) {
        this.closed = closed;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getPersonNum() {
        return personNum;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }
}

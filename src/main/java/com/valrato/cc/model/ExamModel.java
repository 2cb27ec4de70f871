/*
 * A Serializable holder for one test question. Its nine private fields each have a getter and
 * setter that only assign, so the question can be passed whole as one object. No serialVersionUID
 * is declared, so Java computes one from the class shape, and adding or removing a field changes
 * it.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A test question for answerers (user tests): the chart, the question text, the recorded answer and its state.
 */
public class ExamModel implements Serializable {

    private String eid;
    private String gid;
    private String text;
    private String dataUrl;
    private String audio;
    /**
     * audioTime, isPost and isRead are ints, so these states are kept as numbers rather than
     * booleans; all three read 0 until set.
     */
    private int audioTime;
    private int isPost;
    private int isRead;
    private String tips;

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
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

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }

    public int getIsPost() {
        return isPost;
    }

    public void setIsPost(int isPost) {
        this.isPost = isPost;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}

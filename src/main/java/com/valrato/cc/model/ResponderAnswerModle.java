/*
 * Represents one answer row for a list adapter. As a MultiItemEntity, its getItemType picks a view
 * type from post_type; as a Parcelable, it can be passed between components. writeToParcel and
 * CREATOR move 22 fields in one fixed order, beginning with gid, post_text and post_type. The
 * playback and UI fields (isPlay, isLoding, playUrl, stopUrl, type, userTime, animationDrawable)
 * are not written, so a copy rebuilt from a parcel has them at their defaults.
 */
package com.valrato.cc.model;

import android.graphics.drawable.AnimationDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ResponderAnswerModle implements Parcelable, MultiItemEntity {
    private String id;  //回复的id

    private String gid;

    private String tid;

    /**
     * The only long in the parcel layout, written with writeLong and read with readLong.
     */
    private long serverTime;

    private String userId;  //回复者id

    private String seq;

    private String deleted;

    private String audioUrl;

    private int audioTime;

    private int evaluate;

    private int money;

    private String summary;

    private String lable;   //标签

    private String userIcon;

    private String userName;

    private String threadText;

    private String title;

    private String evaluation;      //评价

    private int userMoney;  //用户花费

    /**
     * Kept as an int rather than a boolean and parcelled with writeInt.
     */
    private int isAuthor;   //是否是作者

    /**
     * Not parcelled, so a rebuilt copy always starts with false.
     */
    private boolean isPlay;  //是否正在播放

    private String stopUrl;

    private String playUrl;

    /**
     * Not parcelled, so a copy made from a parcel always starts not loading.
     */
    private boolean isLoding;   //是否在接口请求中

    /**
     * Set through setType but not read by getItemType, which decides from post_type alone; it is
     * also not parcelled.
     */
    private int type;   //界面类型

    private String post_text;

    private String post_type;

    private String userTime;

    /**
     * Kept only in memory and never written to the parcel, so a copy built by CREATOR has null
     * here and needs a new drawable before playback.
     */
    private AnimationDrawable animationDrawable;    //播放用

    public String getPost_type() {
        return post_type;
    }

    public ResponderAnswerModle() {
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public String getPost_text() {
        return post_text;
    }

    public void setPost_text(String post_text) {
        this.post_text = post_text;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getStopUrl() {
        return stopUrl;
    }

    public void setStopUrl(String stopUrl) {
        this.stopUrl = stopUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public boolean isLoding() {
        return isLoding;
    }

    public void setLoding(boolean loding) {
        isLoding = loding;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThreadText() {
        return threadText;
    }

    public void setThreadText(String threadText) {
        this.threadText = threadText;
    }

    public int getIsAuthor() {
        return isAuthor;
    }

    public void setIsAuthor(int isAuthor) {
        this.isAuthor = isAuthor;
    }

    public AnimationDrawable getAnimationDrawable() {
        return animationDrawable;
    }

    public void setAnimationDrawable(AnimationDrawable animationDrawable) {
        this.animationDrawable = animationDrawable;
    }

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

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audio) {
        this.audioUrl = audio;
    }

    public int getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(int second) {
        this.audioTime = second;
    }

    public int getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(int evaluate) {
        this.evaluate = evaluate;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String icon) {
        this.userIcon = icon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String name) {
        this.userName = name;
    }

    public int getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(int userMoney) {
        this.userMoney = userMoney;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    /**
     * Rebuilds an instance through the setters, reading values in exactly the order writeToParcel
     * writes them. readLong is used for serverTime and readInt for the five int fields (audioTime,
     * evaluate, money, userMoney, isAuthor). Swapping one read or changing its type shifts every
     * later value.
     */
    public static final Creator<ResponderAnswerModle> CREATOR = new Creator<ResponderAnswerModle>() {
        @Override
        public ResponderAnswerModle createFromParcel(Parcel source) {
            ResponderAnswerModle answerModle = new ResponderAnswerModle();
            answerModle.setGid(source.readString());
            answerModle.setPost_text(source.readString());
            answerModle.setPost_type(source.readString());
            answerModle.setTid(source.readString());
            answerModle.setServerTime(source.readLong());
            answerModle.setUserId(source.readString());
            answerModle.setSeq(source.readString());
            answerModle.setDeleted(source.readString());
            answerModle.setAudioUrl(source.readString());
            answerModle.setAudioTime(source.readInt());
            answerModle.setEvaluate(source.readInt());
            answerModle.setMoney(source.readInt());
            answerModle.setSummary(source.readString());
            answerModle.setLable(source.readString());
            answerModle.setUserIcon(source.readString());
            answerModle.setUserName(source.readString());
            answerModle.setId(source.readString());
            answerModle.setThreadText(source.readString());
            answerModle.setTitle(source.readString());
            answerModle.setEvaluation(source.readString());
            answerModle.setUserMoney(source.readInt());
            answerModle.setIsAuthor(source.readInt());
            return answerModle;
        }

        @Override
        public ResponderAnswerModle[] newArray(int size) {
            return new ResponderAnswerModle[size];
        }
    };


    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // same order as CREATOR reads
        parcel.writeString(gid);
        parcel.writeString(post_text);
        parcel.writeString(post_type);
        parcel.writeString(tid);
        // Writing serverTime with writeInt instead would misalign every read after it in CREATOR.
        parcel.writeLong(serverTime);
        parcel.writeString(userId);
        parcel.writeString(seq);
        parcel.writeString(deleted);
        parcel.writeString(audioUrl);
        parcel.writeInt(audioTime);
        parcel.writeInt(evaluate);
        parcel.writeInt(money);
        parcel.writeString(summary);
        parcel.writeString(lable);
        parcel.writeString(userIcon);
        parcel.writeString(userName);
        parcel.writeString(id);
        parcel.writeString(threadText);
        parcel.writeString(title);
        parcel.writeString(evaluation);
        parcel.writeInt(userMoney);
        // isAuthor is the last value; adding a field means appending a write here and a read at
        // the same position in CREATOR.
        parcel.writeInt(isAuthor);
    }

    @Override
    public int getItemType() {
        // Only "txt" maps to view type 1. "audio", null and any other value fall to 0; for
        // example, post_type "video" gives 0. Calling equals on the literal keeps a null post_type
        // from throwing.
        if ("txt".equals(getPost_type())) {
            return 1;
        } else if ("audio".equals(getPost_type())) {
            return 0;
        } else {
            return 0;
        }
    }
}

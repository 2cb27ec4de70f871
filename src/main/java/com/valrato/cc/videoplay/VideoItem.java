package com.valrato.cc.videoplay;

/**
 * One video of the home video card; persent is the share of it (in %) that counts as watched.
 */
public class VideoItem {
    private String id;
    private String title;
    private String videoUrl;
    private String thumbUrl;
    private String likeNum;
    private String hasZan;
    private int persent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getHasZan() {
        return hasZan;
    }

    public void setHasZan(String hasZan) {
        this.hasZan = hasZan;
    }

    public int getPersent() {
        return persent;
    }

    public void setPersent(int persent) {
        this.persent = persent;
    }
}

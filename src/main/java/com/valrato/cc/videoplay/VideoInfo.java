package com.valrato.cc.videoplay;

import java.util.List;

/**
 * The home video card's list: a line about the update, the watched share (ok_percent) and the videos.
 */
public class VideoInfo {
    private String update_info;
    private String ok_percent;
    private List<VideoItem> list;

    public String getUpdate_info() {
        return update_info;
    }

    public void setUpdate_info(String update_info) {
        this.update_info = update_info;
    }

    public String getOk_percent() {
        return ok_percent;
    }

    public void setOk_percent(String ok_percent) {
        this.ok_percent = ok_percent;
    }

    public List<VideoItem> getList() {
        return list;
    }

    public void setList(List<VideoItem> list) {
        this.list = list;
    }
}

package com.valrato.cc.entity;

import java.util.List;
import java.util.Map;

/**
 * The follow tab's reply: the first group holds the rooms of followed hosts, the others are
 * recommended groups; has_follow is 0 when the user follows nobody; selected_tags are the
 * interest tags the user saved.
 */
public class FollowLiveEntity {

    /**
     * Field names are kept in the reply's spelling.
     */
    private int has_follow;
    private List<String> selected_tags;
    private List<ListBean> list;

    public int getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(int has_follow) {
        this.has_follow = has_follow;
    }

    public List<String> getSelected_tags() {
        return selected_tags;
    }

    public void setSelected_tags(List<String> selected_tags) {
        this.selected_tags = selected_tags;
    }

    /**
     * Getters hand out the stored lists themselves, so changes to them show in the entity.
     */
    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /** One group of rooms under a title; each room is kept as the server sent it. */
    public static class ListBean {
        private String title;
        /**
         * Rooms stay as maps: a reader has to look up and cast each key itself, and a key may be
         * absent.
         */
        private List<Map<String, Object>> data;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Map<String, Object>> getData() {
            return data;
        }

        public void setData(List<Map<String, Object>> data) {
            this.data = data;
        }
    }
}

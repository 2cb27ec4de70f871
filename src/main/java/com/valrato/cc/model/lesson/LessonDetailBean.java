/*
 * Holds one course reply: top-level counts and price, a RecordBean for the lesson to open with,
 * and a list of ListBean lessons. Most fields are private with only a getter, so in the code here
 * they are only read. The two setters, for com_buy_status and for a lesson's buy_status, let
 * purchase state be changed in place. Prices and durations are Strings, while counts and statuses
 * are ints that read 0 when never filled. Getters return the stored objects themselves, so lists
 * handed out are shared with the bean.
 */
package com.valrato.cc.model.lesson;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of getLessonDetail: a course's lessons (list), the lesson to start with (record), the
 * number of lessons and the course price. com_buy_status is 1 when the whole course is bought.
 */
public class LessonDetailBean {

    private int error;
    private int total_num;
    /**
     * A String, shown as given; nothing here derives it from the lessons' prices or checks it
     * against total_num.
     */
    private String total_price;
    private int com_buy_status;
    /**
     * record is null until filled, just like list.
     */
    private RecordBean record;
    /**
     * Null until filled, so callers must check before iterating; getList returns this same
     * ArrayList, so changes made through it change the bean.
     */
    private ArrayList<ListBean> list;

    public int getError() {
        return error;
    }

    public int getTotal_num() {
        return total_num;
    }

    public String getTotal_price() {
        return total_price;
    }

    public int getCom_buy_status() {
        return com_buy_status;
    }

    /**
     * Changes only this field and leaves the lessons' buy_status values untouched, so marking the
     * course bought does not mark each ListBean bought.
     */
    public void setCom_buy_status(int com_buy_status) {
        this.com_buy_status = com_buy_status;
    }

    public RecordBean getRecord() {
        return record;
    }

    public ArrayList<ListBean> getList() {
        return list;
    }

    /** The lesson the classroom opens with (id), and the course it belongs to. */
    public static class RecordBean {
        private String id;
        private String course_id;
        private String title;
        private String username;
        private String price;

        public String getId() {
            return id;
        }

        public String getCourse_id() {
            return course_id;
        }

        public String getTitle() {
            return title;
        }

        public String getUsername() {
            return username;
        }

        public String getPrice() {
            return price;
        }
    }

    /**
     * One lesson. audio_url is the lesson's public address; apikey is the playable address
     * encrypted for this user (see CipherUtil). max_free_time is the trial in minutes;
     * buy_status / share_status are 1 when bought / shared.
     */
    public static class ListBean {
        private String id;
        private String course_id;
        private String asccId;
        private String category;
        private String title;
        private String username;
        private String price;
        private String duration;
        private String audio_url;
        private String apikey;
        private int max_free_time;
        private int buy_status;
        private int share_status;
        private String show_text;
        /**
         * May be null as well as empty; the getter hands out the stored list itself.
         */
        private List<String> imgs_file;
        private String share_url;
        private String share_img;
        private String share_title;
        private String share_content;

        public String getId() {
            return id;
        }

        public String getCourse_id() {
            return course_id;
        }

        public String getAsccId() {
            return asccId;
        }

        public String getCategory() {
            return category;
        }

        public String getTitle() {
            return title;
        }

        public String getUsername() {
            return username;
        }

        public String getPrice() {
            return price;
        }

        public String getDuration() {
            return duration;
        }

        public String getAudio_url() {
            return audio_url;
        }

        public String getApikey() {
            return apikey;
        }

        public int getMax_free_time() {
            return max_free_time;
        }

        public int getBuy_status() {
            return buy_status;
        }

        /**
         * Changes only this lesson's flag, not the course's com_buy_status, so a single bought
         * lesson leaves the course state as it was.
         */
        public void setBuy_status(int buy_status) {
            this.buy_status = buy_status;
        }

        public int getShare_status() {
            return share_status;
        }

        public String getShow_text() {
            return show_text;
        }

        public List<String> getImgs_file() {
            return imgs_file;
        }

        public String getShare_url() {
            return share_url;
        }

        public String getShare_img() {
            return share_img;
        }

        public String getShare_title() {
            return share_title;
        }

        public String getShare_content() {
            return share_content;
        }
    }
}

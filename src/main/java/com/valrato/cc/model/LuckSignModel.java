package com.valrato.cc.model;

/**
 * Reply of the home card's sign-in (read by Gson). state -1: signed in too recently, wait
 * data.nextSign seconds; -2: refused with msg; otherwise signed in, the signnum-th time today,
 * with second seconds to the next one and the prize in data.
 */
public class LuckSignModel {

    /**
     * An absent state reads as 0. That matches neither -1 nor -2, so such a reply counts as signed
     * in.
     */
    private int state;
    private String msg;
    private int signnum;
    /**
     * second is in seconds, so 3600 is one hour until the next sign-in.
     */
    private int second;
    private String signTxt;
    /**
     * data is null when the reply has no data object, so reading nextSign or the prize needs a
     * null check.
     */
    private DataBean data;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSignnum() {
        return signnum;
    }

    public void setSignnum(int signnum) {
        this.signnum = signnum;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getSignTxt() {
        return signTxt;
    }

    public void setSignTxt(String signTxt) {
        this.signTxt = signTxt;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** The prize: type 0 no prize, 10 a prize without the hour picture, others with it. */
    public static class DataBean {
        /**
         * nextSign is in seconds, so 90 is a wait of 1 min 30 s; it is the wait used for state -1.
         */
        private int nextSign;
        private int type;
        private String img;
        private String text;
        /**
         * ban_img and hour_img keep their underscores because Gson fills fields by name from the
         * reply's keys.
         */
        private String ban_img;
        private String url;
        private String hour_img;

        public int getNextSign() {
            return nextSign;
        }

        public void setNextSign(int nextSign) {
            this.nextSign = nextSign;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getBan_img() {
            return ban_img;
        }

        public void setBan_img(String ban_img) {
            this.ban_img = ban_img;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getHour_img() {
            return hour_img;
        }

        public void setHour_img(String hour_img) {
            this.hour_img = hour_img;
        }
    }
}

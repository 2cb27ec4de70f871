/*
 * Holds one reply as a flat set of public fields, filled from a JSON string by the static
 * parseJson and readable through getters and setters that mirror those fields. It is Serializable,
 * with serialVersionUID fixed at 1, so instances can travel in a Java serialization stream.
 * parseJson is the only place where JSON keys are mapped to fields. Most keys match the field
 * names, but imageUrl, rImageUrl and showEval come from the snake_case keys img_url, rimg_url and
 * show_the_eval.
 */
package com.valrato.cc.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyInfo implements Serializable {
    /**
     * Java serialization compares this value when reading a stream; a stream written with a
     * different value fails to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The fields are public as well as having accessors, so code can bypass the setters; both
     * paths write the same storage.
     */
    public boolean loveIt;
    public String raid;
    public String text;
    public String authorIconUrl;
    public String rpid;
    public String authorId;
    public String id;
    public int rseq;
    public int loveCount;
    public String rtext;
    /**
     * rtime and serverTime are longs read with optLong, so large numeric values are not cut to int
     * range.
     */
    public long rtime;
    public String authorName;
    public long serverTime;
    public int seq;
    public String gid;
    public String tid;
    public String rname;
    public int reward;
    public String cert;
    public int best;
    public String sex;
    public String sun;
    public String lv;
    public String c_cert;
    public int vip_limited;
    public int excellent;
    public String place;
    public String imageUrl ;
    public String rImageUrl ;
    public int showEval;

    /**
     * Always returns an instance. For null or empty content the check skips parsing and every
     * field keeps its Java default (null, 0 or false); malformed JSON is printed and yields the
     * same empty object.
     */
    public static ReplyInfo parseJson(String content) {
        ReplyInfo rp = new ReplyInfo();
        try {
            // TextUtils.isEmpty is true for both null and "", so neither reaches the JSONObject
            // constructor.
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject(content);
                // The opt calls do not throw for a missing key; they return a fallback instead: an
                // empty string for strings, 0 for numbers and false for booleans. Only the
                // constructor above can raise JSONException in this block.
                rp.setLoveIt(json.optBoolean("loveIt"));
                rp.setRaid(json.optString("raid"));
                rp.setText(json.optString("text"));
                rp.setAuthorIconUrl(json.optString("authorIconUrl"));
                rp.setRpid(json.optString("rpid"));
                rp.setAuthorId(json.optString("authorId"));
                rp.setId(json.optString("id"));
                rp.setRseq(json.optInt("rseq"));
                rp.setLoveCount(json.optInt("loveCount"));
                rp.setRtext(json.optString("rtext"));
                rp.setRtime(json.optLong("rtime"));
                rp.setAuthorName(json.optString("authorName"));
                rp.setServerTime(json.optLong("serverTime"));
                rp.setSeq(json.optInt("seq"));
                rp.setGid(json.optString("gid"));
                rp.setTid(json.optString("tid"));
                rp.setRname(json.optString("rname"));
                rp.setReward(json.optInt("reward"));
                rp.setCert(json.optString("cert"));
                rp.setBest(json.optInt("best"));
                rp.setSex(json.optString("sex"));
                rp.setSun(json.optString("sun"));
                rp.setLv(json.optString("lv"));
                rp.setC_cert(json.optString("c_cert"));
                rp.setVip_limited(json.optInt("vip_limited"));
                rp.setExcellent(json.optInt("excellent"));
                rp.setPlace(json.optString("place"));
                // The JSON key img_url feeds the field imageUrl, and rimg_url on the next line
                // feeds rImageUrl; renaming a key on either side breaks this mapping.
                rp.setImageUrl(json.optString("img_url"));
                rp.setrImageUrl(json.optString("rimg_url"));
                // The key show_the_eval is stored as an int, so an absent key gives 0.
                rp.setShowEval(json.optInt("show_the_eval"));
            }

        } catch (JSONException e) {
            // Reached only when the content is not parseable as a JSON object; by then no setter
            // has run, so rp is returned with all fields at their defaults.
            e.printStackTrace();
        }
        return rp;
    }

    /**
     * Holds the value of show_the_eval from parseJson, 0 when the key was absent.
     */
    public int getShowEval() {
        return showEval;
    }

    public void setShowEval(int showEval) {
        this.showEval = showEval;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The accessor names keep the lowercase r of the field rImageUrl, which holds the rimg_url
     * key.
     */
    public String getrImageUrl() {
        return rImageUrl;
    }

    public void setrImageUrl(String rImageUrl) {
        this.rImageUrl = rImageUrl;
    }

    public int getExcellent() {
        return excellent;
    }

    public void setExcellent(int excellent) {
        this.excellent = excellent;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSun() {
        return sun;
    }

    public void setSun(String sun) {
        this.sun = sun;
    }

    /**
     * Filled from the vip_limited key as an int; an absent key gives 0.
     */
    public int getVip_limited() {
        return vip_limited;
    }

    public void setVip_limited(int vip_limited) {
        this.vip_limited = vip_limited;
    }

    public int getBest() {
        return best;
    }

    public void setBest(int best) {
        this.best = best;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    /**
     * Filled by optBoolean("loveIt"), so it is false unless the JSON holds true.
     */
    public boolean isLoveIt() {
        return loveIt;
    }

    public void setLoveIt(boolean loveIt) {
        this.loveIt = loveIt;
    }

    public String getRaid() {
        return raid;
    }

    public void setRaid(String raid) {
        this.raid = raid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthorIconUrl() {
        return authorIconUrl;
    }

    public void setAuthorIconUrl(String authorIconUrl) {
        this.authorIconUrl = authorIconUrl;
    }

    public String getRpid() {
        return rpid;
    }

    public void setRpid(String rpid) {
        this.rpid = rpid;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRseq() {
        return rseq;
    }

    public void setRseq(int rseq) {
        this.rseq = rseq;
    }

    public int getLoveCount() {
        return loveCount;
    }

    public void setLoveCount(int loveCount) {
        this.loveCount = loveCount;
    }

    public String getRtext() {
        return rtext;
    }

    public void setRtext(String rtext) {
        this.rtext = rtext;
    }

    public long getRtime() {
        return rtime;
    }

    public void setRtime(long rtime) {
        this.rtime = rtime;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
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

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getC_cert() {
        return c_cert;
    }

    public void setC_cert(String c_cert) {
        this.c_cert = c_cert;
    }

    @Override
    public String toString() {
        // Starts with the label ReplyInfo6 and then lists every field in declaration order, so a
        // new field needs a matching entry here to appear in logs.
        return "ReplyInfo6{" +
                "loveIt=" + loveIt +
                ", raid='" + raid + '\'' +
                ", text='" + text + '\'' +
                ", authorIconUrl='" + authorIconUrl + '\'' +
                ", rpid='" + rpid + '\'' +
                ", authorId='" + authorId + '\'' +
                ", id='" + id + '\'' +
                ", rseq=" + rseq +
                ", loveCount=" + loveCount +
                ", rtext='" + rtext + '\'' +
                ", rtime=" + rtime +
                ", authorName='" + authorName + '\'' +
                ", serverTime=" + serverTime +
                ", seq=" + seq +
                ", gid='" + gid + '\'' +
                ", tid='" + tid + '\'' +
                ", rname='" + rname + '\'' +
                ", reward=" + reward +
                ", cert='" + cert + '\'' +
                ", best=" + best +
                ", sex='" + sex + '\'' +
                ", sun='" + sun + '\'' +
                ", lv='" + lv + '\'' +
                ", c_cert='" + c_cert + '\'' +
                ", vip_limited=" + vip_limited +
                ", excellent=" + excellent +
                ", place='" + place + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", rImageUrl='" + rImageUrl + '\'' +
                ", showEval=" + showEval +
                '}';
    }
}

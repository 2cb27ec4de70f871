/*
 * Holds one user's room profile data and builds it from a JSON object. setUserInfoData is the only
 * factory here: it creates a fresh instance and copies fourteen keys into the matching fields
 * through the public setters, and callers then read the values through the getters. Each instance
 * is independent, and the setters can still overwrite any value afterward.
 */
package com.valrato.cc.model;

import org.json.JSONObject;

public class RoomUserInfo {

    private int like;//喜欢数量
    private int unlike;//不喜欢数量
    /**
     * setUserInfoData never reads userId, so an instance built from JSON keeps it null until
     * setUserId is called.
     */
    private String userId;//用户id
    private String userName;//昵称
    private String userIcon;//小头像
    /**
     * fromId and toId are ints read with optInt, so an absent or non-numeric value in the JSON
     * becomes 0 rather than an error.
     */
    private int fromId;//点击用户id
    /**
     * No JSON key of this name is read: setUserInfoData fills ticket from score_u2 and keeps it as
     * a String.
     */
    private String ticket;
    private String sex;//性别
    private String vipLimited;//是否vip
    private int toId;//对方id
    private String cert; //是否认证
    private String lv;//音符等级
    private String influence;//影响力
    private String followed; // 标识是否是偶像字段
    private String sun;

    /**
     * 从JSON对象解析用户信息
     */
    public static RoomUserInfo setUserInfoData(JSONObject object) {
        // optInt and optString do not throw for an absent key. A missing numeric key gives 0 and a
        // missing string key gives an empty String, so a partial object still yields a full
        // instance. A null argument fails with a NullPointerException at the first optInt call.
        RoomUserInfo roomUserInfo = new RoomUserInfo();
        roomUserInfo.setFromId(object.optInt("fromId"));
        // Several JSON keys differ from the field names: score_u2 goes to ticket, c_cert to cert,
        // iconUrl to userIcon, vip_limited to vipLimited and username to userName. If a key is
        // renamed on either side, the field is silently left empty.
        roomUserInfo.setTicket(object.optString("score_u2"));
        roomUserInfo.setSex(object.optString("sex"));
        roomUserInfo.setVipLimited(object.optString("vip_limited"));
        roomUserInfo.setToId(object.optInt("toId"));
        roomUserInfo.setCert(object.optString("c_cert"));
        roomUserInfo.setUserIcon(object.optString("iconUrl"));
        roomUserInfo.setLv(object.optString("lv"));
        roomUserInfo.setInfluence(object.optString("influence"));
        roomUserInfo.setFollowed(object.optString("followed"));
        roomUserInfo.setSun(object.optString("sun"));
        roomUserInfo.setUserName(object.optString("username"));
        roomUserInfo.setLike(object.optInt("like"));
        roomUserInfo.setUnlike(object.optInt("unlike"));
        return roomUserInfo;
    }


    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getUnlike() {
        return unlike;
    }

    public void setUnlike(int unlike) {
        this.unlike = unlike;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getVipLimited() {
        return vipLimited;
    }

    public void setVipLimited(String vipLimited) {
        this.vipLimited = vipLimited;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public String getInfluence() {
        return influence;
    }

    public void setInfluence(String influence) {
        this.influence = influence;
    }

    public String getFollowed() {
        return followed;
    }

    public void setFollowed(String followed) {
        this.followed = followed;
    }

    public String getSun() {
        return sun;
    }

    public void setSun(String sun) {
        this.sun = sun;
    }

    @Override
    public String toString() {
        // Prints every field, including userId, which setUserInfoData leaves null.
        return "RoomUserInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userIcon='" + userIcon + '\'' +
                ", fromId=" + fromId +
                ", ticket='" + ticket + '\'' +
                ", sex='" + sex + '\'' +
                ", vipLimited='" + vipLimited + '\'' +
                ", toId=" + toId +
                ", cert='" + cert + '\'' +
                ", lv='" + lv + '\'' +
                ", influence='" + influence + '\'' +
                ", followed='" + followed + '\'' +
                ", sun='" + sun + '\'' +
                ", like=" + like +
                ", unlike=" + unlike +
                '}';
    }
}

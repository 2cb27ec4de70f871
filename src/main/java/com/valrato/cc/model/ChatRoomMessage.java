/*
 * Serializable bean for one chat room message: sender and recipient ids, user name, body, an int
 * type, and optional payload fields for charts, images, dice, gifts, system notices, likes, fan
 * badges and level. All fields except webDate are stored and returned exactly as set. webDate is
 * stored in encoded form and decoded through Base64Utils each time getWebDate is read. The nested
 * ChatRoomType enum names the kinds of room messages: text, chart, image, dice, gift, notice,
 * share, tarot and others.
 */
package com.valrato.cc.model;

import com.valrato.cc.util.Base64Utils;

import java.io.Serializable;

/**
 * Every field is a String, int, long or boolean, so default Java serialization covers the whole
 * object. No serialVersionUID is declared, so the JVM derives one from the class shape, and adding
 * or removing a field changes it.
 */
public class ChatRoomMessage implements Serializable{
    private String fromId;
    private String userName;
    private String toId;
    private String body ;
    private String icon;
    /**
     * A plain int with no range check. The setter accepts any value.
     */
    private int type;
    /**
     * Because of the "is" prefix, the accessors are isOwnerClick() and setOwnerClick(), so
     * bean-style tools see this as the property "ownerClick".
     */
    private boolean isOwnerClick;

    private String sendUserId;
    private String chartId;
    private String chartCmdData;
    private String chartDescription;
    private String imageUrl;
    private String imageDescription;
    private String dice;
    private String diceDescription;

    /**
     * 打赏星值
     */
    private int giftStar;
    /**
     * 打赏时间
     */
    private long giftTime;
    private String giftName;
    private int giftCount;
    private String giftIcon;
    private String userIcon;
    private String systemNotice;

    /**
     * loveNum and isFirst are kept as Strings. Nothing in this class parses them into a number or
     * a boolean.
     */
    private String loveNum;
    private String isFirst;
    /**
     * Base64 编码，读取时解码
     */
    private String webDate;
    /**
     * Together with fansColorBg, fansColorText, fansText and fansLv, these fields hold the
     * sender's fan badge. Colours are Strings and are passed through without checking their
     * format.
     */
    private int fansType;
    private String fansColorBg;
    private String fansColorText;
    /**
     * 粉丝铭文
     */
    private String fansText;
    /**
     * 粉丝光环等级
     */
    private int fansLv;
    /**
     * point and lvUrl are plain values. toString prints them, but nothing else in the class reads
     * them.
     */
    private int point;
    private String lvUrl;

    /**
     * The accessors come before the giftId and giftKey fields declared further down. Java does not
     * care where fields are declared.
     */
    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftKey() {
        return giftKey;
    }

    public void setGiftKey(String giftKey) {
        this.giftKey = giftKey;
    }

    /**
     * giftId, giftKey and the gifUrl field below are absent from toString, so log output does not
     * show them.
     */
    private String giftId ;
    private String giftKey;

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    private String gifUrl;

    public String getLvUrl() {
        return lvUrl;
    }

    public void setLvUrl(String lvUrl) {
        this.lvUrl = lvUrl;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getFansLv() {
        return fansLv;
    }

    public void setFansLv(int fansLv) {
        this.fansLv = fansLv;
    }

    public String getFansColorBg() {
        return fansColorBg;
    }

    public void setFansColorBg(String fansColorBg) {
        this.fansColorBg = fansColorBg;
    }

    public String getFansColorText() {
        return fansColorText;
    }

    public void setFansColorText(String fansColorText) {
        this.fansColorText = fansColorText;
    }

    public String getFansText() {
        return fansText;
    }

    public void setFansText(String fansText) {
        this.fansText = fansText;
    }

    public int getFansType() {
        return fansType;
    }

    public void setFansType(int fansType) {
        this.fansType = fansType;
    }

    /**
     * Returns the flag set by setOwnerClick. It defaults to false until set.
     */
    public boolean isOwnerClick() {
        return isOwnerClick;
    }

    public void setOwnerClick(boolean ownerClick) {
        isOwnerClick = ownerClick;
    }

    /**
     * The value is decoded from Base64 on every call. The stored field should therefore hold
     * Base64 text, and the getter never returns what was passed to setWebDate. For example, after
     * setWebDate("YWJj") the getter returns "abc".
     */
    public String getWebDate() {
        return Base64Utils.base64Decode(webDate);
    }

    /**
     * Stores the text as given, without encoding, so callers must pass text that is already
     * Base64-encoded.
     */
    public void setWebDate(String webDate) {
        this.webDate = webDate;
    }

    public String getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(String isFirst) {
        this.isFirst = isFirst;
    }

    public String getLoveNum() {
        return loveNum;
    }

    public void setLoveNum(String loveNum) {
        this.loveNum = loveNum;
    }

    public String getSystemNotice() {
        return systemNotice;
    }

    public void setSystemNotice(String systemNotice) {
        this.systemNotice = systemNotice;
    }

    public String getGiftIcon() {
        return giftIcon;
    }

    public void setGiftIcon(String giftIcon) {
        this.giftIcon = giftIcon;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getGiftStar() {
        return giftStar;
    }

    public void setGiftStar(int giftStar) {
        this.giftStar = giftStar;
    }

    public long getGiftTime() {
        return giftTime;
    }

    public void setGiftTime(long giftTime) {
        this.giftTime = giftTime;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getChartDescription() {
        return chartDescription;
    }

    public void setChartDescription(String chartDescription) {
        this.chartDescription = chartDescription;
    }

    public String getDiceDescription() {
        return diceDescription;
    }

    public void setDiceDescription(String diceDescription) {
        this.diceDescription = diceDescription;
    }

    public String getImageDescription() {
        return imageDescription;
    }

    public void setImageDescription(String imageDescription) {
        this.imageDescription = imageDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDice() {
        return dice;
    }

    public void setDice(String dice) {
        this.dice = dice;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getChartCmdData() {
        return chartCmdData;
    }

    public void setChartCmdData(String chartCmdData) {
        this.chartCmdData = chartCmdData;
    }

    public String getChartId() {
        return chartId;
    }

    public void setChartId(String chartId) {
        this.chartId = chartId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Reads the webDate field directly, so it prints the encoded text rather than the decoded
        // value that getWebDate returns.
        return "ChatRoomMessage{" +
                "isOwnerClick=" + isOwnerClick +
                ", fromId='" + fromId + '\'' +
                ", userName='" + userName + '\'' +
                ", toId='" + toId + '\'' +
                ", body='" + body + '\'' +
                ", icon='" + icon + '\'' +
                ", type=" + type +

                ", sendUserId='" + sendUserId + '\'' +
                ", chartId='" + chartId + '\'' +
                ", chartCmdData='" + chartCmdData + '\'' +
                ", chartDescription='" + chartDescription + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageDescription='" + imageDescription + '\'' +
                ", dice='" + dice + '\'' +
                ", diceDescription='" + diceDescription + '\'' +
                ", giftStar=" + giftStar +
                ", giftTime=" + giftTime +
                ", giftName='" + giftName + '\'' +
                ", giftCount=" + giftCount +
                ", giftIcon='" + giftIcon + '\'' +
                ", userIcon='" + userIcon + '\'' +
                ", systemNotice='" + systemNotice + '\'' +
                ", loveNum='" + loveNum + '\'' +

                ", isFirst='" + isFirst + '\'' +
                ", webDate='" + webDate + '\'' +
                ", fansType=" + fansType +
                ", fansColorBg='" + fansColorBg + '\'' +
                ", fansColorText='" + fansColorText + '\'' +
                ", fansText='" + fansText + '\'' +
                ", fansLv=" + fansLv +
                ", point=" + point +
                ", lvUrl='" + lvUrl + '\'' +
                '}';
    }

    /**
     * Nested enums are implicitly static. Each constant's ordinal() follows declaration order, so
     * inserting or reordering constants changes those ordinals.
     */
    public static enum ChatRoomType {
        /**
         * 接收的文本消息类型
         */
        ROOM_RECEIVED_TXT,
        /**
         * 发送的文本消息类型
         */
        ROOM_SEND_TXT,
        /**
         * 接收的星盘消息类型
         */
        ROOM_RECEIVED_CHART,
        /**
         * 接收的图片消息类型
         */
        ROOM_RECEIVED_IMAGE,
        /**
         * 接收的骰子消息类型
         */
        ROOM_RECEIVED_DICE,

        /**
         * 接收的文本消息礼物类型
         */
        ROOM_RECEIVED_GIFT,
        /**
         * 发送和接收的礼物类型
         */
        ROOM_GITF_GOODS,

        /**
         * 接收的系统通知类型
         */
        ROOM_SYSTEM_NOTICE,
        ROOM_RECEIVED_LOVE,

        /**
         * 分享的星盘和骰子
         */
        ROOM_RECEIVED_SHARE,

        ROOM_RECEIVED_WEB_EIGHT,

        ROOM_RECEIVED_WEB_ZIWEI,

        /**
         * The trailing comma after the last constant is legal Java and has no effect.
         */
        ROOM_RECEIVED_TAROT,

    }
}

/*
 * Plain mutable holder for one gift's display and purchase data. Each private field has a matching
 * getter and setter that store and return the value unchanged, with no checks and no derived
 * values. Nothing in the class parses data, so the code that fills an instance decides which
 * fields get set. Unset String fields stay null, the int fields stay 0 and isClick stays false.
 * Instances share no state with one another.
 */
package com.valrato.cc.model;

public class RoomGift {

    private String id;
    private String imageUrl;
    private String giftName;
    private String giftStar;
    private String giftType;

    private String giftInfo;

    /**
     * 分类
     */
    private String cat;

    /**
     * The accessors are named isClick and setClick, so JavaBean-style tools see a property called
     * click rather than isClick. The field defaults to false until setClick is called.
     */
    private boolean isClick;

    /**
     * 到期时间
     */
    private String expire;

    /**
     * 影响力
     */
    private String influence;

    /**
     * 消费类型
     */
    private int costType;

    /**
     * 动态图gif图
     */
    private String gifUrl;

    /**
     * giftKey and giftValue are two independent Strings; no method here pairs them, checks them or
     * derives one from the other.
     */
    private String giftKey;

    private String giftValue;

    /**
     * 送的数量
     */
    private int giftSendCount;


    /**
     * Returns the count last passed to setGiftSendCount, or 0 if it was never set; the setter
     * accepts any int, including zero or negative values, without checking.
     */
    public int getGiftSendCount() {
        return giftSendCount;
    }

    public void setGiftSendCount(int giftSendCount) {
        this.giftSendCount = giftSendCount;
    }

    public String getGiftKey() {
        return giftKey;
    }

    public void setGiftKey(String giftKey) {
        this.giftKey = giftKey;
    }

    public String getGiftValue() {
        return giftValue;
    }

    public void setGiftValue(String giftValue) {
        this.giftValue = giftValue;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    /**
     * costType is an int code stored as given; no method here limits it to a range, and it reads
     * as 0 when unset.
     */
    public int getCostType() {
        return costType;
    }

    public void setCostType(int costType) {
        this.costType = costType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getInfluence() {
        return influence;
    }

    public void setInfluence(String influence) {
        this.influence = influence;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftStar() {
        return giftStar;
    }

    public void setGiftStar(String giftStar) {
        this.giftStar = giftStar;
    }

    public String getGiftType() {
        return giftType;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public String getGiftInfo() {
        return giftInfo;
    }

    public void setGiftInfo(String giftInfo) {
        this.giftInfo = giftInfo;
    }

    @Override
    public String toString() {
        // Lists every field except giftKey and giftSendCount, so those two never appear in this
        // output; a newly added field shows up here only if it is appended by hand.
        return "RoomGift{" +
                "id='" + id + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", giftName='" + giftName + '\'' +
                ", giftStar='" + giftStar + '\'' +
                ", giftType='" + giftType + '\'' +
                ", giftInfo='" + giftInfo + '\'' +
                ", cat='" + cat + '\'' +
                ", isClick=" + isClick +
                ", expire='" + expire + '\'' +
                ", influence='" + influence + '\'' +
                ", costType=" + costType +
                ", gifUrl='" + gifUrl + '\'' +
                ", giftValue='" + giftValue + '\'' +
                '}';
    }
}

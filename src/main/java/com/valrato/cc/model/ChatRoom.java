/*
 * Holds the details of one room as a bean that Android can pass through a Parcel. The protected
 * constructor and writeToParcel move the fields in one fixed sequence, and CREATOR calls that
 * constructor to rebuild an instance on the receiving side. The nested staff object travels as its
 * own Parcelable inside the same parcel. Several values appear twice under different spellings,
 * such as isFree and is_free or liveType and live_type. Each pair is held in separate fields that
 * are not kept in sync.
 */
package com.valrato.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrato.cc.model.home.HomePageModel;

public class ChatRoom implements Parcelable {
    /**
     * Android looks up this public static CREATOR field by name when unparcelling;
     * createFromParcel hands the parcel to the protected constructor, and newArray only allocates
     * an empty array of the requested size.
     */
    public static final Creator<ChatRoom> CREATOR = new Creator<ChatRoom>() {
        @Override
        public ChatRoom createFromParcel(Parcel source) {
            return new ChatRoom(source);
        }

        @Override
        public ChatRoom[] newArray(int size) {
            return new ChatRoom[size];
        }
    };
    private String id;
    private String staffId;
    private String status;
    private String createdTime;
    private String roomName;
    private String roomId;
    private String roomIcon;
    private String lastLoginTime;
    private String updatedTime;
    private String sessionId;
    private String roomPerson;
    private String ticket;
    private String staffName;
    private String staffIcon;
    private String c_cert;
    private String lable;
    private int count;
    private int like;
    private int unlike;
    private int isVideo;
    private String preLiveId;
    private String detail;
    private String liveLevel;
    private int fansCount;
    private String hbStatus;
    private String isTest;
    private String label;
    private String weight;
    private String is_free;
    /**
     * Must be Parcelable because writeToParcel passes it to writeParcelable; a null value is
     * recorded in the parcel and read back as null.
     */
    private HomePageModel.LiveListBean.StaffdataBean staffdata;
    private int score_u2;
    private int is_linking;
    private String introduction;
    private String label_icon;
    private String num;
    private String live_type;
    private int has_focus;
    private String live_type_word;
    private int isFree;
    /**
     * A new instance starts with an empty string here, but the parcel constructor overwrites it
     * with whatever was written, including null.
     */
    private String liveTypeWord = "";
    private int isLinking;
    private String liveType;
    private String service;
    private String lableIcon;
    private String lastSessionId;
    private String com_type_word;

    /**
     * Leaves every field at its default (null, 0, or "" for liveTypeWord) for callers that fill
     * the room through setters.
     */
    public ChatRoom() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel holds only
     * values and no names. This order differs from declaration order: after hbStatus come
     * lableIcon, service, liveType, liveTypeWord, isLinking and isFree, then lastSessionId.
     * Adding, removing or moving a field on one side without the same change on the other shifts
     * every later read, and strings and ints land in the wrong fields.
     */
    protected ChatRoom(Parcel in) {
        this.id = in.readString();
        this.staffId = in.readString();
        this.status = in.readString();
        this.createdTime = in.readString();
        this.roomName = in.readString();
        this.roomId = in.readString();
        this.roomIcon = in.readString();
        this.lastLoginTime = in.readString();
        this.updatedTime = in.readString();
        this.sessionId = in.readString();
        this.roomPerson = in.readString();
        this.ticket = in.readString();
        this.staffName = in.readString();
        this.staffIcon = in.readString();
        this.c_cert = in.readString();
        this.lable = in.readString();
        // count, like, unlike and isVideo are read as ints to match their writeInt calls; each
        // read must match its write in type as well as in position.
        this.count = in.readInt();
        this.like = in.readInt();
        this.unlike = in.readInt();
        this.isVideo = in.readInt();
        this.preLiveId = in.readString();
        this.detail = in.readString();
        this.liveLevel = in.readString();
        this.fansCount = in.readInt();
        this.hbStatus = in.readString();
        this.lableIcon = in.readString();
        this.service = in.readString();
        this.liveType = in.readString();
        this.liveTypeWord = in.readString();
        this.isLinking = in.readInt();
        this.isFree = in.readInt();
        this.lastSessionId = in.readString();
        this.isTest = in.readString();
        this.label = in.readString();
        this.weight = in.readString();
        this.is_free = in.readString();
        // The StaffdataBean class loader lets the parcel load the nested class whose name
        // writeParcelable stored.
        this.staffdata = in.readParcelable(HomePageModel.LiveListBean.StaffdataBean.class.getClassLoader());
        this.score_u2 = in.readInt();
        this.is_linking = in.readInt();
        this.introduction = in.readString();
        this.label_icon = in.readString();
        this.num = in.readString();
        this.live_type = in.readString();
        this.has_focus = in.readInt();
        this.live_type_word = in.readString();
        this.com_type_word = in.readString();
    }

    public String getC_cert() {
        return c_cert;
    }

    public void setC_cert(String c_cert) {
        this.c_cert = c_cert;
    }

    public String getLastSessionId() {
        return lastSessionId;
    }

    public void setLastSessionId(String lastSessionId) {
        this.lastSessionId = lastSessionId;
    }

    public String getIsTest() {
        return isTest;
    }

    public void setIsTest(String isTest) {
        this.isTest = isTest;
    }

    /**
     * label is a separate field from lable; a value set on one is not visible through the other.
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Returns the String is_free, which is stored apart from the int isFree; setting one leaves
     * the other unchanged.
     */
    public String getIs_free() {
        return is_free;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    public HomePageModel.LiveListBean.StaffdataBean getStaffdata() {
        return staffdata;
    }

    public void setStaffdata(HomePageModel.LiveListBean.StaffdataBean staffdata) {
        this.staffdata = staffdata;
    }

    public int getScore_u2() {
        return score_u2;
    }

    public void setScore_u2(int score_u2) {
        this.score_u2 = score_u2;
    }

    /**
     * is_linking and isLinking are two separate int fields, each parcelled on its own.
     */
    public int getIs_linking() {
        return is_linking;
    }

    public void setIs_linking(int is_linking) {
        this.is_linking = is_linking;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * label_icon and lableIcon are separate strings; both are written and read in the parcel at
     * different positions.
     */
    public String getLabel_icon() {
        return label_icon;
    }

    public void setLabel_icon(String label_icon) {
        this.label_icon = label_icon;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    /**
     * live_type is independent of liveType; updating one does not update the other.
     */
    public String getLive_type() {
        return live_type;
    }

    public void setLive_type(String live_type) {
        this.live_type = live_type;
    }

    public int getHas_focus() {
        return has_focus;
    }

    public void setHas_focus(int has_focus) {
        this.has_focus = has_focus;
    }

    /**
     * live_type_word is independent of liveTypeWord, which starts as an empty string while this
     * one starts as null.
     */
    public String getLive_type_word() {
        return live_type_word;
    }

    public void setLive_type_word(String live_type_word) {
        this.live_type_word = live_type_word;
    }

    public String getCom_type_word() {
        return com_type_word;
    }

    public void setCom_type_word(String com_type_word) {
        this.com_type_word = com_type_word;
    }

    /**
     * Static accessor returning the same CREATOR instance used for unparcelling.
     */
    public static Creator<ChatRoom> getCREATOR() {
        return CREATOR;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public String getLiveTypeWord() {
        return liveTypeWord;
    }

    public void setLiveTypeWord(String liveTypeWord) {
        this.liveTypeWord = liveTypeWord;
    }

    public int getIsLinking() {
        return isLinking;
    }

    public void setIsLinking(int isLinking) {
        this.isLinking = isLinking;
    }

    public String getLiveType() {
        return liveType;
    }

    public void setLiveType(String liveType) {
        this.liveType = liveType;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getLableIcon() {
        return lableIcon;
    }

    public void setLableIcon(String lableIcon) {
        this.lableIcon = lableIcon;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public String getLiveLevel() {
        return liveLevel;
    }

    public void setLiveLevel(String liveLevel) {
        this.liveLevel = liveLevel;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPreLiveId() {
        return preLiveId;
    }

    public void setPreLiveId(String preLiveId) {
        this.preLiveId = preLiveId;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    /**
     * getCert and setCert are a second pair of accessors over c_cert, the same field behind
     * getC_cert and setC_cert, so a value set through either pair is seen by both.
     */
    public String getCert() {
        return c_cert;
    }

    public void setCert(String c_cert) {
        this.c_cert = c_cert;
    }

    public String getRoomPerson() {
        return roomPerson;
    }

    public void setRoomPerson(String roomPerson) {
        this.roomPerson = roomPerson;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getStaffIcon() {
        return staffIcon;
    }

    public void setStaffIcon(String staffIcon) {
        this.staffIcon = staffIcon;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomIcon() {
        return roomIcon;
    }

    public void setRoomIcon(String roomIcon) {
        this.roomIcon = roomIcon;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(int isVideo) {
        this.isVideo = isVideo;
    }

    public String getHbStatus() {
        return hbStatus;
    }

    public void setHbStatus(String hbStatus) {
        this.hbStatus = hbStatus;
    }


    /**
     * Prints only the fields from id through hbStatus; fields declared after hbStatus, including
     * staffdata and the spelling variants, are not included.
     */
    @Override
    public String toString() {
        return "ChatRoom{" +
                "id='" + id + '\'' +
                ", staffId='" + staffId + '\'' +
                ", status='" + status + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", roomName='" + roomName + '\'' +
                ", roomId='" + roomId + '\'' +
                ", roomIcon='" + roomIcon + '\'' +
                ", lastLoginTime='" + lastLoginTime + '\'' +
                ", updatedTime='" + updatedTime + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", roomPerson='" + roomPerson + '\'' +
                ", ticket='" + ticket + '\'' +
                ", staffName='" + staffName + '\'' +
                ", staffIcon='" + staffIcon + '\'' +
                ", c_cert='" + c_cert + '\'' +
                ", lable='" + lable + '\'' +
                ", count=" + count +
                ", like=" + like +
                ", unlike=" + unlike +
                ", isVideo=" + isVideo +
                ", preLiveId='" + preLiveId + '\'' +
                ", detail='" + detail + '\'' +
                ", liveLevel='" + liveLevel + '\'' +
                ", fansCount=" + fansCount +
                ", hbStatus='" + hbStatus + '\'' +
                '}';
    }

    /**
     * Returns 0 to report that the parcel content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field once, in the order the parcel constructor reads them; every change here
     * must be repeated there at the same position and with the matching read or write type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; writeString records the null and readString returns it as null.
        dest.writeString(this.id);
        dest.writeString(this.staffId);
        dest.writeString(this.status);
        dest.writeString(this.createdTime);
        dest.writeString(this.roomName);
        dest.writeString(this.roomId);
        dest.writeString(this.roomIcon);
        dest.writeString(this.lastLoginTime);
        dest.writeString(this.updatedTime);
        dest.writeString(this.sessionId);
        dest.writeString(this.roomPerson);
        dest.writeString(this.ticket);
        dest.writeString(this.staffName);
        dest.writeString(this.staffIcon);
        dest.writeString(this.c_cert);
        dest.writeString(this.lable);
        dest.writeInt(this.count);
        dest.writeInt(this.like);
        dest.writeInt(this.unlike);
        dest.writeInt(this.isVideo);
        dest.writeString(this.preLiveId);
        dest.writeString(this.detail);
        dest.writeString(this.liveLevel);
        dest.writeInt(this.fansCount);
        dest.writeString(this.hbStatus);
        // Here the write order leaves declaration order and follows the constructor's reads
        // instead.
        dest.writeString(this.lableIcon);
        dest.writeString(this.service);
        dest.writeString(this.liveType);
        dest.writeString(this.liveTypeWord);
        dest.writeInt(this.isLinking);
        dest.writeInt(this.isFree);
        dest.writeString(this.lastSessionId);
        dest.writeString(this.isTest);
        dest.writeString(this.label);
        dest.writeString(this.weight);
        dest.writeString(this.is_free);
        // flags are handed on to the staff data's own writeToParcel.
        dest.writeParcelable(this.staffdata, flags);
        dest.writeInt(this.score_u2);
        dest.writeInt(this.is_linking);
        dest.writeString(this.introduction);
        dest.writeString(this.label_icon);
        dest.writeString(this.num);
        dest.writeString(this.live_type);
        dest.writeInt(this.has_focus);
        dest.writeString(this.live_type_word);
        // com_type_word is the last value written and read; a field added after it on both sides
        // leaves all earlier positions unchanged.
        dest.writeString(this.com_type_word);
    }
}

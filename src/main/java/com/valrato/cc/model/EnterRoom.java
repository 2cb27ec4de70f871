/*
 * Plain bean describing a room to enter: staff identity and icon, session and room ids, ticket, a
 * nested RoomUserAsk, and flags for free, video and private rooms. It holds no logic beyond its
 * accessors and toString.
 */
package com.valrato.cc.model;

public class EnterRoom {
    private String staffId;
    private String sessionId;
    private String roomId;
    private String staffName;
    private String staffIcon;
    private String roomPerson;
    private String status;
    /**
     * An int rather than a boolean. The class does not restrict which values it may hold.
     */
    private int isFree;
    private String ticket;
    private int liveServiceType;
    /**
     * The getter returns the same object that was set, not a copy, so changes a caller makes to it
     * are visible through this EnterRoom.
     */
    private RoomUserAsk roomUserAsk;
    private String preLiveId;
    private String roomName;
    /**
     * isVideo is an int while isPrivate is a boolean. The boolean's accessors are isPrivate() and
     * setPrivate(), so bean tools see it as the property "private".
     */
    private int isVideo;
    private boolean isPrivate;

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getLiveServiceType() {
        return liveServiceType;
    }

    public void setLiveServiceType(int liveServiceType) {
        this.liveServiceType = liveServiceType;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(int isVideo) {
        this.isVideo = isVideo;
    }

    public String getPreLiveId() {
        return preLiveId;
    }

    public void setPreLiveId(String preLiveId) {
        this.preLiveId = preLiveId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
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

    public RoomUserAsk getRoomUserAsk() {
        return roomUserAsk;
    }

    public void setRoomUserAsk(RoomUserAsk roomUserAsk) {
        this.roomUserAsk = roomUserAsk;
    }


    @Override
    public String toString() {
        // Leaves out status, isFree and liveServiceType. roomUserAsk is printed with its own
        // toString, or as "null" when unset.
        return "EnterRoom{" +
                "staffId='" + staffId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", staffName='" + staffName + '\'' +
                ", staffIcon='" + staffIcon + '\'' +
                ", roomPerson='" + roomPerson + '\'' +
                ", ticket='" + ticket + '\'' +
                ", roomUserAsk=" + roomUserAsk +
                ", preLiveId='" + preLiveId + '\'' +
                ", roomName='" + roomName + '\'' +
                ", isVideo=" + isVideo +
                ", isPrivate=" + isPrivate +
                '}';
    }
}

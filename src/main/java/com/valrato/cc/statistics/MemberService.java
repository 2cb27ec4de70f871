package com.valrato.cc.statistics;

/**
 * Statistics of what members do in live rooms; each call is one record (see ServiceFactory).
 */
public interface MemberService {

    void liveRoomStartConnection(String liveType, String roomId, String roomName, String staffId, String staffName,
                                 String staffCert, String secondsInRoom, String usingCoupon, String extra);

    void liveRoomMessage(String liveType, String roomId, String roomName, String staffId, String staffName,
                         String staffCert, String message);
}

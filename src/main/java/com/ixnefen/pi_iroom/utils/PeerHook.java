/*
 * Base class for peer join and leave hooks. Every method returns true unless overridden, so a
 * subclass overrides only the events it cares about. The deprecated methods take a numeric room
 * id, and the newer "2" variants take a string room id.
 */
package com.ixnefen.pi_iroom.utils;

import com.google.j2objc.annotations.ObjectiveCName;

public abstract class PeerHook {

    @Deprecated
    @ObjectiveCName(value = "onPeerJoinedWithRoomId:uid:")
    public boolean onPeerJoined(long roomId, String ve) {
        return true;
    }

    @ObjectiveCName(value = "onPeerJoined2WithRoomId:uid:")
    public boolean onPeerJoined2(String roomId, String ve) {
        return true;
    }

    @Deprecated
    @ObjectiveCName(value = "onPeerLeftWithRoomId:uid:")
    public boolean onPeerLeft(long roomId, String ve) {
        return true;
    }

    @ObjectiveCName(value = "onPeerLeft2WithRoomId:uid:")
    public boolean onPeerLeft2(String roomId, String ve) {
        return true;
    }
}

/*
 * Peer base that turns the deprecated numeric room-id calls for joining, leaving and changing role
 * into command lists and hands them to changeBehavior. Each call converts its ids to decimal
 * strings and checks that the current role is normal or viewer, logging and returning otherwise.
 * Join and leave may attach merge or split JSON for a normal-role peer. The state shared across
 * calls is the mutable role, which changeRole rewrites, and the firstJoin flag, which the first
 * accepted join clears.
 */
package com.ixnefen.pi_iroom;

import com.google.j2objc.annotations.ObjectiveCName;
import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.pi_iroom.api.PIiLiveBaseApi;
import com.ixnefen.pi_iroom.api.BatteryInfo;
import com.ixnefen.pi_iroom.api.PIiCapability;
import com.ixnefen.pi_iroom.api.PIiReachability;
import com.ixnefen.pi_iroom.api.UiTaskRunner;
import com.ixnefen.pi_iroom.core.PeerBase;
import com.ixnefen.pi_iroom.core.RsCacheManager;
import com.ixnefen.pi_iroom.data.LegacyCmdSpec;
import com.ixnefen.pi_iroom.data.MergeInfoSpec;
import com.ixnefen.pi_iroom.data.SplitInfoSpec;
import com.ixnefen.pi_iroom.utils.JsonConverter;
import com.ixnefen.pi_iroom.utils.LogUtil;
import com.ixnefen.pi_iroom.utils.TextUtils;
import com.ixnefen.pi_iroom.utils.ErrorReporter;
import com.ixnefen.pi_iroom.utils.PeerCallback;
import com.ixnefen.pi_iroom.utils.RoomIdParser;

import java.util.ArrayList;
import java.util.List;

@ObjectiveCName("PIiRoomPeerShared")
public abstract class PIiRoomPeerShared extends PeerBase {
    /**
     * Current role; changeRole is the only method that rewrites it, and join, leave and role
     * change all check it.
     */
    protected int role;
    protected final boolean previewAtStart;
    private final JsonConverter jsonConverter;
    /**
     * Stays true until a joiniRoom passes the role check. It selects first-join commands and,
     * inverted, is the first argument to changeBehavior.
     */
    private boolean firstJoin = true;

    @ObjectiveCName("initWithPICapability:withPIReachability:withPIiLiveBaseApi:withLibraryVersionUtilApi:withPIJsonConverter:withPIUiTaskRunner:withPILogger:withRsCacheManager:withClientSdkVersion:withDeviceId:withUid:withVeName:withRole:withPreviewAtStart:withCallback:withErrorReporter:withBatteryManager:")
    public PIiRoomPeerShared(PIiCapability piCapability, PIiReachability piReachability,
                             PIiLiveBaseApi piiLiveBaseApi,
                             com.ixnefen.pi_iroom.api.LibraryVersionUtilApi libraryVersionUtilApi,
                             JsonConverter jsonConverter,
                             UiTaskRunner uiTaskRunner, Logger logger,
                             RsCacheManager rsCacheManager, String clientSdkVersion, String deviceId, String uid,
                             String veName, int role, boolean previewAtStart, PeerCallback callback, ErrorReporter errorReporter,
                             BatteryInfo batteryManager) {
        super(piCapability, piReachability, piiLiveBaseApi, libraryVersionUtilApi,
                jsonConverter, uiTaskRunner, logger, rsCacheManager, clientSdkVersion, deviceId, uid, veName, callback, errorReporter, batteryManager);
        this.role = role;
        this.previewAtStart = previewAtStart;
        this.jsonConverter = jsonConverter;
    }

    @Deprecated
    @ObjectiveCName("joiniRoomInternal:")
    public void joiniRoom(long... roomIds) {
        // Plain join: no merge target and no merge.
        joiniRoom(0, false, roomIds);
    }

    @Deprecated
    @ObjectiveCName("joiniRoomInternal:mergeRoom:roomIds:")
    public void joiniRoom(long mergeTargetRoomId, boolean mergeRoom, long... roomIds) {
        final String[] rids = new String[roomIds.length];
        for (int i = 0; i < roomIds.length; i++) {
            rids[i] = String.valueOf(roomIds[i]);
        }
        if (!isJoinableRole(role)) {
            logger.e(TAG, "joiniRoom not suitable for role: " + LogUtil.role(role));
            return;
        }
        String mergeInfo = null;
        // Merge JSON is built only for a normal role with mergeRoom set. It pairs the target id
        // with the joined rooms combined with the new ids by RoomIdParser.merge. Example:
        // joiniRoom(5, true, 7) pairs "5" with the merged list of joined rooms and "7".
        if (role == PIiRoomShared.ROLE_NORMAL && mergeRoom) {
            mergeInfo = jsonConverter.mergeInfoToJson(MergeInfoSpec.create(String.valueOf(mergeTargetRoomId),
                    RoomIdParser.merge(getJoinedRooms(), rids)));
        }
        // The first join passes false as changeBehavior's first argument and true to
        // createJoinCmds; later joins do the reverse. The flag is cleared only after
        // changeBehavior returns, so a throwing call leaves it set.
        changeBehavior(!firstJoin, LegacyCmdSpec.createJoinCmds(rids, role, firstJoin, jsonConverter), mergeInfo, null);
        firstJoin = false;
    }

    @Deprecated
    @ObjectiveCName("changeRole:newRole:")
    public void changeRole(long _roomId, int newRole) {
        final String roomId = String.valueOf(_roomId);
        logger.s(TAG, "changeRole " + roomId + " " + LogUtil.role(newRole));
        // Both the current and the requested role must be normal or viewer.
        if (isJoinableRole(role) && isJoinableRole(newRole)) {
            if (newRole == role) {
                logger.e(TAG, "change to same role");
                return;
            }
            // The role is updated before the commands are sent, so later calls check the new role.
            role = newRole;
            // The named room leads the list, followed by the other joined rooms. If the joined
            // rooms are "1" and "2" and the call names 2, the list is "2", "1".
            final List<String> targetRoomList = new ArrayList<>();
            targetRoomList.add(roomId);
            for (String room : getJoinedRooms()) {
                if (!TextUtils.equals(room, roomId)) {
                    targetRoomList.add(room);
                }
            }
            // Uses the two-argument changeBehavior, always passing true.
            changeBehavior(true, LegacyCmdSpec.createChangeRoleCmds(targetRoomList, newRole, jsonConverter));
        } else {
            logger.e(TAG, "changeRole not suitable for role: " + LogUtil.role(role));
        }
    }

    @Deprecated
    @ObjectiveCName("leaveiRoomInternal:")
    public void leaveiRoom(long... roomIds) {
        leaveiRoom(0, false, roomIds);
    }

    @Deprecated
    @ObjectiveCName("leaveiRoomInternal:splitRoom:roomIds:")
    public void leaveiRoom(long splitTargetRoomId, boolean splitRoom, long... roomIds) {
        final String[] rids = new String[roomIds.length];
        for (int i = 0; i < roomIds.length; i++) {
            rids[i] = String.valueOf(roomIds[i]);
        }
        if (!isJoinableRole(role)) {
            logger.e(TAG, "leaveiRoom not suitable for role: " + LogUtil.role(role));
            return;
        }
        String splitInfo = null;
        // Split JSON is built only for a normal role with splitRoom set. It comes from the target
        // id and all currently joined rooms, not from the ids being left.
        if (role == PIiRoomShared.ROLE_NORMAL && splitRoom) {
            splitInfo = jsonConverter.splitInfoToJson(SplitInfoSpec.getDiscreteSplitInfo2(String.valueOf(splitTargetRoomId),
                    getJoinedRooms()));
        }
        // Leaving always passes true first and never changes firstJoin.
        changeBehavior(true, LegacyCmdSpec.createLeaveCmds(rids, jsonConverter), null, splitInfo);
    }

    private boolean isJoinableRole(int role) {
        return role == PIiRoomShared.ROLE_NORMAL || role == PIiRoomShared.ROLE_VIEWER;
    }

    public static final String TAG = "PIiRoomPeer";
}

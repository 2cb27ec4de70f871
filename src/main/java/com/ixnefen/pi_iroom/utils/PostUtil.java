/*
 * Wraps one RoomServerClient, created in the constructor for the given server address. It is given
 * a fixed client version string, the device id, and the shared cache manager, JSON converter and
 * logger. postRoomServer forwards requests to that client.
 */
package com.ixnefen.pi_iroom.utils;

import com.ixnefen.pi_iroom.PIiRoom;
import com.ixnefen.pi_iroom.core.RoomServerClient;
import com.ixnefen.pi_iroom.impl.AndroidPSLogger;
import com.ixnefen.utils.DeviceUtil;

public class PostUtil {
    private final RoomServerClient mRoomServer;

    public PostUtil(String rsServer) {
        mRoomServer =
                new RoomServerClient(
                        "1.9.2.0-20200611-1530R-129-cece",
                        DeviceUtil.getDeviceId(),
                        PIiRoom.RS_CACHE_MANAGER,
                        JsonConverter.getInstance(AndroidPSLogger.getInstance()),
                        AndroidPSLogger.getInstance(),
                        rsServer);
    }

    /**
     * Pure pass-through with no checks on url or body; the response or failure code reaches the
     * caller only through callback.
     */
    public void postRoomServer(final String url, String jsonBody, RsCallback<String> callback) {
        mRoomServer.post(url, jsonBody, callback);
    }
}

package com.ixnefen.pi_iroom.core;

import com.ixnefen.pi_iroom.PIiRoomShared;
import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.pi_iroom.data.ConfigResult;
import com.ixnefen.pi_iroom.utils.JsonConverter;
import com.ixnefen.pi_iroom.utils.RsCallback;
import com.ixnefen.pi_iroom.utils.TextUtils;

/**
 * Posts JSON to the room server (through the live base library, which knows the server's domain
 * and port) and retries a post that got no answer. Callbacks run on the calling thread.
 */
public class RoomServerClient {
    public static final int METHOD_POST = 1;
    public static final String PATH_CONFIG = "/rooms/config/";

    private final String clientSdkVersion;
    private final String deviceId;
    private final RsCacheManager cacheManager;
    private final JsonConverter jsonConverter;
    private final Logger logger;
    private final String name;

    public RoomServerClient(String clientSdkVersion, String deviceId, RsCacheManager cacheManager,
                            JsonConverter jsonConverter, Logger logger, String name) {
        this.clientSdkVersion = clientSdkVersion;
        this.deviceId = deviceId;
        this.cacheManager = cacheManager;
        this.jsonConverter = jsonConverter;
        this.logger = logger;
        this.name = name;
    }

    /**
     * Posts body to path url; the response body goes to onResponse, no answer after every try to
     * onFailure(ERR_RS_API_TIMEOUT).
     */
    public void post(String url, String body, RsCallback<String> callback) {
        String headers = "Content-Type: application/json\r\nX-Client-Sdk-Version: " + clientSdkVersion
                + "\r\nX-Device: " + deviceId;
        // At least one try, even when the setting is zero or negative. For example, 3 gives up to
        // three posts.
        int tries = Math.max(1, PIiRoomShared.getRsPostMaxTimes());
        // Tries run one after another on the calling thread. A call can therefore block for about
        // tries × the timeout threshold before onFailure.
        for (int i = 0; i < tries; i++) {
            String response = cacheManager.getLiveBase().postRoomServer(METHOD_POST, url, headers, body,
                    PIiRoomShared.getRsTimeoutThreshold());
            // Only null counts as no answer. Any other response, even an empty one, ends the loop
            // and goes to onResponse.
            if (response != null) {
                callback.onResponse(response);
                return;
            }
            logger.e("RoomServerClient", name + " post " + url + " no response, try " + (i + 1) + "/" + tries);
        }
        callback.onFailure(PIiRoomShared.ERR_RS_API_TIMEOUT);
    }

    /**
     * The room server's config for roomId (its rx section tunes the SDK).
     */
    public void getConfig(String roomId, RsCallback<ConfigResult> callback) {
        // A null group id or room id is sent as an empty string.
        String body = "{\"group_id\":\"" + (PIiRoomShared.getGroupId() == null ? "" : PIiRoomShared.getGroupId())
                + "\",\"srid\":\"" + (roomId == null ? "" : roomId) + "\"}";
        post(PATH_CONFIG, body, new RsCallback<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body, or one that does not parse, is reported as an invalid response.
                ConfigResult result = TextUtils.isEmpty(response) ? null : jsonConverter.parseConfigResult(response);
                if (result == null) {
                    callback.onFailure(PIiRoomShared.RS_RESULT_ERROR_INVALID_RESPONSE);
                } else {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailure(int code) {
                // A timeout is passed on with its code unchanged.
                callback.onFailure(code);
            }
        });
    }
}

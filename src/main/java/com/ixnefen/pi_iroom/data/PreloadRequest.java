/*
 * Immutable request body carrying the SDK version, device, group, user and room subscriptions,
 * built by create() and serialized through the generated Gson adapter.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

/**
 * data class PreloadRequest
 *
 * @field client_sdk_version 当前版本
 * @field device 设备类型 如：ipad-iphone-updated_ipad_pro-10_5_inch-a1701
 * @field group_id 分组ID
 * @field rooms 订阅关系
 * @field uid 当前用户
 */
@AutoValue
public abstract class PreloadRequest {
    public static TypeAdapter<PreloadRequest> typeAdapter(Gson gson) {
        return new AutoValue_PreloadRequest.GsonTypeAdapter(gson);
    }

    /**
     * Every property is non-nullable, so passing null for any argument makes the generated
     * constructor throw a NullPointerException.
     */
    public static PreloadRequest create(String client_sdk_version, String device, String group_id, String uid, List<List<CmdSpec>> rooms) {
        return new AutoValue_PreloadRequest(
                client_sdk_version,
                device,
                group_id,
                uid,
                rooms
        );
    }

    
    public abstract String client_sdk_version();

    
    public abstract String device();

    
    public abstract String group_id();

    
    public abstract String uid();

    /**
     * Nested list: each inner list holds CmdSpec entries, and the outer list groups those lists.
     */
    public abstract List<List<CmdSpec>> rooms();


}

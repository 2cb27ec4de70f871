/*
 * Immutable snapshot of one player's status: a uid, an optional ve_name and two delay figures,
 * built by create() and serialized through the generated Gson adapter.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import javax.annotation.Nullable;

//  该类中的信息，播放状态监听时，回传给上层
@AutoValue
public abstract class PlayerStatusInfo {
    public static TypeAdapter<PlayerStatusInfo> typeAdapter(Gson gson) {
        return new AutoValue_PlayerStatusInfo.GsonTypeAdapter(gson);
    }

    public static PlayerStatusInfo create(String uid, String veName, int pusherDelay, int pzvtDelay) {
        return new AutoValue_PlayerStatusInfo(uid, veName, pusherDelay, pzvtDelay);
    }

    public abstract String uid();

    @Nullable
    public abstract String ve_name();

    public abstract int pusher_delay();
    
    public abstract int pzvt_delay();
}

/*
 * Immutable room-event message that Gson reads and writes through typeAdapter. eventtype selects
 * the kind of event, and the three factories fill different subsets of the nullable fields.
 * createSeiMsg sets only iroom_data, and createMsg sets only msg. createOptimizeMsg also sets
 * index, msg_id and num, which go over JSON under the short keys "c", "a" and "b" instead of their
 * accessor names.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

@AutoValue
public abstract class IAEvent {

    /**
     * Codes stored in eventtype. Some are written in hex and some in decimal, so compare against
     * these constants rather than retyped literals.
     */
    public static final int IAEVENT_USER_DEFINED_SEI_EVENT = 0x24;
    public static final int IAEVENT_USER_DEFINED_EVENT = 0x26;
    public static final int IAEVENT_ADD_SYNCHRONOUS_EVENT = 1001;
    public static final int IAEVENT_CANCEL_SYNCHRONOUS_EVENT = 1002;
    public static final int IAEVENT_MSC_CONTTOL_EVENT = 0x1e;
    public static final int IAEVENT_AX_MODE_EVENT = 1004;      // 房间ax_mode变更
    public static final int IAEVENT_SELF_STATE_EVENT = 1005;      // 自己状态变更
    public static final int IAEVENT_ROOM_STATE_EVENT = 1010;      // RoomState事件


    public abstract int eventtype();

    @Nullable
    public abstract String iroom_data();

    @Nullable
    public abstract String msg();

    @SerializedName("c")
    @Nullable
    public abstract Integer index();

    @SerializedName("a")
    @Nullable
    public abstract Integer msg_id();

    @SerializedName("b")
    @Nullable
    public abstract Integer num();

    /**
     * Returns the AutoValue Gson adapter. Gson cannot instantiate the abstract class by itself, so
     * JSON round trips must go through this adapter.
     */
    public static TypeAdapter<IAEvent> typeAdapter(Gson gson) {
        return new AutoValue_IAEvent.GsonTypeAdapter(gson);
    }

    /**
     * 使用eventtype标识的自定义SEI消息
     */
    public static IAEvent createSeiMsg(int eventtype, String iroomData) {
        return new AutoValue_IAEvent(eventtype, iroomData, null, null, null, null);
    }

    /**
     * 非优化的房间消息
     */
    public static IAEvent createMsg(int eventtype, String msg) {
        return new AutoValue_IAEvent(eventtype, null, msg, null, null, null);
    }

    /**
     * 优化后的房间消息,带索引、消息id和数量
     */
    public static IAEvent createOptimizeMsg(int eventtype, String msg, int index, int msgId, int num) {
        return new AutoValue_IAEvent(eventtype, null, msg, index, msgId, num);
    }

}

/*
 * Immutable record of four nullable strings, written to JSON under the one-letter keys "a" to "d"
 * by the generated Gson adapter. Each set method returns a new instance with one field replaced
 * and leaves the receiver unchanged, so callers must keep the returned object.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

/**
 * custom data
 * peer_push_state 本人推流状态
 * mic_state 本人麦状态
 * mic_control 本人麦克风是否可操作
 */
@AutoValue
public abstract class SelfStateEvent {

    /**
     * JSON read from elsewhere must use the keys a, b, c and d, because the long accessor names
     * are never used as keys.
     */
    public static TypeAdapter<SelfStateEvent> typeAdapter(Gson gson) {
        return new AutoValue_SelfStateEvent.GsonTypeAdapter(gson);
    }

    /**
     * Any of the four values may be null.
     */
    public static SelfStateEvent create(@Nullable String external_data, @Nullable String peer_push_state, @Nullable String mic_state, @Nullable String mic_control) {
        return new AutoValue_SelfStateEvent(external_data, peer_push_state, mic_state, mic_control);
    }

    @SerializedName("a")
    @Nullable
    public abstract String external_data();

    @SerializedName("b")
    @Nullable
    public abstract String peer_push_state();

    @SerializedName("c")
    @Nullable
    public abstract String mic_state();

    @SerializedName("d")
    @Nullable
    public abstract String mic_control();

    /**
     * Copy-on-write: e.g. setExternalData("x") returns a new event whose external_data is "x",
     * while the original keeps its old value.
     */
    public SelfStateEvent setExternalData(@Nullable String external_data) {
        return SelfStateEvent.create(external_data, peer_push_state(), mic_state(), mic_control());
    }

    public SelfStateEvent setPeerPushState(@Nullable String peer_push_state) {
        return SelfStateEvent.create(external_data(), peer_push_state, mic_state(), mic_control());
    }

    public SelfStateEvent setMicState(@Nullable String mic_state) {
        return SelfStateEvent.create(external_data(), peer_push_state(), mic_state, mic_control());
    }

    /**
     * Like the other set methods, this copies the other three fields from the receiver into the
     * new instance.
     */
    public SelfStateEvent setMicControl(@Nullable String mic_control) {
        return SelfStateEvent.create(external_data(), peer_push_state(), mic_state(), mic_control);
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder external_data(String external_data);

        public abstract Builder peer_push_state(String peer_push_state);

        public abstract Builder mic_state(String mic_state);

        public abstract Builder mic_control(String mic_control);

        public abstract SelfStateEvent build();
    }
}

/*
 * Gson-serializable snapshot made of a default volume, a default self-control flag, an optional
 * list of per-user MicState entries and a seq value, under the keys "a" to "d". Instances come
 * only from Builder, which seeds no defaults.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.j2objc.annotations.ObjectiveCName;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
public abstract class MicControlState {

    @SerializedName("a")
    public abstract int defaultMicVolume();

    @SerializedName("b")
    public abstract boolean defaultSelfControl();

    @SerializedName("c")
    @Nullable
    public abstract List<MicState> micStates();

    /**
     * seq is a primitive long, so a JSON document without "d" reads back as 0.
     */
    @SerializedName("d")
    public abstract long seq();

    public static TypeAdapter<MicControlState> typeAdapter(Gson gson) {
        return new AutoValue_MicControlState.GsonTypeAdapter(gson);
    }


    /**
     * No defaults are seeded, so build() throws IllegalStateException unless defaultMicVolume,
     * defaultSelfControl and seq are set. micStates may be left out and is then null.
     */
    public static Builder builder() {
        return new $AutoValue_MicControlState.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        @ObjectiveCName("defaultMicVolume:")
        public abstract Builder defaultMicVolume(int defaultMicVolume);

        @ObjectiveCName("defaultSelfControl:")
        public abstract Builder defaultSelfControl(boolean defaultSelfControl);

        @ObjectiveCName("micStates:")
        public abstract Builder micStates(List<MicState> micStates);

        @ObjectiveCName("seq:")
        public abstract Builder seq(long seq);


        public abstract MicControlState build();
    }

}

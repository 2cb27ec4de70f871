/*
 * Per-user entry nested in MicControlState. It holds an optional User, a volume and a self-control
 * flag, serialized under the keys "a", "b" and "c".
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nullable;

@AutoValue
public abstract class MicState {

    @SerializedName("a")
    @Nullable
    public abstract User user();

    @SerializedName("b")
    public abstract int micVolume();

    @SerializedName("c")
    public abstract boolean selfControl();


    public static TypeAdapter<MicState> typeAdapter(Gson gson) {
        return new AutoValue_MicState.GsonTypeAdapter(gson);
    }


    /**
     * No defaults are seeded, so build() fails unless both micVolume and selfControl are set. user
     * may be left unset and reads back as null.
     */
    public static Builder builder() {
        return new $AutoValue_MicState.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        @ObjectiveCName("user:")
        public abstract Builder user(User user);

        @ObjectiveCName("selfControl:")
        public abstract Builder selfControl(boolean selfControl);

        @ObjectiveCName("micVolume:")
        public abstract Builder micVolume(int micVolume);

        public abstract MicState build();
    }
}

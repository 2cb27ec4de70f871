/*
 * Gson value holding an optional bg string and a required list of MscPeer entries in p. It is
 * assembled through Builder.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
public abstract class MscControlMessage {
    @Nullable
    public abstract String bg();

    public abstract List<MscPeer> p();

    public static TypeAdapter<MscControlMessage> typeAdapter(Gson gson) {
        return new AutoValue_MscControlMessage.GsonTypeAdapter(gson);
    }

    /**
     * No defaults are seeded, so build() throws unless p is set, while bg may stay null.
     */
    public static Builder builder() {
        return new $AutoValue_MscControlMessage.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @ObjectiveCName("p:")
        public abstract Builder p(List<MscPeer> mscPeers);

        @ObjectiveCName("bg:")
        public abstract Builder bg(String bg);

        public abstract MscControlMessage build();
    }
}

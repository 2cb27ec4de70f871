/*
 * Immutable message envelope whose seven properties are all nullable: a registration id, current
 * and old room id lists, a type, a string payload, and sender and recipient Users. Messages are
 * made with builder(), changed via toBuilder(), and mapped to JSON by the generated Gson adapter.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
public abstract class SigMessage {

    public static TypeAdapter<SigMessage> typeAdapter(Gson gson) {
        return new AutoValue_SigMessage.GsonTypeAdapter(gson);
    }

    public static Builder builder() {
        // No presets are needed, because every property is Nullable, so build() with nothing set
        // succeeds and every field is null.
        return new AutoValue_SigMessage.Builder();
    }

    @Nullable
    public abstract String register_uniq_id();

    @Nullable
    public abstract List<String> rids();

    @Nullable
    public abstract List<String> old_rids();

    @Nullable
    public abstract String type();

    /**
     * Kept as a plain string, so any structured payload is carried as text and must be parsed
     * separately.
     */
    @Nullable
    public abstract String data();

    @Nullable
    public abstract User from();

    @Nullable
    public abstract User to();

    /**
     * Returns a builder already holding all current values, so changing one field leaves the rest
     * as they were.
     */
    public abstract SigMessage.Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder register_uniq_id(String register_uniq_id);

        public abstract Builder rids(List<String> rids);

        public abstract Builder old_rids(List<String> old_rids);

        public abstract Builder type(String type);

        public abstract Builder data(String data);

        public abstract Builder from(User from);

        public abstract Builder to(User to);

        public abstract SigMessage build();
    }
}

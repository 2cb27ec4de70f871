/*
 * Gson value pairing an optional User with seven int fields. builder() seeds all seven ints with
 * 0, so a caller only needs to set the user and whichever fields differ. toBuilder starts a
 * modified copy of an existing peer.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nullable;

@AutoValue
public abstract class MscPeer {
    @Nullable
    public abstract User user();

    public abstract int s();

    public abstract int t();

    public abstract int l();

    public abstract int w();

    public abstract int h();

    public abstract int a();

    public abstract int v();

    public static TypeAdapter<MscPeer> typeAdapter(Gson gson) {
        return new AutoValue_MscPeer.GsonTypeAdapter(gson);
    }

    /**
     * Example: builder().user(u).build() succeeds with all seven ints at 0, because user is
     * nullable and every int is already seeded.
     */
    public static Builder builder() {
        return new $AutoValue_MscPeer.Builder()
                .s(0)
                .t(0)
                .l(0)
                .w(0)
                .h(0)
                .a(0)
                .v(0);
    }

    /**
     * Returns a builder preloaded with this peer's values. Building from it leaves the original
     * peer unchanged.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @ObjectiveCName("user:")
        public abstract Builder user(User user);

        @ObjectiveCName("s:")
        public abstract Builder s(int scale);

        @ObjectiveCName("t:")
        public abstract Builder t(int top);

        @ObjectiveCName("l:")
        public abstract Builder l(int left);

        @ObjectiveCName("w:")
        public abstract Builder w(int width);

        @ObjectiveCName("h:")
        public abstract Builder h(int height);

        @ObjectiveCName("a:")
        public abstract Builder a(int alpha);

        @ObjectiveCName("v:")
        public abstract Builder v(int volume);

        public abstract MscPeer build();
    }
}

/*
 * Immutable pairing of a user's uid and optional ve_name with an int ax_mode, made through create
 * or the builder and serialized by Gson. The ObjectiveCName annotations fix the selector names
 * seen after j2objc translation.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nullable;

@AutoValue
public abstract class UserAxMode {
    public abstract String uid();

    @SerializedName("ve_name") public @Nullable abstract String veName();

    @SerializedName("ax_mode") public abstract int axMode();

    public static TypeAdapter<UserAxMode> typeAdapter(Gson gson) {
        return new AutoValue_UserAxMode.GsonTypeAdapter(gson);
    }

    /**
     * Uses the builder from the generated $AutoValue_ class; build throws IllegalStateException if
     * uid or axMode was never set, while veName may be left out.
     */
    public static Builder builder() {
        return new $AutoValue_UserAxMode.Builder();
    }

    @ObjectiveCName("createWithUid:withVeName:withAxMode:")
    public static UserAxMode create(String uid, String veName, int axMode) {
        return new AutoValue_UserAxMode(uid, veName, axMode);
    }

    @AutoValue.Builder
    public abstract static class Builder {

        @ObjectiveCName("uid:")
        public abstract Builder uid(String uid);
        @ObjectiveCName("veName:")
        public abstract Builder veName(String veName);
        @ObjectiveCName("axMode:")
        public abstract Builder axMode(int axMode);
        public abstract UserAxMode build();
    }
}

/*
 * Immutable record of a uid plus two optional strings, ve_name and push_profile, produced by its
 * builder or by Gson through the generated adapter.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nullable;

@AutoValue
public abstract class UserPushProfile {
    public abstract String uid();

    @SerializedName("ve_name") public @Nullable abstract String veName();

    /**
     * Read from JSON key push_profile; if the key is absent from the input, the value is null.
     */
    @SerializedName("push_profile") public @Nullable abstract String pushProfile();

    public static TypeAdapter<UserPushProfile> typeAdapter(Gson gson) {
        return new AutoValue_UserPushProfile.GsonTypeAdapter(gson);
    }

    /**
     * Only uid is required: build fails with IllegalStateException when it is unset, while veName
     * and pushProfile stay null if skipped.
     */
    public static Builder builder() {
        return new $AutoValue_UserPushProfile.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @ObjectiveCName("uid:")
        public abstract Builder uid(String uid);
        @ObjectiveCName("veName:")
        public abstract Builder veName(String veName);
        @ObjectiveCName("pushProfile:")
        public abstract Builder pushProfile(String pushProfile);
        public abstract UserPushProfile build();
    }
}

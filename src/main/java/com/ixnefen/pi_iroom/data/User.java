/*
 * Immutable user identity made of a uid and an optional name stored under JSON key ve_name, built
 * by create or read by Gson.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.ixnefen.pi_iroom.utils.TextUtils;

import javax.annotation.Nullable;

@AutoValue
public abstract class User {
    public abstract String uid();

    @SerializedName("ve_name") public @Nullable abstract String veName();

    public static TypeAdapter<User> typeAdapter(Gson gson) {
        return new AutoValue_User.GsonTypeAdapter(gson);
    }

    /**
     * Treats a null user the same as a user whose uid TextUtils reports as empty, so callers need
     * no separate null check.
     */
    public static boolean isEmpty(User user) {
        return user == null || TextUtils.isEmpty(user.uid());
    }

    public static User create(String uid, String user_veName) {
        return new AutoValue_User(uid, user_veName);
    }
}

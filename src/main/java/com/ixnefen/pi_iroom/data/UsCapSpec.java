/*
 * Immutable value of cap, cinfo and key strings that Gson serializes through the generated
 * adapter. Only cinfo may be null, and AutoValue makes create throw NullPointerException for a
 * null cap or key.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nullable;

@AutoValue
public abstract class UsCapSpec {

    public abstract String cap();

    @Nullable
    public abstract String cinfo();

    public abstract String key();

    @ObjectiveCName("createWithKey:withCap:withCInfo:")
    public static UsCapSpec create(String cap, String cinfo, String key) {
        return new AutoValue_UsCapSpec(cap, cinfo, key);
    }

    public static TypeAdapter<UsCapSpec> typeAdapter(Gson gson) {
        return new AutoValue_UsCapSpec.GsonTypeAdapter(gson);
    }
}

/*
 * Immutable request payload, serialized by a generated Gson adapter, carrying a client SDK
 * version, device and group id, plus an optional uid and srid list.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
public abstract class ReportAliveRequest {

    public static TypeAdapter<ReportAliveRequest> typeAdapter(Gson gson) {
        return new AutoValue_ReportAliveRequest.GsonTypeAdapter(gson);
    }

    /**
     * Arguments follow accessor order. The generated constructor throws NullPointerException for a
     * null client_sdk_version, device or group_id, because only uid and srids are Nullable.
     */
    public static ReportAliveRequest create(String client_sdk_version, String device, String group_id, @Nullable String uid, @Nullable List<String> srids) {
        return new AutoValue_ReportAliveRequest(client_sdk_version, device, group_id, uid, srids);
    }

    public abstract String client_sdk_version();

    public abstract String device();

    public abstract String group_id();

    @Nullable
    public abstract String uid();

    @Nullable
    public abstract List<String> srids();
}

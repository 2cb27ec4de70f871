/*
 * Immutable result holding one long, last_active, which can only be obtained by deserializing JSON
 * through the generated Gson adapter, since the class has no factory or builder.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class ReportAliveResult {
    public static TypeAdapter<ReportAliveResult> typeAdapter(Gson gson) {
        return new AutoValue_ReportAliveResult.GsonTypeAdapter(gson);
    }

    public abstract long last_active();
}

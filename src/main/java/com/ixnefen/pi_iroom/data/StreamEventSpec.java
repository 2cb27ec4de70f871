/*
 * Immutable wrapper around one content string, serialized by Gson through the adapter that
 * typeAdapter returns; content is required, so AutoValue rejects null in create.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class StreamEventSpec {

    public abstract String content();

    public static StreamEventSpec create(String content) {
        return new AutoValue_StreamEventSpec(content);
    }
    public static TypeAdapter<StreamEventSpec> typeAdapter(Gson gson) {
        return new AutoValue_StreamEventSpec.GsonTypeAdapter(gson);
    }
}

/*
 * Converts CheckedUser values to and from JSON objects with a uid string, an optional ve_name
 * string and a streaming boolean. Write emits them in that order and writes JSON null for a null
 * string. Read accepts them in any order and defaults missing or null members, giving null strings
 * and false for streaming, then builds the value through the package-private constructor. Both
 * strings share one cached String adapter, and streaming uses a cached Boolean adapter; each is
 * fetched lazily from the supplied Gson.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import javax.annotation.Nullable;

final class AutoValue_CheckedUser extends $AutoValue_CheckedUser {
    AutoValue_CheckedUser(String uid, @Nullable String ve_name, boolean streaming) {
        super(uid, ve_name, streaming);
    }

    public static final class GsonTypeAdapter extends TypeAdapter<CheckedUser> {

        private final Gson gson;
        private volatile TypeAdapter<String> string_adapter;
        /**
         * Starts null and is filled on first use. Volatile publishes it to other threads, and a
         * race only repeats the getAdapter call.
         */
        private volatile TypeAdapter<Boolean> boolean__adapter;

        public GsonTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter jsonWriter, CheckedUser object) throws IOException {
            // A null user becomes JSON null, which read maps back to null.
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("uid");
            if (object.uid() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> string_adapter = this.string_adapter;
                if (string_adapter == null) {
                    this.string_adapter = string_adapter = gson.getAdapter(String.class);
                }
                string_adapter.write(jsonWriter, object.uid());
            }
            jsonWriter.name("ve_name");
            if (object.ve_name() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> string_adapter1 = this.string_adapter;
                if (string_adapter1 == null) {
                    this.string_adapter = string_adapter1 = gson.getAdapter(String.class);
                }
                string_adapter1.write(jsonWriter, object.ve_name());
            }
            jsonWriter.name("streaming");
            TypeAdapter<Boolean> boolean__adapter = this.boolean__adapter;
            if (boolean__adapter == null) {
                this.boolean__adapter = boolean__adapter = gson.getAdapter(Boolean.class);
            }
            // streaming is boxed and always written, so false appears as "streaming":false rather
            // than being left out.
            boolean__adapter.write(jsonWriter, object.streaming());
            jsonWriter.endObject();
        }

        @Override
        public CheckedUser read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            String uid = null;
            String ve_name = null;
            // A missing streaming key leaves false, so {"uid":"u1"} reads as uid "u1", ve_name
            // null and streaming false.
            boolean streaming = false;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // Consuming a JSON null here keeps the default. It also keeps the
                // Boolean-to-boolean unboxing below from seeing null, so "streaming":null reads as
                // false.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                // Key matching is exact; unknown keys are skipped, and a repeated key keeps its
                // last value.
                switch (_name) {
                    case "uid": {
                        TypeAdapter<String> string_adapter = this.string_adapter;
                        if (string_adapter == null) {
                            this.string_adapter = string_adapter = gson.getAdapter(String.class);
                        }
                        uid = string_adapter.read(jsonReader);
                        break;
                    }
                    case "ve_name": {
                        TypeAdapter<String> string_adapter1 = this.string_adapter;
                        if (string_adapter1 == null) {
                            this.string_adapter = string_adapter1 = gson.getAdapter(String.class);
                        }
                        ve_name = string_adapter1.read(jsonReader);
                        break;
                    }
                    case "streaming": {
                        TypeAdapter<Boolean> boolean__adapter = this.boolean__adapter;
                        if (boolean__adapter == null) {
                            this.boolean__adapter = boolean__adapter = gson.getAdapter(Boolean.class);
                        }
                        streaming = boolean__adapter.read(jsonReader);
                        break;
                    }
                    default: {
                        jsonReader.skipValue();
                    }
                }
            }
            jsonReader.endObject();
            return new AutoValue_CheckedUser(uid, ve_name, streaming);
        }
    }
}

/*
 * Converts ChangeRefreshResultSpec.Sig values to and from JSON objects with a nullable url string
 * and four integers: transport, timeout, reconnection_attempts and reconnection_delay. Write emits
 * these five members in a fixed order. Read accepts them in any order, fills defaults for missing
 * ones, and then builds the value through the package-private constructor. A lazily fetched String
 * adapter serves url, and one lazily fetched Integer adapter serves all four integers; both come
 * from the Gson passed in at construction.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import javax.annotation.Nullable;

final class AutoValue_ChangeRefreshResultSpec_Sig extends $AutoValue_ChangeRefreshResultSpec_Sig {
    AutoValue_ChangeRefreshResultSpec_Sig(
            @Nullable String url,
            int transport,
            int timeout,
            int reconnection_attempts,
            int reconnection_delay) {
        super(url, transport, timeout, reconnection_attempts, reconnection_delay);
    }

    public static final class GsonTypeAdapter extends TypeAdapter<ChangeRefreshResultSpec.Sig> {

        private final Gson gson;
        /**
         * Each adapter field starts null and is set on first use from gson. Volatile makes the
         * stored adapter visible to other threads, and a race at worst fetches it twice.
         */
        private volatile TypeAdapter<String> string_adapter;
        private volatile TypeAdapter<Integer> int__adapter;

        public GsonTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter jsonWriter, ChangeRefreshResultSpec.Sig object) throws IOException {
            // A null Sig becomes JSON null, which read turns back into a null result.
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("url");
            // A null url is written as an explicit null without touching the String adapter.
            // Whether the name and the null reach the output depends on the writer's
            // serializeNulls setting.
            if (object.url() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> string_adapter = this.string_adapter;
                if (string_adapter == null) {
                    this.string_adapter = string_adapter = gson.getAdapter(String.class);
                }
                string_adapter.write(jsonWriter, object.url());
            }
            jsonWriter.name("transport");
            // The four integer members share the same cached adapter. Each block reads the
            // volatile field into a local once and fetches from gson only if it is still null.
            TypeAdapter<Integer> int__adapter = this.int__adapter;
            if (int__adapter == null) {
                this.int__adapter = int__adapter = gson.getAdapter(Integer.class);
            }
            // The primitive is boxed, so transport and the other ints always appear in the output,
            // zero included.
            int__adapter.write(jsonWriter, object.transport());
            jsonWriter.name("timeout");
            TypeAdapter<Integer> int__adapter1 = this.int__adapter;
            if (int__adapter1 == null) {
                this.int__adapter = int__adapter1 = gson.getAdapter(Integer.class);
            }
            int__adapter1.write(jsonWriter, object.timeout());
            jsonWriter.name("reconnection_attempts");
            TypeAdapter<Integer> int__adapter2 = this.int__adapter;
            if (int__adapter2 == null) {
                this.int__adapter = int__adapter2 = gson.getAdapter(Integer.class);
            }
            int__adapter2.write(jsonWriter, object.reconnection_attempts());
            jsonWriter.name("reconnection_delay");
            TypeAdapter<Integer> int__adapter3 = this.int__adapter;
            if (int__adapter3 == null) {
                this.int__adapter = int__adapter3 = gson.getAdapter(Integer.class);
            }
            int__adapter3.write(jsonWriter, object.reconnection_delay());
            jsonWriter.endObject();
        }

        @Override
        public ChangeRefreshResultSpec.Sig read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            // url stays null and the ints stay 0 when their keys are missing.
            String url = null;
            int transport = 0;
            int timeout = 0;
            int reconnection_attempts = 0;
            int reconnection_delay = 0;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // A key whose value is JSON null is consumed and skipped, leaving its default. So
                // "url":null and an absent url both read as null, and "timeout":null reads as 0.
                // This also keeps the unboxing below from seeing null.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                // Matching is exact and case-sensitive, and a repeated key overwrites the earlier
                // value. For instance, {"timeout":30,"timeout":45,"foo":1} yields timeout 45,
                // skips foo, and leaves url null and the other ints 0.
                switch (_name) {
                    case "url": {
                        TypeAdapter<String> string_adapter = this.string_adapter;
                        if (string_adapter == null) {
                            this.string_adapter = string_adapter = gson.getAdapter(String.class);
                        }
                        url = string_adapter.read(jsonReader);
                        break;
                    }
                    case "transport": {
                        TypeAdapter<Integer> int__adapter = this.int__adapter;
                        if (int__adapter == null) {
                            this.int__adapter = int__adapter = gson.getAdapter(Integer.class);
                        }
                        transport = int__adapter.read(jsonReader);
                        break;
                    }
                    case "timeout": {
                        TypeAdapter<Integer> int__adapter1 = this.int__adapter;
                        if (int__adapter1 == null) {
                            this.int__adapter = int__adapter1 = gson.getAdapter(Integer.class);
                        }
                        timeout = int__adapter1.read(jsonReader);
                        break;
                    }
                    case "reconnection_attempts": {
                        TypeAdapter<Integer> int__adapter2 = this.int__adapter;
                        if (int__adapter2 == null) {
                            this.int__adapter = int__adapter2 = gson.getAdapter(Integer.class);
                        }
                        reconnection_attempts = int__adapter2.read(jsonReader);
                        break;
                    }
                    case "reconnection_delay": {
                        TypeAdapter<Integer> int__adapter3 = this.int__adapter;
                        if (int__adapter3 == null) {
                            this.int__adapter = int__adapter3 = gson.getAdapter(Integer.class);
                        }
                        reconnection_delay = int__adapter3.read(jsonReader);
                        break;
                    }
                    default: {
                        jsonReader.skipValue();
                    }
                }
            }
            jsonReader.endObject();
            return new AutoValue_ChangeRefreshResultSpec_Sig(
                    url, transport, timeout, reconnection_attempts, reconnection_delay);
        }
    }
}

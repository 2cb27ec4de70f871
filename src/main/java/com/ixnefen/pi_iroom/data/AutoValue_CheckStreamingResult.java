/*
 * Converts CheckStreamingResult values to and from JSON objects with a room_id string and a users
 * array of CheckedUser. Write emits room_id and then users, using JSON null for either if it is
 * absent. Read accepts them in any order, leaves missing or null members as null, and builds the
 * value through the package-private constructor. The String adapter and the List<CheckedUser>
 * adapter are each fetched from the supplied Gson on first use and cached.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

final class AutoValue_CheckStreamingResult extends $AutoValue_CheckStreamingResult {
    AutoValue_CheckStreamingResult(String room_id, List<CheckedUser> users) {
        super(room_id, users);
    }

    public static final class GsonTypeAdapter extends TypeAdapter<CheckStreamingResult> {

        private final Gson gson;
        private volatile TypeAdapter<String> string_adapter;
        /**
         * Volatile, so an adapter stored by one thread is seen by others. If two threads race,
         * each looks it up and the later store wins.
         */
        private volatile TypeAdapter<List<CheckedUser>> list__checkedUser_adapter;

        public GsonTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter jsonWriter, CheckStreamingResult object) throws IOException {
            // A null result object becomes JSON null, and read turns that back into null.
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("room_id");
            if (object.room_id() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> string_adapter = this.string_adapter;
                if (string_adapter == null) {
                    this.string_adapter = string_adapter = gson.getAdapter(String.class);
                }
                string_adapter.write(jsonWriter, object.room_id());
            }
            jsonWriter.name("users");
            if (object.users() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<List<CheckedUser>> list__checkedUser_adapter = this.list__checkedUser_adapter;
                if (list__checkedUser_adapter == null) {
                    // The parameterized TypeToken keeps CheckedUser as the element type, and the
                    // cast narrows the wildcard adapter that getAdapter returns. Each element is
                    // then handled by the adapter Gson resolves for CheckedUser.
                    this.list__checkedUser_adapter = list__checkedUser_adapter =
                            (TypeAdapter<List<CheckedUser>>) gson.getAdapter(TypeToken.getParameterized(List.class, CheckedUser.class));
                }
                list__checkedUser_adapter.write(jsonWriter, object.users());
            }
            jsonWriter.endObject();
        }

        @Override
        public CheckStreamingResult read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            String room_id = null;
            List<CheckedUser> users = null;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // A JSON null for a member is consumed and treated like an absent key, so the
                // local keeps its null default.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                // Unknown keys are skipped whole, and a repeated key keeps its last value. For
                // example, {"users":null,"room_id":"a","room_id":"b"} gives room_id "b" and null
                // users.
                switch (_name) {
                    case "room_id": {
                        TypeAdapter<String> string_adapter = this.string_adapter;
                        if (string_adapter == null) {
                            this.string_adapter = string_adapter = gson.getAdapter(String.class);
                        }
                        room_id = string_adapter.read(jsonReader);
                        break;
                    }
                    case "users": {
                        TypeAdapter<List<CheckedUser>> list__checkedUser_adapter = this.list__checkedUser_adapter;
                        if (list__checkedUser_adapter == null) {
                            this.list__checkedUser_adapter = list__checkedUser_adapter =
                                    (TypeAdapter<List<CheckedUser>>) gson.getAdapter(TypeToken.getParameterized(List.class, CheckedUser.class));
                        }
                        users = list__checkedUser_adapter.read(jsonReader);
                        break;
                    }
                    default: {
                        jsonReader.skipValue();
                    }
                }
            }
            jsonReader.endObject();
            return new AutoValue_CheckStreamingResult(room_id, users);
        }
    }
}

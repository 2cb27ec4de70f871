/*
 * Converts CheckStreamingRequest values to and from JSON objects with four strings
 * (client_sdk_version, device, group_id, room_id) and a users array of CheckedUser. Write emits
 * the five members in a fixed order and turns any null member into a JSON null. Read accepts them
 * in any order and builds the value through the package-private constructor. One lazily fetched
 * String adapter serves all four strings. A separately cached list adapter handles users,
 * converting each element with whatever adapter the same Gson resolves for CheckedUser.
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

final class AutoValue_CheckStreamingRequest extends $AutoValue_CheckStreamingRequest {
    /**
     * Values go to the superclass constructor in the order client_sdk_version, device, group_id,
     * room_id, users, which is the same order read passes its locals.
     */
    AutoValue_CheckStreamingRequest(
            String client_sdk_version, String device, String group_id, String room_id, List<CheckedUser> users) {
        super(client_sdk_version, device, group_id, room_id, users);
    }

    public static final class GsonTypeAdapter extends TypeAdapter<CheckStreamingRequest> {

        private final Gson gson;
        private volatile TypeAdapter<String> string_adapter;
        /**
         * Like string_adapter, this starts null and is filled on first use. It is volatile so
         * other threads see the stored adapter, and a race only repeats the lookup.
         */
        private volatile TypeAdapter<List<CheckedUser>> list__checkedUser_adapter;

        public GsonTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter jsonWriter, CheckStreamingRequest object) throws IOException {
            // A null request becomes JSON null, which read maps back to null.
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("client_sdk_version");
            // Each string member is checked first. A null one is written as JSON null without the
            // adapter, so the key is still named and the writer's serializeNulls setting decides
            // whether it appears.
            if (object.client_sdk_version() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> string_adapter = this.string_adapter;
                if (string_adapter == null) {
                    this.string_adapter = string_adapter = gson.getAdapter(String.class);
                }
                string_adapter.write(jsonWriter, object.client_sdk_version());
            }
            jsonWriter.name("device");
            if (object.device() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> string_adapter1 = this.string_adapter;
                if (string_adapter1 == null) {
                    this.string_adapter = string_adapter1 = gson.getAdapter(String.class);
                }
                string_adapter1.write(jsonWriter, object.device());
            }
            jsonWriter.name("group_id");
            if (object.group_id() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> string_adapter2 = this.string_adapter;
                if (string_adapter2 == null) {
                    this.string_adapter = string_adapter2 = gson.getAdapter(String.class);
                }
                string_adapter2.write(jsonWriter, object.group_id());
            }
            jsonWriter.name("room_id");
            if (object.room_id() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> string_adapter3 = this.string_adapter;
                if (string_adapter3 == null) {
                    this.string_adapter = string_adapter3 = gson.getAdapter(String.class);
                }
                string_adapter3.write(jsonWriter, object.room_id());
            }
            jsonWriter.name("users");
            if (object.users() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<List<CheckedUser>> list__checkedUser_adapter = this.list__checkedUser_adapter;
                if (list__checkedUser_adapter == null) {
                    // The element type must be supplied through TypeToken.getParameterized because
                    // List.class alone loses it. getAdapter then returns a wildcard-typed adapter,
                    // hence the unchecked cast.
                    this.list__checkedUser_adapter = list__checkedUser_adapter =
                            (TypeAdapter<List<CheckedUser>>) gson.getAdapter(TypeToken.getParameterized(List.class, CheckedUser.class));
                }
                // Writes a JSON array with one entry per user in list order; an empty list gives
                // [].
                list__checkedUser_adapter.write(jsonWriter, object.users());
            }
            jsonWriter.endObject();
        }

        @Override
        public CheckStreamingRequest read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            // Missing members stay null, since there are no primitive defaults here.
            String client_sdk_version = null;
            String device = null;
            String group_id = null;
            String room_id = null;
            List<CheckedUser> users = null;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // A member whose value is JSON null is consumed and skipped, so it reads as null
                // just like an absent key.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                // Keys are matched exactly and repeats overwrite earlier values. Unknown keys fall
                // to skipValue, which skips nested arrays or objects whole. For example,
                // {"room_id":"r","users":[],"meta":{"a":1}} gives room_id "r" and an empty users
                // list, leaves the other strings null, and ignores meta.
                switch (_name) {
                    case "client_sdk_version": {
                        TypeAdapter<String> string_adapter = this.string_adapter;
                        if (string_adapter == null) {
                            this.string_adapter = string_adapter = gson.getAdapter(String.class);
                        }
                        client_sdk_version = string_adapter.read(jsonReader);
                        break;
                    }
                    case "device": {
                        TypeAdapter<String> string_adapter1 = this.string_adapter;
                        if (string_adapter1 == null) {
                            this.string_adapter = string_adapter1 = gson.getAdapter(String.class);
                        }
                        device = string_adapter1.read(jsonReader);
                        break;
                    }
                    case "group_id": {
                        TypeAdapter<String> string_adapter2 = this.string_adapter;
                        if (string_adapter2 == null) {
                            this.string_adapter = string_adapter2 = gson.getAdapter(String.class);
                        }
                        group_id = string_adapter2.read(jsonReader);
                        break;
                    }
                    case "room_id": {
                        TypeAdapter<String> string_adapter3 = this.string_adapter;
                        if (string_adapter3 == null) {
                            this.string_adapter = string_adapter3 = gson.getAdapter(String.class);
                        }
                        room_id = string_adapter3.read(jsonReader);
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
            return new AutoValue_CheckStreamingRequest(client_sdk_version, device, group_id, room_id, users);
        }
    }
}

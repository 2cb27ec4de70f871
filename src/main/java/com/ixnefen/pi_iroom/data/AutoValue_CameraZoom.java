/*
 * Converts the one-field CameraZoom value to and from JSON, storing ratio under the short key "a".
 * The subclass only forwards ratio to its superclass, and the nested adapter writes and reads the
 * object, caching Gson's Float adapter on first use.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_CameraZoom extends $AutoValue_CameraZoom {

  AutoValue_CameraZoom(
      float ratio) {
    super(ratio);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<CameraZoom> {
    private final Gson gson;
    private volatile TypeAdapter<Float> floatAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, CameraZoom object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      // The key is "a", not "ratio", so JSON from other code must use "a" for this value to be
      // read back.
      jsonWriter.name("a");
      TypeAdapter<Float> floatAdapter1 = this.floatAdapter;
      if (floatAdapter1 == null) {
        floatAdapter1 = gson.getAdapter(Float.class);
        this.floatAdapter = floatAdapter1;
      }
      floatAdapter1.write(jsonWriter, object.ratio());
      jsonWriter.endObject();
    }

    @Override
    public CameraZoom read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Stays 0.0f when "a" is missing or null; for {"a":1.5} the loop sets it to 1.5, and any
      // other key is skipped.
      float ratio = 0.0f;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "a": {
            TypeAdapter<Float> floatAdapter1 = this.floatAdapter;
            if (floatAdapter1 == null) {
              floatAdapter1 = gson.getAdapter(Float.class);
              this.floatAdapter = floatAdapter1;
            }
            // Unboxing is reached only for non-null JSON values, because null values were skipped
            // above.
            ratio = floatAdapter1.read(jsonReader);
            break;
          }
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_CameraZoom(
          ratio);
    }
  }
}

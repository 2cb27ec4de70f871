/*
 * Maps CmdTargetSpec to a JSON object with the single key uid and back, through a nested Gson
 * TypeAdapter that hands the string itself to Gson's String adapter, looked up once and cached.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_CmdTargetSpec extends $AutoValue_CmdTargetSpec {

  public static final class GsonTypeAdapter extends TypeAdapter<CmdTargetSpec> {
    private final Gson gson;
    private volatile TypeAdapter<String> stringAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, CmdTargetSpec object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("uid");
      // A null uid still produces the key, with a JSON null value.
      if (object.uid() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.uid());
      }
      jsonWriter.endObject();
    }

    @Override
    public CmdTargetSpec read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      String uid = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A null value is consumed and ignored, which leaves uid null, the same result as when the
        // key is absent: both {} and {"uid":null} read as a null uid.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "uid": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            uid = stringAdapter.read(jsonReader);
            break;
          }
          // Any other key has its whole value skipped, nested objects included, so extra fields do
          // not break parsing. If uid appears twice, the later value wins.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_CmdTargetSpec(uid);
    }
  }

  AutoValue_CmdTargetSpec(final String uid) {
    super(uid);
  }
}

/*
 * Converts CmdSpec values to and from JSON objects with the keys rid, srid and cmd, through the
 * nested GsonTypeAdapter that Gson calls for each value it serializes or parses. The adapter
 * borrows Gson's own Long and String adapters, fetches each on first use and caches it in a
 * volatile field that write and read share. Reading collects the three values in locals and builds
 * the instance only after the closing brace.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_CmdSpec extends $AutoValue_CmdSpec {

  public static final class GsonTypeAdapter extends TypeAdapter<CmdSpec> {
    private final Gson gson;
    /**
     * Null until first needed. Two threads racing here can at worst each fetch the adapter from
     * gson, and the volatile write makes the stored reference visible to other threads.
     */
    private volatile TypeAdapter<Long> longAdapter;
    private volatile TypeAdapter<String> stringAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, CmdSpec object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("rid");
      // Copying the field into a local means the null check and the later use see the same
      // reference, even if another thread sets the field in between.
      TypeAdapter<Long> longAdapter = this.longAdapter;
      if (longAdapter == null) {
        this.longAdapter = longAdapter = gson.getAdapter(Long.class);
      }
      longAdapter.write(jsonWriter, object.rid());
      jsonWriter.name("srid");
      // A null srid or cmd is written as an explicit JSON null rather than left out, so every key
      // is always present in the output.
      if (object.srid() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.srid());
      }
      jsonWriter.name("cmd");
      if (object.cmd() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.cmd());
      }
      jsonWriter.endObject();
    }

    @Override
    public CmdSpec read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      long rid = 0L;
      String srid = null;
      String cmd = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A JSON null under any key is consumed and ignored, so that field keeps its default: rid
        // stays 0 and the strings stay null. This also stops a null from reaching the unboxing
        // into the long rid.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "rid": {
            TypeAdapter<Long> longAdapter = this.longAdapter;
            if (longAdapter == null) {
              this.longAdapter = longAdapter = gson.getAdapter(Long.class);
            }
            rid = longAdapter.read(jsonReader);
            break;
          }
          case "srid": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            srid = stringAdapter.read(jsonReader);
            break;
          }
          case "cmd": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            cmd = stringAdapter.read(jsonReader);
            break;
          }
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_CmdSpec(rid, srid, cmd);
    }
  }

  AutoValue_CmdSpec(
      final long rid,
      final String srid,
      final String cmd) {
    super(rid, srid, cmd);
  }
}

/*
 * Converts CancelSynchronousEventData, which carries a single int id, to and from a JSON object of
 * the form {"id":n}. The subclass forwards id to its superclass; the nested adapter writes the key
 * even when id is 0 and reads it back, caching Gson's Integer adapter in a volatile field on first
 * use.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_CancelSynchronousEventData extends $AutoValue_CancelSynchronousEventData {

  AutoValue_CancelSynchronousEventData(
      int id) {
    super(id);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<CancelSynchronousEventData> {
    private final Gson gson;
    private volatile TypeAdapter<Integer> intAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, CancelSynchronousEventData object) throws IOException {
      // A null object is written as JSON null, which read maps back to null.
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("id");
      TypeAdapter<Integer> intAdapter1 = this.intAdapter;
      if (intAdapter1 == null) {
        intAdapter1 = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter1;
      }
      intAdapter1.write(jsonWriter, object.id());
      jsonWriter.endObject();
    }

    @Override
    public CancelSynchronousEventData read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Missing or null input leaves id at 0, so {} and {"id":0} read the same; with duplicate
      // keys such as {"id":1,"id":2} the last wins and id is 2.
      int id = 0;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "id": {
            TypeAdapter<Integer> intAdapter1 = this.intAdapter;
            if (intAdapter1 == null) {
              intAdapter1 = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter1;
            }
            id = intAdapter1.read(jsonReader);
            break;
          }
          default: {
            // Any key other than "id" is skipped with its whole value.
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_CancelSynchronousEventData(
          id);
    }
  }
}

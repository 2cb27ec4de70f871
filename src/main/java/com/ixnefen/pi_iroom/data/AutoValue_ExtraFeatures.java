/*
 * Reads and writes ExtraFeatures as a JSON object with one integer key, cocos_play, through a
 * nested Gson TypeAdapter that takes Gson's Integer adapter on first use and keeps it in a
 * volatile field.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_ExtraFeatures extends $AutoValue_ExtraFeatures {

  public static final class GsonTypeAdapter extends TypeAdapter<ExtraFeatures> {
    private final Gson gson;
    private volatile TypeAdapter<Integer> intAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, ExtraFeatures object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("cocos_play");
      TypeAdapter<Integer> intAdapter = this.intAdapter;
      if (intAdapter == null) {
        this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
      }
      // The value is written without a null check, so the key is always present, for example
      // {"cocos_play":1}.
      intAdapter.write(jsonWriter, object.cocos_play());
      jsonWriter.endObject();
    }

    @Override
    public ExtraFeatures read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Defaults to 0, which is the result for {}, for {"cocos_play":null} and for an object
      // holding only other keys.
      int cocos_play = 0;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Dropping a null here keeps it from being unboxed into the int local.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "cocos_play": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            cocos_play = intAdapter.read(jsonReader);
            break;
          }
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // A JSON null at the top level returns null above and never reaches this constructor.
      return new AutoValue_ExtraFeatures(cocos_play);
    }
  }

  AutoValue_ExtraFeatures(final int cocos_play) {
    super(cocos_play);
  }
}

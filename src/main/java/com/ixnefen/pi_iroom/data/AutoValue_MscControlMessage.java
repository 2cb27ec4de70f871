/*
 * Maps MscControlMessage to and from a JSON object with the keys "bg", a nullable string, and "p",
 * a list. The list is handled by Gson's adapter for List<MscPeer>, which converts each element
 * with the MscPeer adapter. The nested GsonTypeAdapter fills its String and list adapters on first
 * use and shares them between write and read. read collects the values into the locals background
 * and peers and passes them to the constructor in that order.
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

import javax.annotation.Nullable;

final class AutoValue_MscControlMessage extends $AutoValue_MscControlMessage {

  AutoValue_MscControlMessage(@Nullable final String background, final List<MscPeer> peers) {
    super(background, peers);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<MscControlMessage> {

    private final Gson gson;
    private volatile TypeAdapter<String> stringAdapter;
    /**
     * The parameterized type token is needed because List.class alone would lose the MscPeer
     * element type. getAdapter returns an adapter typed with a wildcard, which is why the cast is
     * unchecked and both methods carry SuppressWarnings.
     */
    private volatile TypeAdapter<List<MscPeer>> listMscPeerAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter jsonWriter, MscControlMessage object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("bg");
      if (object.bg() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          stringAdapter = gson.getAdapter(String.class);
          this.stringAdapter = stringAdapter;
        }
        stringAdapter.write(jsonWriter, object.bg());
      }
      jsonWriter.name("p");
      // A null list is written as "p": null, while an empty list is written as [].
      if (object.p() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<List<MscPeer>> listMscPeerAdapter = this.listMscPeerAdapter;
        if (listMscPeerAdapter == null) {
          listMscPeerAdapter = (TypeAdapter<List<MscPeer>>) gson.getAdapter(TypeToken.getParameterized(List.class, MscPeer.class));
          this.listMscPeerAdapter = listMscPeerAdapter;
        }
        listMscPeerAdapter.write(jsonWriter, object.p());
      }
      jsonWriter.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public MscControlMessage read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      String background = null;
      // If "p" is absent or null, the message is built with a null list rather than an empty one.
      // {"p":[]} gives an empty list.
      List<MscPeer> peers = null;
      while (jsonReader.hasNext()) {
        String jsonName = jsonReader.nextName();
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (jsonName) {
          case "bg": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              stringAdapter = gson.getAdapter(String.class);
              this.stringAdapter = stringAdapter;
            }
            background = stringAdapter.read(jsonReader);
            break;
          }
          case "p": {
            TypeAdapter<List<MscPeer>> listMscPeerAdapter = this.listMscPeerAdapter;
            if (listMscPeerAdapter == null) {
              listMscPeerAdapter = (TypeAdapter<List<MscPeer>>) gson.getAdapter(TypeToken.getParameterized(List.class, MscPeer.class));
              this.listMscPeerAdapter = listMscPeerAdapter;
            }
            peers = listMscPeerAdapter.read(jsonReader);
            break;
          }
          // An unknown key's value is skipped whole, so an unexpected nested array or object does
          // not throw the reader out of step.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_MscControlMessage(
          background,
          peers);
    }
  }
}

/*
 * Converts a StreamEventCmd to and from a JSON object with the keys "srid", "slot" and "events".
 * Writing always emits all three keys; the reference values become null when absent, while slot, a
 * primitive, is always written as a number. Reading accepts keys in any order, skips unknown ones
 * and JSON nulls, and builds the concrete class below. Element adapters come lazily from the
 * supplied Gson and are cached in volatile fields.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_StreamEventCmd extends $AutoValue_StreamEventCmd {

  AutoValue_StreamEventCmd(
      String srid,
      int slot,
      java.util.List<com.ixnefen.pi_iroom.data.StreamEventSpec> events) {
    super(srid, slot, events);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<StreamEventCmd> {
    private final Gson gson;
    private volatile TypeAdapter<String> stringAdapter;
    private volatile TypeAdapter<Integer> integerAdapter;
    /**
     * Cached adapter for the whole list; elements are delegated by Gson to whatever adapter it has
     * registered for StreamEventSpec.
     */
    private volatile TypeAdapter<java.util.List<StreamEventSpec>> listStreamEventSpecAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter jsonWriter, StreamEventCmd object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("srid");
      if (object.srid() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.srid());
      }
      jsonWriter.name("slot");
      // No null check precedes this, because slot is an int and is boxed for the Integer adapter;
      // e.g. slot 3 is written as "slot":3.
      TypeAdapter<Integer> integerAdapter = this.integerAdapter;
      if (integerAdapter == null) {
        this.integerAdapter = integerAdapter = gson.getAdapter(Integer.class);
      }
      integerAdapter.write(jsonWriter, object.slot());
      jsonWriter.name("events");
      if (object.events() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<java.util.List<StreamEventSpec>> listStreamEventSpecAdapter = this.listStreamEventSpecAdapter;
        if (listStreamEventSpecAdapter == null) {
          // Built from a parameterized token so Gson knows the element type; the unchecked cast is
          // why write suppresses warnings.
          this.listStreamEventSpecAdapter = listStreamEventSpecAdapter = (TypeAdapter<java.util.List<StreamEventSpec>>) gson.getAdapter(TypeToken.getParameterized(java.util.List.class, StreamEventSpec.class));
        }
        listStreamEventSpecAdapter.write(jsonWriter, object.events());
      }
      jsonWriter.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public StreamEventCmd read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      String srid = null;
      // Boxed so it can take the adapter's Integer result directly, but it starts at 0, so a
      // missing or null "slot" gives 0 rather than a null that would fail to unbox.
      Integer slot = 0;
      java.util.List<StreamEventSpec> events = null;
      jsonReader.beginObject();
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Nulls are consumed before the switch, so none of the adapters below is ever asked to
        // read a JSON null.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "srid": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            srid = stringAdapter.read(jsonReader);
            continue;
          }
          case "slot": {
            TypeAdapter<Integer> integerAdapter = this.integerAdapter;
            if (integerAdapter == null) {
              this.integerAdapter = integerAdapter = gson.getAdapter(Integer.class);
            }
            // A non-integer number or a string here makes the Integer adapter throw, which aborts
            // the whole read.
            slot = integerAdapter.read(jsonReader);
            continue;
          }
          case "events": {
            TypeAdapter<java.util.List<StreamEventSpec>> listStreamEventSpecAdapter = this.listStreamEventSpecAdapter;
            if (listStreamEventSpecAdapter == null) {
              this.listStreamEventSpecAdapter = listStreamEventSpecAdapter = (TypeAdapter<java.util.List<StreamEventSpec>>) gson.getAdapter(TypeToken.getParameterized(java.util.List.class, StreamEventSpec.class));
            }
            events = listStreamEventSpecAdapter.read(jsonReader);
            continue;
          }
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // slot is unboxed into the int constructor parameter here; srid and events may still be null
      // if their keys were absent.
      return new AutoValue_StreamEventCmd(srid, slot, events);
    }
  }
}

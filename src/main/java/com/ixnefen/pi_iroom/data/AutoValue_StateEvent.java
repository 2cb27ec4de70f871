/*
 * Converts a StateEvent, which holds four FunctionState values, to and from a compact JSON object
 * whose keys are the single letters "a" to "d". Writing emits all four keys in fixed order, with
 * null for absent values. Reading accepts them in any order and builds the concrete class below. A
 * single cached FunctionState adapter, taken from the given Gson on first use, serves all four
 * fields.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_StateEvent extends $AutoValue_StateEvent {

  AutoValue_StateEvent(
      @javax.annotation.Nullable com.ixnefen.pi_iroom.data.FunctionState music_state,
      @javax.annotation.Nullable com.ixnefen.pi_iroom.data.FunctionState metronome_state,
      @javax.annotation.Nullable com.ixnefen.pi_iroom.data.FunctionState camera_zoom_state,
      @javax.annotation.Nullable com.ixnefen.pi_iroom.data.FunctionState external_data) {
    super(music_state, metronome_state, camera_zoom_state, external_data);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<StateEvent> {
    private final Gson gson;
    /**
     * Shared by all four fields, since they all have the same type; filled lazily from whichever
     * field is handled first.
     */
    private volatile TypeAdapter<FunctionState> functionStateAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, StateEvent object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      // Key map, used identically by read: "a" is music_state, "b" metronome_state, "c"
      // camera_zoom_state, "d" external_data; changing a letter here without changing read breaks
      // round trips.
      jsonWriter.name("a");
      if (object.music_state() == null) {
        jsonWriter.nullValue();
      } else {
        // Same lazy lookup is repeated in each branch because any branch may be the first to run,
        // for example when music_state is null.
        TypeAdapter<FunctionState> functionStateAdapter = this.functionStateAdapter;
        if (functionStateAdapter == null) {
          this.functionStateAdapter = functionStateAdapter = gson.getAdapter(FunctionState.class);
        }
        functionStateAdapter.write(jsonWriter, object.music_state());
      }
      jsonWriter.name("b");
      if (object.metronome_state() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<FunctionState> functionStateAdapter = this.functionStateAdapter;
        if (functionStateAdapter == null) {
          this.functionStateAdapter = functionStateAdapter = gson.getAdapter(FunctionState.class);
        }
        functionStateAdapter.write(jsonWriter, object.metronome_state());
      }
      jsonWriter.name("c");
      if (object.camera_zoom_state() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<FunctionState> functionStateAdapter = this.functionStateAdapter;
        if (functionStateAdapter == null) {
          this.functionStateAdapter = functionStateAdapter = gson.getAdapter(FunctionState.class);
        }
        functionStateAdapter.write(jsonWriter, object.camera_zoom_state());
      }
      jsonWriter.name("d");
      if (object.external_data() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<FunctionState> functionStateAdapter = this.functionStateAdapter;
        if (functionStateAdapter == null) {
          this.functionStateAdapter = functionStateAdapter = gson.getAdapter(FunctionState.class);
        }
        functionStateAdapter.write(jsonWriter, object.external_data());
      }
      jsonWriter.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public StateEvent read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      // All four default to null, matching the @Nullable constructor parameters, so any key left
      // out of the input stays null.
      FunctionState music_state = null;
      FunctionState metronome_state = null;
      FunctionState camera_zoom_state = null;
      FunctionState external_data = null;
      jsonReader.beginObject();
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // JSON null values are consumed here, before the switch, so the FunctionState adapter is
        // only ever handed a real value.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        // Letter keys map back to fields exactly as in write; e.g. {"c":{...},"a":null} sets only
        // camera_zoom_state, and if a letter appears twice the later value replaces the earlier
        // one.
        switch (_name) {
          case "a": {
            TypeAdapter<FunctionState> functionStateAdapter = this.functionStateAdapter;
            if (functionStateAdapter == null) {
              this.functionStateAdapter = functionStateAdapter = gson.getAdapter(FunctionState.class);
            }
            music_state = functionStateAdapter.read(jsonReader);
            continue;
          }
          case "b": {
            TypeAdapter<FunctionState> functionStateAdapter = this.functionStateAdapter;
            if (functionStateAdapter == null) {
              this.functionStateAdapter = functionStateAdapter = gson.getAdapter(FunctionState.class);
            }
            metronome_state = functionStateAdapter.read(jsonReader);
            continue;
          }
          case "c": {
            TypeAdapter<FunctionState> functionStateAdapter = this.functionStateAdapter;
            if (functionStateAdapter == null) {
              this.functionStateAdapter = functionStateAdapter = gson.getAdapter(FunctionState.class);
            }
            camera_zoom_state = functionStateAdapter.read(jsonReader);
            continue;
          }
          case "d": {
            TypeAdapter<FunctionState> functionStateAdapter = this.functionStateAdapter;
            if (functionStateAdapter == null) {
              this.functionStateAdapter = functionStateAdapter = gson.getAdapter(FunctionState.class);
            }
            external_data = functionStateAdapter.read(jsonReader);
            continue;
          }
          // Any other key, including a full-length name like "music_state", has its value skipped
          // rather than read.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_StateEvent(music_state, metronome_state, camera_zoom_state, external_data);
    }
  }
}

/*
 * Converts MixMusicConfigSpec values to and from JSON objects for Gson, using the keys "a" through
 * "i" in place of the property names. The outer class only passes its nine constructor arguments
 * to its superclass, and the nested GsonTypeAdapter does the conversion. write emits every key in
 * a fixed order and looks up Gson's adapters for Integer, Long, Boolean and String the first time
 * each is needed. read accepts keys in any order, keeps a default in a local for each property,
 * and builds a new instance at the end. Both directions share the Gson instance and the four
 * cached adapters.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Holds no logic of its own: the constructor hands every field to the superclass unchanged, and
 * read creates instances through it.
 */
final class AutoValue_MixMusicConfigSpec extends $AutoValue_MixMusicConfigSpec {

  AutoValue_MixMusicConfigSpec(
      final int ssrc,
      final long pzvt,
      final int volume,
      final boolean streaming,
      final boolean remix,
      final boolean music_sync_fix,
      @Nullable final String source,
      @Nullable final String online_url,
      final int music_type) {
    super(
        ssrc,
        pzvt,
        volume,
        streaming,
        remix,
        music_sync_fix,
        source,
        online_url,
        music_type);
  }

  /**
   * The keys map as ssrc "a", pzvt "b", volume "c", streaming "d", remix "e", music_sync_fix "f",
   * source "g", online_url "h" and music_type "i". write and read must use the same mapping. JSON
   * written before a key is renamed is no longer read into that property, because an unknown key
   * is skipped.
   */
  public static final class GsonTypeAdapter extends TypeAdapter<MixMusicConfigSpec> {

    private final Gson gson;
    /**
     * Adapters are filled on first use and kept in volatile fields so that a value stored by one
     * thread is visible to others. If two threads race, both may call gson.getAdapter, and the
     * later store replaces the earlier one.
     */
    private volatile TypeAdapter<Integer> intAdapter;
    private volatile TypeAdapter<Long> longAdapter;
    private volatile TypeAdapter<Boolean> booleanAdapter;
    private volatile TypeAdapter<String> stringAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, MixMusicConfigSpec object) throws IOException {
      // A null spec is written as JSON null rather than an empty object, and read turns that null
      // back into null.
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("a");
      // Each adapter use re-reads the cached field and fills it on a miss. The repeated checks
      // below for intAdapter and booleanAdapter follow the same pattern, so the lookup in gson
      // happens only while the field is still empty.
      TypeAdapter<Integer> intAdapter = this.intAdapter;
      if (intAdapter == null) {
        intAdapter = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter;
      }
      // The primitive values are boxed for the Integer adapter, so key "a" is always written, zero
      // included.
      intAdapter.write(jsonWriter, object.ssrc());
      jsonWriter.name("b");
      TypeAdapter<Long> longAdapter = this.longAdapter;
      if (longAdapter == null) {
        longAdapter = gson.getAdapter(Long.class);
        this.longAdapter = longAdapter;
      }
      longAdapter.write(jsonWriter, object.pzvt());
      jsonWriter.name("c");
      intAdapter = this.intAdapter;
      if (intAdapter == null) {
        intAdapter = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter;
      }
      intAdapter.write(jsonWriter, object.volume());
      jsonWriter.name("d");
      TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
      if (booleanAdapter == null) {
        booleanAdapter = gson.getAdapter(Boolean.class);
        this.booleanAdapter = booleanAdapter;
      }
      booleanAdapter.write(jsonWriter, object.streaming());
      jsonWriter.name("e");
      booleanAdapter = this.booleanAdapter;
      if (booleanAdapter == null) {
        booleanAdapter = gson.getAdapter(Boolean.class);
        this.booleanAdapter = booleanAdapter;
      }
      booleanAdapter.write(jsonWriter, object.remix());
      jsonWriter.name("f");
      booleanAdapter = this.booleanAdapter;
      if (booleanAdapter == null) {
        booleanAdapter = gson.getAdapter(Boolean.class);
        this.booleanAdapter = booleanAdapter;
      }
      booleanAdapter.write(jsonWriter, object.music_sync_fix());
      jsonWriter.name("g");
      // Nullable strings are written as an explicit JSON null, so keys "g" and "h" always appear
      // in the output. The String adapter is looked up only when a value is present.
      if (object.source() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          stringAdapter = gson.getAdapter(String.class);
          this.stringAdapter = stringAdapter;
        }
        stringAdapter.write(jsonWriter, object.source());
      }
      jsonWriter.name("h");
      if (object.online_url() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          stringAdapter = gson.getAdapter(String.class);
          this.stringAdapter = stringAdapter;
        }
        stringAdapter.write(jsonWriter, object.online_url());
      }
      jsonWriter.name("i");
      intAdapter = this.intAdapter;
      if (intAdapter == null) {
        intAdapter = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter;
      }
      intAdapter.write(jsonWriter, object.music_type());
      jsonWriter.endObject();
    }

    @Override
    public MixMusicConfigSpec read(JsonReader jsonReader) throws IOException {
      // A top-level JSON null yields a null spec, which mirrors what write does for a null object.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // These are the values used for keys that are absent or null: 0 for numbers, false for
      // booleans and null for strings. For example, {"a":5} yields ssrc 5, volume 0, streaming
      // false and source null.
      int ssrc = 0;
      long pzvt = 0L;
      int volume = 0;
      boolean streaming = false;
      boolean remix = false;
      boolean music_sync_fix = false;
      String source = null;
      String online_url = null;
      int music_type = 0;
      while (jsonReader.hasNext()) {
        String jsonName = jsonReader.nextName();
        // A null value for any key, known or unknown, is consumed here and leaves its local at the
        // default. So {"c":null} gives volume 0 instead of reaching the Integer adapter.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        // Keys may arrive in any order. If a key repeats, the last value wins, because each case
        // overwrites its local.
        switch (jsonName) {
          case "a": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              intAdapter = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter;
            }
            ssrc = intAdapter.read(jsonReader);
            break;
          }
          case "b": {
            TypeAdapter<Long> longAdapter = this.longAdapter;
            if (longAdapter == null) {
              longAdapter = gson.getAdapter(Long.class);
              this.longAdapter = longAdapter;
            }
            pzvt = longAdapter.read(jsonReader);
            break;
          }
          case "c": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              intAdapter = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter;
            }
            volume = intAdapter.read(jsonReader);
            break;
          }
          case "d": {
            TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
            if (booleanAdapter == null) {
              booleanAdapter = gson.getAdapter(Boolean.class);
              this.booleanAdapter = booleanAdapter;
            }
            streaming = booleanAdapter.read(jsonReader);
            break;
          }
          case "e": {
            TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
            if (booleanAdapter == null) {
              booleanAdapter = gson.getAdapter(Boolean.class);
              this.booleanAdapter = booleanAdapter;
            }
            remix = booleanAdapter.read(jsonReader);
            break;
          }
          case "f": {
            TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
            if (booleanAdapter == null) {
              booleanAdapter = gson.getAdapter(Boolean.class);
              this.booleanAdapter = booleanAdapter;
            }
            music_sync_fix = booleanAdapter.read(jsonReader);
            break;
          }
          case "g": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              stringAdapter = gson.getAdapter(String.class);
              this.stringAdapter = stringAdapter;
            }
            source = stringAdapter.read(jsonReader);
            break;
          }
          case "h": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              stringAdapter = gson.getAdapter(String.class);
              this.stringAdapter = stringAdapter;
            }
            online_url = stringAdapter.read(jsonReader);
            break;
          }
          case "i": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              intAdapter = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter;
            }
            music_type = intAdapter.read(jsonReader);
            break;
          }
          // Unrecognized keys are skipped together with their whole value, which keeps the reader
          // on the next name. This includes the full property names, such as "ssrc".
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // The instance is built only after endObject succeeds, so a truncated or malformed object
      // fails in the reader instead of returning a partly filled spec.
      return new AutoValue_MixMusicConfigSpec(
          ssrc,
          pzvt,
          volume,
          streaming,
          remix,
          music_sync_fix,
          source,
          online_url,
          music_type);
    }
  }
}

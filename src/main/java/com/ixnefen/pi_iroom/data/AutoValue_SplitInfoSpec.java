/*
 * Converts a SplitInfoSpec to and from a JSON object with the keys "old_primary_sroom" and
 * "split". The nested GsonTypeAdapter writes both keys on every call, writing an explicit null for
 * an absent value. It reads keys in any order and returns the concrete value class below. The Gson
 * instance passed in supplies the string and list adapters, each looked up the first time it is
 * needed and then kept for later calls.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Holds the two values and hands them to the superclass unchanged; the adapter's read builds every
 * instance through this constructor.
 */
final class AutoValue_SplitInfoSpec extends $AutoValue_SplitInfoSpec {

  AutoValue_SplitInfoSpec(
      String old_primary_sroom,
      java.util.ArrayList<com.ixnefen.pi_iroom.data.MergeInfoSpec> split) {
    super(old_primary_sroom, split);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<SplitInfoSpec> {
    private final Gson gson;
    /**
     * Volatile so an adapter cached by one thread is visible to others; a race only means two
     * lookups on the same Gson, and the last assignment wins.
     */
    private volatile TypeAdapter<String> stringAdapter;
    private volatile TypeAdapter<java.util.ArrayList<MergeInfoSpec>> arrayListMergeInfoSpecAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter jsonWriter, SplitInfoSpec object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("old_primary_sroom");
      if (object.old_primary_sroom() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        // The field is copied into a local first so it is read once, then filled on first use.
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.old_primary_sroom());
      }
      jsonWriter.name("split");
      if (object.split() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<java.util.ArrayList<MergeInfoSpec>> arrayListMergeInfoSpecAdapter = this.arrayListMergeInfoSpecAdapter;
        if (arrayListMergeInfoSpecAdapter == null) {
          // A parameterized token keeps the element type, which a raw ArrayList.class lookup would
          // lose; the cast is unchecked, hence the suppression.
          this.arrayListMergeInfoSpecAdapter = arrayListMergeInfoSpecAdapter = (TypeAdapter<java.util.ArrayList<MergeInfoSpec>>) gson.getAdapter(TypeToken.getParameterized(java.util.ArrayList.class, MergeInfoSpec.class));
        }
        arrayListMergeInfoSpecAdapter.write(jsonWriter, object.split());
      }
      jsonWriter.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public SplitInfoSpec read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      String old_primary_sroom = null;
      java.util.ArrayList<MergeInfoSpec> split = null;
      jsonReader.beginObject();
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A JSON null for any key is consumed and ignored, so that field keeps its null default.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "old_primary_sroom": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            old_primary_sroom = stringAdapter.read(jsonReader);
            continue;
          }
          case "split": {
            TypeAdapter<java.util.ArrayList<MergeInfoSpec>> arrayListMergeInfoSpecAdapter = this.arrayListMergeInfoSpecAdapter;
            if (arrayListMergeInfoSpecAdapter == null) {
              this.arrayListMergeInfoSpecAdapter = arrayListMergeInfoSpecAdapter = (TypeAdapter<java.util.ArrayList<MergeInfoSpec>>) gson.getAdapter(TypeToken.getParameterized(java.util.ArrayList.class, MergeInfoSpec.class));
            }
            split = arrayListMergeInfoSpecAdapter.read(jsonReader);
            continue;
          }
          // Unknown keys have their whole value skipped, nested objects included, so the loop
          // stays aligned on the next name.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // Missing keys leave nulls; for a repeated key the last value read wins; e.g.
      // {"split":null,"extra":5} yields both fields null.
      return new AutoValue_SplitInfoSpec(old_primary_sroom, split);
    }
  }
}

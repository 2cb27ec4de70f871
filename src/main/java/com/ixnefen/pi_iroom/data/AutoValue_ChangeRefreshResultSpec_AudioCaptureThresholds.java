/*
 * Converts ChangeRefreshResultSpec.AudioCaptureThresholds values to and from JSON objects that
 * hold six integer members: cint, died, lcif, clci, chty and mtry. The nested adapter's write
 * emits them in that fixed order. Its read accepts them in any order and then builds the value
 * through the package-private constructor of the final class. Both directions share one Integer
 * adapter, taken lazily from the Gson instance passed in at construction.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_ChangeRefreshResultSpec_AudioCaptureThresholds
  extends $AutoValue_ChangeRefreshResultSpec_AudioCaptureThresholds
{
  /**
   * Passes the six ints straight to the superclass constructor in the same order. Read calls this
   * with its parsed locals, so swapping two arguments here would silently swap two fields.
   */
  AutoValue_ChangeRefreshResultSpec_AudioCaptureThresholds(
      int _cint,
      int _died,
      int _lcif,
      int _clci,
      int _chty,
      int _mtry) {
    super(_cint, _died, _lcif, _clci, _chty, _mtry);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<ChangeRefreshResultSpec.AudioCaptureThresholds> {

    private final Gson gson;
    /**
     * One Integer adapter serves all six members. It starts null and is filled on first use. Being
     * volatile lets other threads see the stored adapter, and a race only means getAdapter runs
     * more than once.
     */
    private volatile TypeAdapter<Integer> int__adapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, ChangeRefreshResultSpec.AudioCaptureThresholds object) throws IOException {
      // A null thresholds object becomes a JSON null rather than an empty object, which matches
      // read's null case.
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("cint");
      // Copying the volatile field into a local reads it once. That same local is then used for
      // the fetch-and-store and for the write, and each later member repeats this pattern with a
      // new local.
      TypeAdapter<Integer> int__adapter = this.int__adapter;
      if (int__adapter == null) {
        this.int__adapter = int__adapter = gson.getAdapter(Integer.class);
      }
      // The int is boxed for the Integer adapter, so every member is always written, zero
      // included; for example, cint 0 gives "cint":0.
      int__adapter.write(jsonWriter, object.cint());
      jsonWriter.name("died");
      TypeAdapter<Integer> int__adapter1 = this.int__adapter;
      if (int__adapter1 == null) {
        this.int__adapter = int__adapter1 = gson.getAdapter(Integer.class);
      }
      int__adapter1.write(jsonWriter, object.died());
      jsonWriter.name("lcif");
      TypeAdapter<Integer> int__adapter2 = this.int__adapter;
      if (int__adapter2 == null) {
        this.int__adapter = int__adapter2 = gson.getAdapter(Integer.class);
      }
      int__adapter2.write(jsonWriter, object.lcif());
      jsonWriter.name("clci");
      TypeAdapter<Integer> int__adapter3 = this.int__adapter;
      if (int__adapter3 == null) {
        this.int__adapter = int__adapter3 = gson.getAdapter(Integer.class);
      }
      int__adapter3.write(jsonWriter, object.clci());
      jsonWriter.name("chty");
      TypeAdapter<Integer> int__adapter4 = this.int__adapter;
      if (int__adapter4 == null) {
        this.int__adapter = int__adapter4 = gson.getAdapter(Integer.class);
      }
      int__adapter4.write(jsonWriter, object.chty());
      jsonWriter.name("mtry");
      TypeAdapter<Integer> int__adapter5 = this.int__adapter;
      if (int__adapter5 == null) {
        this.int__adapter = int__adapter5 = gson.getAdapter(Integer.class);
      }
      int__adapter5.write(jsonWriter, object.mtry());
      jsonWriter.endObject();
    }

    @Override
    public ChangeRefreshResultSpec.AudioCaptureThresholds read(JsonReader jsonReader) throws IOException {
      // A top-level JSON null is consumed and yields a null result instead of an object.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Members absent from the input keep these zero defaults.
      int cint = 0;
      int died = 0;
      int lcif = 0;
      int clci = 0;
      int chty = 0;
      int mtry = 0;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A member whose value is JSON null is consumed and skipped, so that field stays 0. This
        // check also keeps the later Integer-to-int unboxing from receiving null.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        // Keys match exactly and case-sensitively, and if a key appears twice the later value
        // wins. For example, {"cint":5,"died":null,"extra":[1]} reads cint as 5, leaves died and
        // the other four at 0, and skips extra.
        switch (_name) {
          case "cint": {
            TypeAdapter<Integer> int__adapter = this.int__adapter;
            if (int__adapter == null) {
              this.int__adapter = int__adapter = gson.getAdapter(Integer.class);
            }
            cint = int__adapter.read(jsonReader);
            break;
          }
          case "died": {
            TypeAdapter<Integer> int__adapter1 = this.int__adapter;
            if (int__adapter1 == null) {
              this.int__adapter = int__adapter1 = gson.getAdapter(Integer.class);
            }
            died = int__adapter1.read(jsonReader);
            break;
          }
          case "lcif": {
            TypeAdapter<Integer> int__adapter2 = this.int__adapter;
            if (int__adapter2 == null) {
              this.int__adapter = int__adapter2 = gson.getAdapter(Integer.class);
            }
            lcif = int__adapter2.read(jsonReader);
            break;
          }
          case "clci": {
            TypeAdapter<Integer> int__adapter3 = this.int__adapter;
            if (int__adapter3 == null) {
              this.int__adapter = int__adapter3 = gson.getAdapter(Integer.class);
            }
            clci = int__adapter3.read(jsonReader);
            break;
          }
          case "chty": {
            TypeAdapter<Integer> int__adapter4 = this.int__adapter;
            if (int__adapter4 == null) {
              this.int__adapter = int__adapter4 = gson.getAdapter(Integer.class);
            }
            chty = int__adapter4.read(jsonReader);
            break;
          }
          case "mtry": {
            TypeAdapter<Integer> int__adapter5 = this.int__adapter;
            if (int__adapter5 == null) {
              this.int__adapter = int__adapter5 = gson.getAdapter(Integer.class);
            }
            mtry = int__adapter5.read(jsonReader);
            break;
          }
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_ChangeRefreshResultSpec_AudioCaptureThresholds(cint, died, lcif, clci, chty, mtry);
    }
  }

}

/*
 * Converts EncParam to and from a flat JSON object of thirteen integer fields, from data_source to
 * enc_input_yuv_format, through a nested Gson TypeAdapter. All thirteen values go through one
 * Integer adapter, taken from the Gson instance on first use and kept in a volatile field that
 * write and read share. The JSON keys are snake_case while most accessors are camelCase. When a
 * field is renamed or added, the key strings in write, the case labels in read and the constructor
 * argument order must all be kept in step.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_EncParam extends $AutoValue_EncParam {

  public static final class GsonTypeAdapter extends TypeAdapter<EncParam> {
    private final Gson gson;
    /**
     * One cached adapter serves every field because they all share the Integer type. It starts
     * null and is filled by whichever method runs first.
     */
    private volatile TypeAdapter<Integer> intAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, EncParam object) throws IOException {
      // A null EncParam becomes a JSON null, and read turns that back into null, so null survives
      // a round trip.
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("data_source");
      // Every field repeats the same pattern: read the volatile field into a fresh local, fetch
      // from gson if it is still null, then write. After the first fetch every later check finds
      // it set. Concurrent first calls can each fetch, which only repeats the lookup.
      TypeAdapter<Integer> intAdapter = this.intAdapter;
      if (intAdapter == null) {
        this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
      }
      intAdapter.write(jsonWriter, object.dataSource());
      // Keys are written in a fixed order and none is checked for null, so every output object
      // carries all thirteen keys, for example
      // {"data_source":0,"format":0,...,"enc_input_yuv_format":0} for an all-zero instance.
      jsonWriter.name("format");
      TypeAdapter<Integer> intAdapter1 = this.intAdapter;
      if (intAdapter1 == null) {
        this.intAdapter = intAdapter1 = gson.getAdapter(Integer.class);
      }
      intAdapter1.write(jsonWriter, object.format());
      jsonWriter.name("width");
      TypeAdapter<Integer> intAdapter2 = this.intAdapter;
      if (intAdapter2 == null) {
        this.intAdapter = intAdapter2 = gson.getAdapter(Integer.class);
      }
      intAdapter2.write(jsonWriter, object.width());
      jsonWriter.name("height");
      TypeAdapter<Integer> intAdapter3 = this.intAdapter;
      if (intAdapter3 == null) {
        this.intAdapter = intAdapter3 = gson.getAdapter(Integer.class);
      }
      intAdapter3.write(jsonWriter, object.height());
      jsonWriter.name("bitrate");
      TypeAdapter<Integer> intAdapter4 = this.intAdapter;
      if (intAdapter4 == null) {
        this.intAdapter = intAdapter4 = gson.getAdapter(Integer.class);
      }
      intAdapter4.write(jsonWriter, object.bitrate());
      jsonWriter.name("fps");
      TypeAdapter<Integer> intAdapter5 = this.intAdapter;
      if (intAdapter5 == null) {
        this.intAdapter = intAdapter5 = gson.getAdapter(Integer.class);
      }
      intAdapter5.write(jsonWriter, object.fps());
      jsonWriter.name("key_interval_sec");
      TypeAdapter<Integer> intAdapter6 = this.intAdapter;
      if (intAdapter6 == null) {
        this.intAdapter = intAdapter6 = gson.getAdapter(Integer.class);
      }
      intAdapter6.write(jsonWriter, object.keyIntervalSec());
      jsonWriter.name("enc_profile");
      TypeAdapter<Integer> intAdapter7 = this.intAdapter;
      if (intAdapter7 == null) {
        this.intAdapter = intAdapter7 = gson.getAdapter(Integer.class);
      }
      intAdapter7.write(jsonWriter, object.encProfile());
      // The three adjust ratios are copied through unchanged as integers; this adapter applies no
      // scaling or range check to them.
      jsonWriter.name("adjust_br_min_ratio");
      TypeAdapter<Integer> intAdapter8 = this.intAdapter;
      if (intAdapter8 == null) {
        this.intAdapter = intAdapter8 = gson.getAdapter(Integer.class);
      }
      intAdapter8.write(jsonWriter, object.adjustBrMinRatio());
      jsonWriter.name("adjust_br_max_ratio");
      TypeAdapter<Integer> intAdapter9 = this.intAdapter;
      if (intAdapter9 == null) {
        this.intAdapter = intAdapter9 = gson.getAdapter(Integer.class);
      }
      intAdapter9.write(jsonWriter, object.adjustBrMaxRatio());
      jsonWriter.name("adjust_fps_min_ratio");
      TypeAdapter<Integer> intAdapter10 = this.intAdapter;
      if (intAdapter10 == null) {
        this.intAdapter = intAdapter10 = gson.getAdapter(Integer.class);
      }
      intAdapter10.write(jsonWriter, object.adjustFpsMinRatio());
      jsonWriter.name("enc_bitrate_mode");
      TypeAdapter<Integer> intAdapter11 = this.intAdapter;
      if (intAdapter11 == null) {
        this.intAdapter = intAdapter11 = gson.getAdapter(Integer.class);
      }
      intAdapter11.write(jsonWriter, object.encBitrateMode());
      jsonWriter.name("enc_input_yuv_format");
      TypeAdapter<Integer> intAdapter12 = this.intAdapter;
      if (intAdapter12 == null) {
        this.intAdapter = intAdapter12 = gson.getAdapter(Integer.class);
      }
      intAdapter12.write(jsonWriter, object.encInputYuvFormat());
      jsonWriter.endObject();
    }

    @Override
    public EncParam read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Every field starts at 0 and keeps that value when its key is missing or null, so the
      // result cannot tell an absent field from an explicit 0.
      int data_source = 0;
      int format = 0;
      int width = 0;
      int height = 0;
      int bitrate = 0;
      int fps = 0;
      int key_interval_sec = 0;
      int enc_profile = 0;
      int adjust_br_min_ratio = 0;
      int adjust_br_max_ratio = 0;
      int adjust_fps_min_ratio = 0;
      int enc_bitrate_mode = 0;
      int enc_input_yuv_format = 0;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Skipping nulls before the switch matters for these int locals. If read returned null for
        // a null token, unboxing it into an int would throw a NullPointerException. For example,
        // {"width":1280,"height":null} reads as width 1280 and height 0.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        // A key that appears more than once takes its last value, since each case simply
        // overwrites the local.
        switch (_name) {
          case "data_source": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            data_source = intAdapter.read(jsonReader);
            break;
          }
          case "format": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            format = intAdapter.read(jsonReader);
            break;
          }
          case "width": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            width = intAdapter.read(jsonReader);
            break;
          }
          case "height": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            height = intAdapter.read(jsonReader);
            break;
          }
          case "bitrate": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            // A value that is not a whole number within int range, such as 1.5 or 3000000000,
            // makes Gson's Integer adapter throw, so the whole EncParam read fails instead of
            // truncating the value.
            bitrate = intAdapter.read(jsonReader);
            break;
          }
          case "fps": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            fps = intAdapter.read(jsonReader);
            break;
          }
          case "key_interval_sec": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            key_interval_sec = intAdapter.read(jsonReader);
            break;
          }
          case "enc_profile": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            enc_profile = intAdapter.read(jsonReader);
            break;
          }
          case "adjust_br_min_ratio": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            adjust_br_min_ratio = intAdapter.read(jsonReader);
            break;
          }
          case "adjust_br_max_ratio": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            adjust_br_max_ratio = intAdapter.read(jsonReader);
            break;
          }
          case "adjust_fps_min_ratio": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            adjust_fps_min_ratio = intAdapter.read(jsonReader);
            break;
          }
          case "enc_bitrate_mode": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            enc_bitrate_mode = intAdapter.read(jsonReader);
            break;
          }
          case "enc_input_yuv_format": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              this.intAdapter = intAdapter = gson.getAdapter(Integer.class);
            }
            enc_input_yuv_format = intAdapter.read(jsonReader);
            break;
          }
          // Unrecognized keys are skipped whole, including camelCase spellings such as dataSource,
          // so they leave the matching field at 0 rather than causing a failure.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      // endObject requires the closing brace to come next, which the loop ensures by running until
      // hasNext is false.
      jsonReader.endObject();
      // Arguments are passed by position in the constructor's parameter order. All thirteen are
      // int, so a swap would still compile and silently exchange values.
      return new AutoValue_EncParam(data_source, format, width, height, bitrate, fps, key_interval_sec, enc_profile, adjust_br_min_ratio, adjust_br_max_ratio, adjust_fps_min_ratio, enc_bitrate_mode, enc_input_yuv_format);
    }
  }

  /**
   * Takes the values in JSON key order and passes them unchanged to the superclass.
   */
  AutoValue_EncParam(
      final int data_source,
      final int format,
      final int width,
      final int height,
      final int bitrate,
      final int fps,
      final int key_interval_sec,
      final int enc_profile,
      final int adjust_br_min_ratio,
      final int adjust_br_max_ratio,
      final int adjust_fps_min_ratio,
      final int enc_bitrate_mode,
      final int enc_input_yuv_format) {
    super(data_source, format, width, height, bitrate, fps, key_interval_sec, enc_profile, adjust_br_min_ratio, adjust_br_max_ratio, adjust_fps_min_ratio, enc_bitrate_mode, enc_input_yuv_format);
  }
}

/*
 * Serializes ConfigResult as a JSON object whose only key, rx_config, holds a nested RxConfigSpec.
 * The nested value is handed to whatever adapter the Gson instance returns for RxConfigSpec, so
 * its JSON shape is defined there. This adapter only frames the outer object and caches that
 * delegate in a volatile field on first use.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_ConfigResult extends $AutoValue_ConfigResult {

  public static final class GsonTypeAdapter extends TypeAdapter<ConfigResult> {
    private final Gson gson;
    private volatile TypeAdapter<RxConfigSpec> rxConfigSpecAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, ConfigResult object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("rx_config");
      if (object.rx_config() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<RxConfigSpec> rxConfigSpecAdapter = this.rxConfigSpecAdapter;
        if (rxConfigSpecAdapter == null) {
          this.rxConfigSpecAdapter = rxConfigSpecAdapter = gson.getAdapter(RxConfigSpec.class);
        }
        rxConfigSpecAdapter.write(jsonWriter, object.rx_config());
      }
      jsonWriter.endObject();
    }

    @Override
    public ConfigResult read(JsonReader jsonReader) throws IOException {
      // A top-level JSON null yields a null ConfigResult, not an instance with a null rx_config.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      RxConfigSpec rx_config = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A null rx_config is skipped before the delegate sees it, which leaves rx_config null.
        // Every non-null value under that key is parsed by the delegate, which must consume the
        // whole nested value.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "rx_config": {
            TypeAdapter<RxConfigSpec> rxConfigSpecAdapter = this.rxConfigSpecAdapter;
            if (rxConfigSpecAdapter == null) {
              this.rxConfigSpecAdapter = rxConfigSpecAdapter = gson.getAdapter(RxConfigSpec.class);
            }
            rx_config = rxConfigSpecAdapter.read(jsonReader);
            break;
          }
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_ConfigResult(rx_config);
    }
  }

  AutoValue_ConfigResult(final RxConfigSpec rx_config) {
    super(rx_config);
  }
}

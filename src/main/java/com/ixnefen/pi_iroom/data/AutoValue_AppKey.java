/*
 * Converts the ten-field AppKey record to and from JSON through Gson. The subclass only forwards
 * its constructor arguments, and the nested GsonTypeAdapter does the work. Its write method emits
 * one JSON object with a fixed key per field. Its read method walks an object's keys in any order,
 * collects the values into locals and builds a new AutoValue_AppKey from them. The String and
 * Integer delegates are fetched lazily and cached in fields that write and read share, so one
 * adapter instance can serve many calls.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The class and its constructor are package-private, so code elsewhere sees these objects as
 * AppKey, for example as returned by the adapter's read.
 */
final class AutoValue_AppKey extends $AutoValue_AppKey {

  /**
   * Forwards all ten values unchanged and in the same order to the superclass constructor; read
   * calls this with its locals in that order, so adding or reordering a field means changing both
   * lists.
   */
  AutoValue_AppKey(
      String group_id,
      int nd_select,
      int rs_port,
      int pis_port,
      String domain,
      int rs_transport,
      int rs_timeout,
      int http_over_ptcp_th,
      int ws_over_ptcp_th,
      int ws_over_ptcp_hb) {
    super(
        group_id,
        nd_select,
        rs_port,
        pis_port,
        domain,
        rs_transport,
        rs_timeout,
        http_over_ptcp_th,
        ws_over_ptcp_th,
        ws_over_ptcp_hb);
  }

  /**
   * Maps AppKey to a JSON object with the keys group_id, nd_select, rs_port, pis_port, domain,
   * rs_transport, rs_timeout, http_over_ptcp_th, ws_over_ptcp_th and ws_over_ptcp_hb; it holds the
   * Gson instance only to look up delegate adapters.
   */
  public static final class GsonTypeAdapter extends TypeAdapter<AppKey> {
    private final Gson gson;
    /**
     * Both caches start null and are filled on first use; volatile makes a value stored by one
     * thread visible to others, and a race only means getAdapter may be called more than once. A
     * single Integer adapter serves all eight int fields.
     */
    private volatile TypeAdapter<String> stringAdapter;
    private volatile TypeAdapter<Integer> intAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, AppKey object) throws IOException {
      // A null AppKey becomes a JSON null rather than an empty object, which read turns back into
      // null.
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("group_id");
      // A null group_id is written as an explicit null, so the key is always present; the eight
      // int fields cannot be null and are always written, 0 included.
      if (object.group_id() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          stringAdapter = gson.getAdapter(String.class);
          this.stringAdapter = stringAdapter;
        }
        stringAdapter.write(jsonWriter, object.group_id());
      }
      jsonWriter.name("nd_select");
      // The volatile field is read once into a local, filled from gson if empty and stored back;
      // after the first lookup each later int block finds it already set.
      TypeAdapter<Integer> intAdapter = this.intAdapter;
      if (intAdapter == null) {
        intAdapter = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter;
      }
      intAdapter.write(jsonWriter, object.nd_select());
      jsonWriter.name("rs_port");
      TypeAdapter<Integer> intAdapter1 = this.intAdapter;
      if (intAdapter1 == null) {
        intAdapter1 = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter1;
      }
      intAdapter1.write(jsonWriter, object.rs_port());
      jsonWriter.name("pis_port");
      TypeAdapter<Integer> intAdapter2 = this.intAdapter;
      if (intAdapter2 == null) {
        intAdapter2 = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter2;
      }
      intAdapter2.write(jsonWriter, object.pis_port());
      jsonWriter.name("domain");
      if (object.domain() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter1 = this.stringAdapter;
        if (stringAdapter1 == null) {
          stringAdapter1 = gson.getAdapter(String.class);
          this.stringAdapter = stringAdapter1;
        }
        stringAdapter1.write(jsonWriter, object.domain());
      }
      jsonWriter.name("rs_transport");
      TypeAdapter<Integer> intAdapter3 = this.intAdapter;
      if (intAdapter3 == null) {
        intAdapter3 = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter3;
      }
      intAdapter3.write(jsonWriter, object.rs_transport());
      jsonWriter.name("rs_timeout");
      TypeAdapter<Integer> intAdapter4 = this.intAdapter;
      if (intAdapter4 == null) {
        intAdapter4 = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter4;
      }
      intAdapter4.write(jsonWriter, object.rs_timeout());
      jsonWriter.name("http_over_ptcp_th");
      TypeAdapter<Integer> intAdapter5 = this.intAdapter;
      if (intAdapter5 == null) {
        intAdapter5 = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter5;
      }
      intAdapter5.write(jsonWriter, object.http_over_ptcp_th());
      jsonWriter.name("ws_over_ptcp_th");
      TypeAdapter<Integer> intAdapter6 = this.intAdapter;
      if (intAdapter6 == null) {
        intAdapter6 = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter6;
      }
      intAdapter6.write(jsonWriter, object.ws_over_ptcp_th());
      jsonWriter.name("ws_over_ptcp_hb");
      TypeAdapter<Integer> intAdapter7 = this.intAdapter;
      if (intAdapter7 == null) {
        intAdapter7 = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter7;
      }
      intAdapter7.write(jsonWriter, object.ws_over_ptcp_hb());
      jsonWriter.endObject();
    }

    @Override
    public AppKey read(JsonReader jsonReader) throws IOException {
      // A top-level JSON null is consumed and yields null, mirroring write.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Locals start at the defaults that a missing key leaves in the result: null for the two
      // strings and 0 for every int.
      String group_id = null;
      int nd_select = 0;
      int rs_port = 0;
      int pis_port = 0;
      String domain = null;
      int rs_transport = 0;
      int rs_timeout = 0;
      int http_over_ptcp_th = 0;
      int ws_over_ptcp_th = 0;
      int ws_over_ptcp_hb = 0;
      // Keys may come in any order; a repeated key overwrites the earlier value, so the last
      // occurrence wins.
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A key whose value is JSON null is consumed and skipped, leaving the default; this also
        // keeps the Integer results below from being null when they are unboxed into int.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "group_id": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              stringAdapter = gson.getAdapter(String.class);
              this.stringAdapter = stringAdapter;
            }
            group_id = stringAdapter.read(jsonReader);
            break;
          }
          case "nd_select": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              intAdapter = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter;
            }
            // The Integer from the delegate is unboxed; a value the Integer adapter cannot parse
            // makes read throw, so no AppKey is built.
            nd_select = intAdapter.read(jsonReader);
            break;
          }
          case "rs_port": {
            TypeAdapter<Integer> intAdapter1 = this.intAdapter;
            if (intAdapter1 == null) {
              intAdapter1 = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter1;
            }
            rs_port = intAdapter1.read(jsonReader);
            break;
          }
          case "pis_port": {
            TypeAdapter<Integer> intAdapter2 = this.intAdapter;
            if (intAdapter2 == null) {
              intAdapter2 = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter2;
            }
            pis_port = intAdapter2.read(jsonReader);
            break;
          }
          case "domain": {
            TypeAdapter<String> stringAdapter1 = this.stringAdapter;
            if (stringAdapter1 == null) {
              stringAdapter1 = gson.getAdapter(String.class);
              this.stringAdapter = stringAdapter1;
            }
            domain = stringAdapter1.read(jsonReader);
            break;
          }
          case "rs_transport": {
            TypeAdapter<Integer> intAdapter3 = this.intAdapter;
            if (intAdapter3 == null) {
              intAdapter3 = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter3;
            }
            rs_transport = intAdapter3.read(jsonReader);
            break;
          }
          case "rs_timeout": {
            TypeAdapter<Integer> intAdapter4 = this.intAdapter;
            if (intAdapter4 == null) {
              intAdapter4 = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter4;
            }
            rs_timeout = intAdapter4.read(jsonReader);
            break;
          }
          case "http_over_ptcp_th": {
            TypeAdapter<Integer> intAdapter5 = this.intAdapter;
            if (intAdapter5 == null) {
              intAdapter5 = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter5;
            }
            http_over_ptcp_th = intAdapter5.read(jsonReader);
            break;
          }
          case "ws_over_ptcp_th": {
            TypeAdapter<Integer> intAdapter6 = this.intAdapter;
            if (intAdapter6 == null) {
              intAdapter6 = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter6;
            }
            ws_over_ptcp_th = intAdapter6.read(jsonReader);
            break;
          }
          case "ws_over_ptcp_hb": {
            TypeAdapter<Integer> intAdapter7 = this.intAdapter;
            if (intAdapter7 == null) {
              intAdapter7 = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter7;
            }
            ws_over_ptcp_hb = intAdapter7.read(jsonReader);
            break;
          }
          // Unknown keys are skipped along with their whole value, nested arrays or objects
          // included.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // For {"rs_port":8080,"domain":null,"extra":[1]} this builds an AppKey with rs_port 8080,
      // domain and group_id null, and the other seven ints 0.
      return new AutoValue_AppKey(
          group_id,
          nd_select,
          rs_port,
          pis_port,
          domain,
          rs_transport,
          rs_timeout,
          http_over_ptcp_th,
          ws_over_ptcp_th,
          ws_over_ptcp_hb);
    }
  }
}

/*
 * Converts Cap, holding two optional User values, an int cap and a long time, to and from JSON
 * through Gson. The constructor forwards all four values to its superclass, accepting null for
 * either user. The nested adapter writes the keys to_user, from_user, cap and time in that order
 * and reads them back in any order. Each User goes to whatever adapter Gson has for User, so the
 * nested JSON depends on that adapter. Delegates for User, Integer and Long are fetched on first
 * use and cached for later calls.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import javax.annotation.Nullable;

final class AutoValue_Cap extends $AutoValue_Cap {

  AutoValue_Cap(
      @Nullable User to_user,
      @Nullable User from_user,
      int cap,
      long time) {
    super(to_user, from_user, cap, time);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Cap> {
    private final Gson gson;
    /**
     * One User adapter is shared by both user fields, so the first user written or read fills it
     * for the other.
     */
    private volatile TypeAdapter<User> userAdapter;
    private volatile TypeAdapter<Integer> intAdapter;
    private volatile TypeAdapter<Long> longAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, Cap object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("to_user");
      // A null user is written as an explicit null, so both user keys always appear in the output.
      if (object.to_user() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<User> userAdapter1 = this.userAdapter;
        if (userAdapter1 == null) {
          userAdapter1 = gson.getAdapter(User.class);
          this.userAdapter = userAdapter1;
        }
        userAdapter1.write(jsonWriter, object.to_user());
      }
      jsonWriter.name("from_user");
      if (object.from_user() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<User> userAdapter2 = this.userAdapter;
        if (userAdapter2 == null) {
          userAdapter2 = gson.getAdapter(User.class);
          this.userAdapter = userAdapter2;
        }
        userAdapter2.write(jsonWriter, object.from_user());
      }
      jsonWriter.name("cap");
      TypeAdapter<Integer> intAdapter1 = this.intAdapter;
      if (intAdapter1 == null) {
        intAdapter1 = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter1;
      }
      intAdapter1.write(jsonWriter, object.cap());
      // time is written through the Long adapter as is, with no conversion applied.
      jsonWriter.name("time");
      TypeAdapter<Long> longAdapter1 = this.longAdapter;
      if (longAdapter1 == null) {
        longAdapter1 = gson.getAdapter(Long.class);
        this.longAdapter = longAdapter1;
      }
      longAdapter1.write(jsonWriter, object.time());
      jsonWriter.endObject();
    }

    @Override
    public Cap read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Missing or null keys leave the users null and cap and time 0; for
      // {"cap":3,"time":42,"x":true} the result has cap 3, time 42 and both users null.
      User to_user = null;
      User from_user = null;
      int cap = 0;
      long time = 0L;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "to_user": {
            TypeAdapter<User> userAdapter1 = this.userAdapter;
            if (userAdapter1 == null) {
              userAdapter1 = gson.getAdapter(User.class);
              this.userAdapter = userAdapter1;
            }
            to_user = userAdapter1.read(jsonReader);
            break;
          }
          case "from_user": {
            TypeAdapter<User> userAdapter2 = this.userAdapter;
            if (userAdapter2 == null) {
              userAdapter2 = gson.getAdapter(User.class);
              this.userAdapter = userAdapter2;
            }
            from_user = userAdapter2.read(jsonReader);
            break;
          }
          case "cap": {
            TypeAdapter<Integer> intAdapter1 = this.intAdapter;
            if (intAdapter1 == null) {
              intAdapter1 = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter1;
            }
            cap = intAdapter1.read(jsonReader);
            break;
          }
          case "time": {
            TypeAdapter<Long> longAdapter1 = this.longAdapter;
            if (longAdapter1 == null) {
              longAdapter1 = gson.getAdapter(Long.class);
              this.longAdapter = longAdapter1;
            }
            // Unboxing into long is reached only for non-null values, because null ones are
            // skipped before the switch.
            time = longAdapter1.read(jsonReader);
            break;
          }
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_Cap(
          to_user,
          from_user,
          cap,
          time);
    }
  }
}

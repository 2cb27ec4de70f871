/*
 * Maps MscPeer to and from a JSON object with a nested "user" value and seven int values under the
 * keys "s", "t", "l", "w", "h", "a" and "v". The nested GsonTypeAdapter keeps one adapter for User
 * and one for Integer, fills them on first use, and shares them between write and read. write
 * emits all eight keys in a fixed order and writes user as an explicit null when it is absent.
 * read accepts keys in any order, leaves missing or null ones at 0 or null, and finally constructs
 * a new instance.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import javax.annotation.Nullable;

final class AutoValue_MscPeer extends $AutoValue_MscPeer {

  AutoValue_MscPeer(
      @Nullable final User user,
      final int scale,
      final int top,
      final int left,
      final int width,
      final int height,
      final int alpha,
      final int volume) {
    super(user, scale, top, left, width, height, alpha, volume);
  }

  /**
   * When reading, "s" fills scale, "t" top, "l" left, "w" width, "h" height, "a" alpha and "v"
   * volume. These match the constructor's parameter order after user.
   */
  public static final class GsonTypeAdapter extends TypeAdapter<MscPeer> {

    private final Gson gson;
    /**
     * The User adapter is taken from gson, so the shape of the nested user object is whatever that
     * Gson instance defines for User.
     */
    private volatile TypeAdapter<User> userAdapter;
    private volatile TypeAdapter<Integer> intAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, MscPeer object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("user");
      // user is the only field that can be written as null. Every int key is always written, zeros
      // included.
      if (object.user() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<User> userAdapter = this.userAdapter;
        if (userAdapter == null) {
          userAdapter = gson.getAdapter(User.class);
          this.userAdapter = userAdapter;
        }
        userAdapter.write(jsonWriter, object.user());
      }
      jsonWriter.name("s");
      // The same cached intAdapter serves all seven int keys. Each step re-reads the field and
      // fills it only on a miss.
      TypeAdapter<Integer> intAdapter = this.intAdapter;
      if (intAdapter == null) {
        intAdapter = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter;
      }
      intAdapter.write(jsonWriter, object.s());
      jsonWriter.name("t");
      intAdapter = this.intAdapter;
      if (intAdapter == null) {
        intAdapter = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter;
      }
      intAdapter.write(jsonWriter, object.t());
      jsonWriter.name("l");
      intAdapter = this.intAdapter;
      if (intAdapter == null) {
        intAdapter = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter;
      }
      intAdapter.write(jsonWriter, object.l());
      jsonWriter.name("w");
      intAdapter = this.intAdapter;
      if (intAdapter == null) {
        intAdapter = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter;
      }
      intAdapter.write(jsonWriter, object.w());
      jsonWriter.name("h");
      intAdapter = this.intAdapter;
      if (intAdapter == null) {
        intAdapter = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter;
      }
      intAdapter.write(jsonWriter, object.h());
      jsonWriter.name("a");
      intAdapter = this.intAdapter;
      if (intAdapter == null) {
        intAdapter = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter;
      }
      intAdapter.write(jsonWriter, object.a());
      jsonWriter.name("v");
      intAdapter = this.intAdapter;
      if (intAdapter == null) {
        intAdapter = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter;
      }
      intAdapter.write(jsonWriter, object.v());
      jsonWriter.endObject();
    }

    @Override
    public MscPeer read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      User user = null;
      // These are the values for keys that are absent or null. For example,
      // {"w":640,"h":360,"x":1} gives width 640, height 360, every other int 0 and user null, and
      // "x" is skipped.
      int scale = 0;
      int top = 0;
      int left = 0;
      int width = 0;
      int height = 0;
      int alpha = 0;
      int volume = 0;
      while (jsonReader.hasNext()) {
        String jsonName = jsonReader.nextName();
        // A null is consumed before the switch, so a pair such as "v":null never reaches the
        // Integer adapter and volume stays 0.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        // A repeated key overwrites the earlier value, so the last one read wins.
        switch (jsonName) {
          case "user": {
            TypeAdapter<User> userAdapter = this.userAdapter;
            if (userAdapter == null) {
              userAdapter = gson.getAdapter(User.class);
              this.userAdapter = userAdapter;
            }
            user = userAdapter.read(jsonReader);
            break;
          }
          case "s": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              intAdapter = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter;
            }
            scale = intAdapter.read(jsonReader);
            break;
          }
          case "t": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              intAdapter = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter;
            }
            top = intAdapter.read(jsonReader);
            break;
          }
          case "l": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              intAdapter = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter;
            }
            left = intAdapter.read(jsonReader);
            break;
          }
          case "w": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              intAdapter = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter;
            }
            width = intAdapter.read(jsonReader);
            break;
          }
          case "h": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              intAdapter = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter;
            }
            height = intAdapter.read(jsonReader);
            break;
          }
          case "a": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              intAdapter = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter;
            }
            alpha = intAdapter.read(jsonReader);
            break;
          }
          case "v": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              intAdapter = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter;
            }
            volume = intAdapter.read(jsonReader);
            break;
          }
          // Skipping the whole value of an unknown key leaves the reader on the next name, even
          // when that value is a nested object or array.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // The arguments must follow the constructor order, with scale second and volume last.
      // Swapping two of them here would silently exchange two int properties, since all seven
      // share the same type.
      return new AutoValue_MscPeer(
          user,
          scale,
          top,
          left,
          width,
          height,
          alpha,
          volume);
    }
  }
}

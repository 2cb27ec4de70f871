/*
 * Maps MscControlAEvent to and from a JSON object with the keys "eventtype" and "iroom_data". The
 * payload under "iroom_data" is handled by whatever adapter the Gson instance provides for
 * MscControlMessage. The nested GsonTypeAdapter fills its Integer and MscControlMessage adapters
 * on first use and shares them between write and read. write always emits both keys, while read
 * accepts them in any order and skips all others.
 */
package com.ixnefen.pi_iroom.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import javax.annotation.Nullable;

final class AutoValue_MscControlAEvent extends $AutoValue_MscControlAEvent {

  AutoValue_MscControlAEvent(
      final int eventtype,
      @Nullable final MscControlMessage iroom_data) {
    super(eventtype, iroom_data);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<MscControlAEvent> {

    private final Gson gson;
    private volatile TypeAdapter<Integer> intAdapter;
    /**
     * This adapter is resolved through gson rather than built here, so the nested message follows
     * whichever MscControlMessage adapter that Gson instance has.
     */
    private volatile TypeAdapter<MscControlMessage> mscControlMessageAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, MscControlAEvent object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("eventtype");
      TypeAdapter<Integer> intAdapter = this.intAdapter;
      if (intAdapter == null) {
        intAdapter = gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter;
      }
      intAdapter.write(jsonWriter, object.eventtype());
      jsonWriter.name("iroom_data");
      // A missing payload is written as "iroom_data": null rather than left out.
      if (object.iroom_data() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<MscControlMessage> mscControlMessageAdapter = this.mscControlMessageAdapter;
        if (mscControlMessageAdapter == null) {
          mscControlMessageAdapter = gson.getAdapter(MscControlMessage.class);
          this.mscControlMessageAdapter = mscControlMessageAdapter;
        }
        mscControlMessageAdapter.write(jsonWriter, object.iroom_data());
      }
      jsonWriter.endObject();
    }

    @Override
    public MscControlAEvent read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // An absent or null eventtype reads as 0, and an absent or null iroom_data stays null. For
      // example, {"eventtype":3} yields an event with eventtype 3 and no payload.
      int eventtype = 0;
      MscControlMessage iroom_data = null;
      while (jsonReader.hasNext()) {
        String jsonName = jsonReader.nextName();
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (jsonName) {
          case "eventtype": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              intAdapter = gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter;
            }
            eventtype = intAdapter.read(jsonReader);
            break;
          }
          case "iroom_data": {
            TypeAdapter<MscControlMessage> mscControlMessageAdapter = this.mscControlMessageAdapter;
            if (mscControlMessageAdapter == null) {
              mscControlMessageAdapter = gson.getAdapter(MscControlMessage.class);
              this.mscControlMessageAdapter = mscControlMessageAdapter;
            }
            iroom_data = mscControlMessageAdapter.read(jsonReader);
            break;
          }
          // Unknown keys are skipped together with their whole value, nested objects and arrays
          // included, so the loop stays aligned on names.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_MscControlAEvent(
          eventtype,
          iroom_data);
    }
  }
}

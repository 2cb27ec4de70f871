/*
 * Pairs an event type with a parsed MscControlMessage, so Gson writes iroom_data as a nested
 * object, whereas IAEvent carries its iroom_data as a string.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import javax.annotation.Nullable;

@AutoValue
public abstract class MscControlAEvent {
    public abstract int eventtype();

    @Nullable
    public abstract MscControlMessage iroom_data();


    public static TypeAdapter<MscControlAEvent> typeAdapter(Gson gson) {
        return new AutoValue_MscControlAEvent.GsonTypeAdapter(gson);
    }


    public static MscControlAEvent create(int event, MscControlMessage msc_control_message) {
        return new AutoValue_MscControlAEvent(event, msc_control_message);
    }


}

/*
 * Immutable value holding four optional FunctionState slots (music, metronome, camera zoom,
 * external data), which Gson reads and writes through the generated adapter. Each setter builds a
 * fresh instance via create and copies the other three slots, so callers must keep the returned
 * object because the receiver never changes. The JSON keys are the letters a to d, not the
 * accessor names.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

@AutoValue
public abstract class StateEvent {

    /**
     * The JSON key is "a", not music_state; renaming any of these four keys changes the wire
     * format on both sides.
     */
    @SerializedName("a")
    public @Nullable
    abstract FunctionState music_state();

    @SerializedName("b")
    public @Nullable
    abstract FunctionState metronome_state();

    @SerializedName("c")
    public @Nullable
    abstract FunctionState camera_zoom_state();

    @SerializedName("d")
    public @Nullable
    abstract FunctionState external_data();

    public static StateEvent create(FunctionState music_state, FunctionState metronome_state, FunctionState camera_zoom_state, FunctionState external_data) {

        return new AutoValue_StateEvent(music_state, metronome_state, camera_zoom_state, external_data);
    }

    public static TypeAdapter<StateEvent> typeAdapter(Gson gson) {
        return new AutoValue_StateEvent.GsonTypeAdapter(gson);
    }

    public StateEvent setMusicState(FunctionState fs) {

        return create(fs, metronome_state(), camera_zoom_state(), external_data());
    }

    public StateEvent setMetronomeState(FunctionState fs) {

        return create(music_state(), fs, camera_zoom_state(), external_data());
    }

    public StateEvent setCameraZoomState(FunctionState fs) {

        return create(music_state(), metronome_state(), fs, external_data());
    }

    public StateEvent setExternalData(FunctionState fs) {

        return create(music_state(), metronome_state(), camera_zoom_state(), fs);
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract StateEvent.Builder music_state(FunctionState fs);

        public abstract StateEvent.Builder metronome_state(FunctionState fs);

        public abstract StateEvent.Builder camera_zoom_state(FunctionState fs);

        public abstract StateEvent.Builder external_data(FunctionState fs);

        public abstract StateEvent build();
    }
}

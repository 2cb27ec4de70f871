/*
 * Immutable pair of flags telling whether a peer publishes audio and video, serialized under the
 * short keys "a" and "b"; create() takes audio first, then video.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

@AutoValue
public abstract class PeerPushState {
    public static TypeAdapter<PeerPushState> typeAdapter(Gson gson) {
        return new AutoValue_PeerPushState.GsonTypeAdapter(gson);
    }

    public static PeerPushState create(boolean pubAudio, boolean pubVideo) {
        return new AutoValue_PeerPushState(pubAudio, pubVideo);
    }

    @SerializedName("a")
    public abstract boolean pubAudio();

    @SerializedName("b")
    public abstract boolean pubVideo();
}

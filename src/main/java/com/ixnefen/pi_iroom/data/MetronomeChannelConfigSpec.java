/*
 * Immutable channel setting serialized with the one-letter JSON keys "a" through "j". The
 * nine-argument create fixes pzvt at 0, and the ten-argument create takes it as an argument.
 * setPzvt and setSource each return a new instance built through the ten-argument factory, with
 * exactly one field changed.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.j2objc.annotations.ObjectiveCName;

import java.util.List;

@AutoValue
public abstract class MetronomeChannelConfigSpec {
    /**
     * These keys are the wire format, so renaming one breaks every reader of JSON written under
     * the old key.
     */
    @SerializedName("a")
    public abstract int ssrc();

    @SerializedName("b")
    public abstract long pzvt();

    @SerializedName("c")
    public abstract int note();

    @SerializedName("d")
    public abstract int rate();

    @SerializedName("e")
    public abstract int beats_count();


    @SerializedName("f")
    public abstract int volume();

    @SerializedName("g")
    public abstract boolean streaming();

    @SerializedName("h")
    public abstract boolean sync_fix();

    @SerializedName("i")
    public abstract List<String> source();

    @SerializedName("j")
    public abstract List<Integer> beats();

    public static TypeAdapter<MetronomeChannelConfigSpec> typeAdapter(Gson gson) {
        return new AutoValue_MetronomeChannelConfigSpec.GsonTypeAdapter(gson);
    }

    @ObjectiveCName("createMetronomeChannelConfigWithSsrc:withNote:withRate:withBeatsCount:withVolume:withStreaming:withSyncFix:withSource:withBeats:")
    public static MetronomeChannelConfigSpec create(int ssrc, int note, int rate, int beats_count, int volume, boolean streaming, boolean sync_fix, List<String> source, List<Integer> beats) {
        // Delegates with pzvt set to 0L; all other arguments keep their order.
        return new AutoValue_MetronomeChannelConfigSpec(ssrc, 0l, note, rate, beats_count, volume, streaming, sync_fix, source, beats);
    }

    @ObjectiveCName("createMetronomeChannelConfigWithSsrc:withPzvt:withNote:withRate:withBeatsCount:withVolume:withStreaming:withSyncFix:withSource:withBeats:")
    public static MetronomeChannelConfigSpec create(int ssrc, long pzvt, int note, int rate, int beats_count, int volume, boolean streaming,
                                                    boolean sync_fix, List<String> source, List<Integer> beats) {
       return new AutoValue_MetronomeChannelConfigSpec(ssrc, pzvt, note, rate, beats_count, volume, streaming, sync_fix, source, beats);
    }

    /**
     * The receiver stays unchanged, so the caller must use the returned copy.
     */
    public MetronomeChannelConfigSpec setPzvt(long value) {
        return create(ssrc(), value, note(), rate(), beats_count(), volume()
                , streaming(), sync_fix(), source(), beats());
    }

    /**
     * Replaces only the source list reference; every other field, pzvt included, is carried over.
     */
    public MetronomeChannelConfigSpec setSource(List<String> localIds) {
        return create(ssrc(), pzvt(), note(), rate(), beats_count(), volume(), streaming(),sync_fix(), localIds, beats());
    }
}

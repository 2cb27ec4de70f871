/*
 * Immutable music-mix setting with one-letter JSON keys. Two factory pairs encode the source kind
 * in music_type. create fills source, leaves online_url null and sets type 0, while
 * createOnlineMusic fills online_url, leaves source null and sets type 1. Each pair has one
 * variant that takes pzvt and one that fixes it at 0. setPzvt and setSource return new instances
 * instead of mutating.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nullable;

@AutoValue
public abstract class MixMusicConfigSpec {


    @SerializedName("a")
    public abstract int ssrc();

    @SerializedName("b")
    public abstract long pzvt();

    @SerializedName("c")
    public abstract int volume();

    @SerializedName("d")
    public abstract boolean streaming();

    @SerializedName("e")
    public abstract boolean remix();

    /**
     * Filled from the factories' sync_fix parameter.
     */
    @SerializedName("f")
    public abstract boolean music_sync_fix();

    @SerializedName("g")
    @Nullable
    public abstract String source();

    @SerializedName("h")
    @Nullable
    public abstract String online_url();

    /**
     * The factories only produce 0 or 1 here, but a value read from JSON passes through as
     * written.
     */
    @SerializedName("i")
    public abstract int music_type();

    public static TypeAdapter<MixMusicConfigSpec> typeAdapter(Gson gson) {
        return new AutoValue_MixMusicConfigSpec.GsonTypeAdapter(gson);
    }

    @ObjectiveCName("createMixMusicConfigWithSsrc:withVolume:withStreaming:withRemix:withSyncFix:withSource:")
    public static MixMusicConfigSpec create(int ssrc, int volume, boolean streaming, boolean remix, boolean sync_fix, String source) {
        // Example: create(5, 80, true, false, true, "x") yields pzvt 0, source "x", online_url
        // null and music_type 0.
        return new AutoValue_MixMusicConfigSpec(ssrc, 0l, volume, streaming, remix, sync_fix, source, null, 0);
    }

    @ObjectiveCName("createOnlineMusicWithSsrc:withVolume:withStreaming:withRemix:withSyncFix:withOnlineUrl:")
    public static MixMusicConfigSpec createOnlineMusic(int ssrc, int volume, boolean streaming, boolean remix, boolean sync_fix, String online_url) {
        // Mirrors create, except the URL goes into online_url, source is null and music_type is 1.
        return new AutoValue_MixMusicConfigSpec(ssrc, 0l, volume, streaming, remix, sync_fix, null, online_url, 1);
    }

    @ObjectiveCName("createMixMusicConfigWithSsrc:withPzvt:withVolume:withStreaming:withRemix:withSyncFix:withSource:")
    public static MixMusicConfigSpec create(int ssrc, long pzvt, int volume, boolean streaming, boolean remix, boolean sync_fix, String source) {
        return new AutoValue_MixMusicConfigSpec(ssrc, pzvt, volume, streaming, remix, sync_fix, source, null, 0);
    }

    @ObjectiveCName("createOnlineMusicWithSsrc:withPzvt:withVolume:withStreaming:withRemix:withSyncFix:withOnlineUrl:")
    public static MixMusicConfigSpec createOnlineMusic(int ssrc, long pzvt, int volume, boolean streaming, boolean remix, boolean sync_fix, String online_url) {
        return new AutoValue_MixMusicConfigSpec(ssrc, pzvt, volume, streaming, remix, sync_fix, null, online_url, 1);
    }

    /**
     * The copy keeps every other field, including online_url and music_type.
     */
    public MixMusicConfigSpec setPzvt(long value) {
        return new AutoValue_MixMusicConfigSpec(ssrc(), value, volume(), streaming(), remix(), music_sync_fix(), source(), online_url(), music_type());
    }

    /**
     * Rebuilt through the local-source create: the online URL and type 1 are dropped and type resets to 0.
     */
    public MixMusicConfigSpec setSource(String verifiedUrl) {
        return create(ssrc(), pzvt(), volume(), streaming(), remix(), music_sync_fix(), verifiedUrl);
    }
}

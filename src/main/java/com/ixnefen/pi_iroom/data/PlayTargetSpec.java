/*
 * Describes one stream to play: identity fields (srid or the legacy rid, mode, slot, from_uid,
 * to_uid, ve_name, br_name), candidate URLs with parallel pzb_data entries, and render settings.
 * isValid and isValidAfterRefined decide whether a spec applies to a peer and names a usable URL.
 * getSrid, streamGroupSafely, veSlotSafely and getKeySafely supply fallbacks for missing optional
 * fields. noNeedUpdateTo tells whether replacing a spec requires playback to restart.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;
import com.ixnefen.pi_iroom.utils.TextUtils;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * data class PlayTargetSpec
 *
 * @field br_name String 同viename+pipe create_info中的br_name
 * @field diffnum int sdk使用
 * @field enc_pzb_data String enc流使用
 * @field enc_url String enc流使用
 * @field force_start bool 是否强制开始播放
 * @field from_uid String sdk使用
 * @field link_url String 目前sdk不使用
 * @field link_pzb_data String 目前sdk不使用
 * @field mode int sdk使用
 * @field pzb_data List<String> sdk使用
 * @field render_mode int sdk使用
 * @field render_mode_param String sdk使用
 * @field rid long srid为空时使用
 * @field slot int ve方式使用
 * @field srid String 推流端房间号
 * @field url List<String> sdk使用
 * @field ve_slot int 同slot
 */
@AutoValue
public abstract class PlayTargetSpec {
    public static TypeAdapter<PlayTargetSpec> typeAdapter(Gson gson) {
        return new AutoValue_PlayTargetSpec.GsonTypeAdapter(gson);
    }

    /**
     * Mode 0 requires an empty to_uid and a non-empty from_uid, and modes 1 and 2 require to_uid
     * to equal peerID. Every other mode is rejected; for example, mode 2 with to_uid "p1" passes
     * only for peerID "p1".
     */
    public static boolean isValid(PlayTargetSpec v, String peerID) {
        switch (v.mode()) {
            case 0:
                return TextUtils.isEmpty(v.to_uid()) && !TextUtils.isEmpty(v.from_uid());
            case 1:
            case 2:
                return TextUtils.equals(v.to_uid(), peerID);
        }
        return false;
    }

    /**
     * Also requires url and pzb_data to be present and of equal size, and play_stream_mode to be a
     * 1-based index into them whose url entry is non-empty. With three URLs and play_stream_mode
     * 2, url.get(1) is checked; the builder default of 0 always fails.
     */
    public static boolean isValidAfterRefined(PlayTargetSpec v, String peerID) {
        PlayTargetSpec vv = v;
        if (vv.url() != null && vv.pzb_data() != null && vv.url().size() == vv.pzb_data().size()) {
            return isValid(v, peerID) && 1 <= vv.play_stream_mode() && vv.play_stream_mode() <= vv.url().size() && vv.play_stream_mode() <= vv.pzb_data().size() &&
                    !TextUtils.isEmpty(vv.url().get(vv.play_stream_mode() - 1));
        }
        return false;
    }

    @Nullable
    @Deprecated
    public abstract String enc_pzb_data();

    @Nullable
    @Deprecated
    public abstract String enc_url();


    public abstract boolean force_start();

    @Nullable
    public abstract String from_uid();

    @Nullable
    @Deprecated
    public abstract String link_pzb_data();

    @Nullable
    @Deprecated
    public abstract String link_url();

    public abstract int mode();

    @Nullable
    public abstract List<String> pzb_data();

    public abstract int render_mode();

    @Nullable
    public abstract String render_mode_param();

    @Deprecated
    public abstract long rid();

    @Nullable
    public abstract String to_uid();

    @Nullable
    public abstract List<String> url();

    //--------   以下字段sdk使用   ---------
    @Nullable
    public abstract String br_name();

    public abstract int sid();

    public abstract int push_tcs_mode();

    public abstract int diffnum();

    public abstract int slot();

    /**
     * pusher的地址，主播发出去的房间号
     */
    @Nullable
    public abstract String srid();

    @Nullable
    public abstract String ve_name();

    // 备份流相关
    public abstract int play_stream_mode();

    //---------  ve相关   --------------
    @Nullable
    public abstract String link_extra_params();

    @Nullable
    public abstract Integer ve_slot();

    /**
     * Prefers srid, then falls back to a positive rid as a decimal string; with neither it returns
     * the empty string, never null.
     */
    public String getSrid() {
        if (!TextUtils.isEmpty(srid())) {
            return srid();
        } else if (rid() > 0) {
            return String.valueOf(rid());
        } else {
            return "";
        }
    }

    /**
     * Falls back to the hash of getSrid() when stream_group is null or 0. Specs with the same room
     * id and no explicit group therefore share a group value.
     */
    public long streamGroupSafely() {
        Long groupId = stream_group();
        if (groupId == null || groupId == 0) { //stream_group为0时按未设置处理
            return getSrid().hashCode();
        } else {
            return groupId;
        }
    }

    /**
     * ve_slot wins when present, otherwise slot. The builder leaves ve_slot null unless it is set.
     */
    public int veSlotSafely() {
        Integer slot = ve_slot();
        return slot == null ? slot() : slot;
    }

    /**
     * An explicit key() is kept as it is. A spec without one derives its getKeySafely() value from
     * the new name.
     */
    public final PlayTargetSpec withVe_name(String ve_name) {
        return toBuilder().ve_name(ve_name).build();
    }

    /**
     * 是否无需重新拉流
     */
    public boolean noNeedUpdateTo(PlayTargetSpec newSpec) {
        if (this == newSpec) {
            return true;
        }
        // srid is compared raw here. rid, slot, diffnum and br_name count only through
        // getKeySafely() when no explicit key is set. pzb_data, force_start, sid, ve_slot and
        // stream_group are not compared, so a change in those alone does not trigger a replay.
        if (!TextUtils.equals(srid(), newSpec.srid())) {
            return false;
        }
        if (mode() != newSpec.mode()) {
            return false;
        }
        if (push_tcs_mode() != newSpec.push_tcs_mode()) {
            return false;
        }
        if (play_stream_mode() != newSpec.play_stream_mode()) {
            return false;
        }
        if (!TextUtils.equals(from_uid(), newSpec.from_uid())) {
            return false;
        }
        if (!TextUtils.equals(ve_name(), newSpec.ve_name())) {
            return false;
        }
        if (!TextUtils.equals(to_uid(), newSpec.to_uid())) {
            return false;
        }
        if (!TextUtils.equals(link_extra_params(), newSpec.link_extra_params())) {
            return false;
        }
        if (!TextUtils.equals(getKeySafely(), newSpec.getKeySafely())) {
            return false;
        }
        if (render_mode() != newSpec.render_mode()
                || !TextUtils.equals(render_mode_param(), newSpec.render_mode_param())) {
            return false;
        }
        // A null URL list on only one side counts as a change. After this check both lists are
        // either null or present, so the size comparison below cannot dereference a null list.
        if ((this.url() == null) != (newSpec.url() == null)) {
            return false;
        }
        if (this.url() != null) {
            if (this.url().size() != newSpec.url().size()) {
                return false;
            }
            //第5路url只比较'?'之后的参数部分，其余url需完全相同
            for (int index = 0, size = this.url().size(); index < size; index++) {
                // The fifth entry (index 4) is compared only from its first '?' onward, so
                // "h1/s?t=1" and "h2/s?t=1" count as unchanged. When neither entry has a '?', the
                // two are treated as equal whatever they contain.
                if (index + 1 == 5) {
                    String oldUrl = this.url().get(index);
                    String newUrl = newSpec.url().get(index);
                    boolean oldContainParam = oldUrl.indexOf('?') >= 0;
                    boolean newContainParam = newUrl.indexOf('?') >= 0;
                    if (oldContainParam != newContainParam) {
                        return false;
                    }
                    if (oldContainParam && !TextUtils.equals(oldUrl.substring(oldUrl.indexOf('?')), newUrl.substring(newUrl.indexOf('?')))) {
                        return false;
                    }
                } else if (!TextUtils.equals(this.url().get(index), newSpec.url().get(index))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * When a key derived by getKeySafely is split with KEY_SPLIT_SEPARATOR, the segments are play,
     * mode, srid, slot, diffnum, from_uid, ve_name and br_name, so index 6 is ve_name.
     */
    public static final int VE_POSITION_IN_KEY = 6;
    public static final String KEY_SEPARATOR = "#$";
    /**
     * Regex form of KEY_SEPARATOR for String.split, where an unescaped '$' would be read as an end
     * anchor.
     */
    public static final String KEY_SPLIT_SEPARATOR = "\\#\\$";

    @Nullable
    public abstract String key();

    public abstract Builder toBuilder();

    /**
     * Example: mode 1, srid "123", slot 0, diffnum 0, from_uid "u1", ve_name "v" and br_name "b"
     * give "play#$1#$123#$0#$0#$u1#$v#$b". If ve_name or br_name is empty, both tail segments
     * become "default", and a null from_uid is formatted as "null".
     */
    public String getKeySafely() {
        String key = key();
        if (key == null) {
            String tempKey = String.format(Locale.ENGLISH, "play%s%d%s%s%s%d%s%d%s%s", KEY_SEPARATOR, mode(), KEY_SEPARATOR, getSrid(), KEY_SEPARATOR, slot(), KEY_SEPARATOR, diffnum(), KEY_SEPARATOR, from_uid());
            if (!TextUtils.isEmpty(ve_name()) && !TextUtils.isEmpty(br_name())) {
                return String.format(Locale.ENGLISH, "%s%s%s%s%s", tempKey, KEY_SEPARATOR, ve_name(), KEY_SEPARATOR, br_name());
            } else {
                //ve_name或br_name为空时填充default
                return String.format(Locale.ENGLISH, "%s%s%s%s%s", tempKey, KEY_SEPARATOR, "default", KEY_SEPARATOR, "default");
            }
        } else {
            return key;
        }
    }

    @Nullable
    public abstract Long stream_group();

    /**
     * Every primitive gets a default, so build() succeeds when only nullable fields are left
     * unset. sid and push_tcs_mode start at -1 and play_stream_mode at 0, which
     * isValidAfterRefined rejects until a real index is set.
     */
    public static Builder builder() {
        return new $AutoValue_PlayTargetSpec.Builder().rid(0L).slot(0).diffnum(0).mode(0).sid(-1).push_tcs_mode(-1)
                .play_stream_mode(0).force_start(false).render_mode(0);
    }

    @AutoValue.Builder
    public static abstract class Builder {

        @ObjectiveCName("force_start:")
        public abstract Builder force_start(boolean force_start);

        @ObjectiveCName("from_uid:")
        public abstract Builder from_uid(String from_uid);

        @ObjectiveCName("mode:")
        public abstract Builder mode(int mode);

        @ObjectiveCName("to_uid:")
        public abstract Builder to_uid(String to_uid);

        @ObjectiveCName("br_name:")
        public abstract Builder br_name(String br_name);

        @ObjectiveCName("diffnum:")
        public abstract Builder diffnum(int diffnum);

        @ObjectiveCName("slot:")
        public abstract Builder slot(int slot);

        @ObjectiveCName("srid:")
        public abstract Builder srid(String srid);

        @ObjectiveCName("sid:")
        public abstract Builder sid(int sid);

        @ObjectiveCName("push_tcs_mode:")
        public abstract Builder push_tcs_mode(int push_tcs_mode);

        @ObjectiveCName("ve_name:")
        public abstract Builder ve_name(String ve_name);

        @ObjectiveCName("play_stream_mode:")
        public abstract Builder play_stream_mode(int play_stream_mode);

        @ObjectiveCName("link_extra_params:")
        public abstract Builder link_extra_params(String link_extra_params);

        @ObjectiveCName("ve_slot:")
        public abstract Builder ve_slot(@Nullable Integer ve_slot);

        @ObjectiveCName("url:")
        public abstract Builder url(List<String> url);

        @ObjectiveCName("pzb_data:")
        public abstract Builder pzb_data(List<String> pzb_data);

        @ObjectiveCName("key:")
        public abstract Builder key(String key);

        @ObjectiveCName("render_mode:")
        public abstract Builder render_mode(int render_mode);

        @ObjectiveCName("render_mode_param:")
        public abstract Builder render_mode_param(String render_mode_param);

        @ObjectiveCName("stream_group:")
        public abstract Builder stream_group(Long stream_group);

        @Deprecated
        public abstract Builder enc_pzb_data(String enc_pzb_data);

        @Deprecated
        public abstract Builder enc_url(String enc_url);

        @Deprecated
        public abstract Builder link_pzb_data(String link_pzb_data);

        @Deprecated
        public abstract Builder link_url(String link_url);

        @Deprecated
        public abstract Builder rid(long rid);

        public abstract PlayTargetSpec build();

    }
}

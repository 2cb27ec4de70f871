/*
 * Builds per-user command payloads as JSON. builder() seeds every primitive field with a default,
 * and the named presets (leave, join, viewer, ax-mode change) override only a few modes. The
 * create*Cmds helpers serialize each preset with JsonConverter.legacyCmdToJson and pair it with a
 * user id in a CmdSpec list. The nullable lists and strings stay null unless a caller sets them,
 * and typeAdapter handles reading the JSON back.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;
import com.ixnefen.pi_iroom.utils.JsonConverter;
import com.ixnefen.pi_iroom.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

@AutoValue
public abstract class LegacyCmdSpec {
    /**
     * Only leaveiRoomCmd sets reason away from its default of 0, and createLeaveCmds passes 0 even
     * there.
     */
    public abstract int reason();

    public abstract int push_mode();

    public abstract int play_mode();

    public abstract int leave_origin_behavior();

    public abstract boolean force_start();

    /**
     * None of the factories here set the nullable lists or strings except push_url_turnp and
     * cdn_play_url in createJoinCmd, so they serialize as absent or null.
     */
    @Nullable
    public abstract ArrayList<CmdTargetSpec> push_targets();

    @Nullable
    public abstract String push_url_turnp();

    @Nullable
    public abstract String cdn_play_url();

    @Nullable
    public abstract ArrayList<CmdTargetSpec> play_targets();

    public abstract boolean loopback();

    public abstract int targets_filter_mode();

    @Nullable
    public abstract ArrayList<UserAxMode> ax_modes();

    public abstract boolean clear_old_state();

    /**
     * The default is 9, and only createJoinCmd raises it to 16.
     */
    public abstract int room_size();

    @Nullable
    public abstract String self_push_profile();

    @Nullable
    public abstract String room_default_push_profile();

    @Nullable
    public abstract ArrayList<UserPushProfile> room_push_profiles();

    public abstract boolean clear_push_profiles();

    public abstract int play_stream_mode();

    public abstract int scene_play_type();

    @Nullable
    public abstract String play_br_name();

    @Nullable
    public abstract String play_ve_name();

    @Nullable
    public abstract String trans_seg_domain();

    /**
     * room_ax_mode defaults to 0, while self_ax_mode and recv_self_ve_ax_mode default to -1.
     * createChangeAxModeCmds is the only factory that changes the first and the third of these.
     */
    public abstract int room_ax_mode();

    public abstract int self_ax_mode();

    public abstract int recv_self_ve_ax_mode();


    public static TypeAdapter<LegacyCmdSpec> typeAdapter(Gson gson) {
        return new AutoValue_LegacyCmdSpec.GsonTypeAdapter(gson);
    }

    /**
     * Every one of the fifteen primitive properties is seeded here, because AutoValue's build()
     * throws IllegalStateException for any unset non-nullable property. For example,
     * leaveiRoomCmd(3) yields reason 3, push_mode 1, play_mode 1, room_size 9, play_stream_mode 2,
     * scene_play_type -1, self_ax_mode -1 and every boolean false.
     */
    public static Builder builder() {
        return new $AutoValue_LegacyCmdSpec.Builder()
                .room_size(9)
                .reason(0)
                .push_mode(1)
                .play_mode(1)
                .leave_origin_behavior(0)
                .force_start(false)
                .targets_filter_mode(0)
                .play_stream_mode(2)
                .scene_play_type(-1)
                .room_ax_mode(0)
                .self_ax_mode(-1)
                .recv_self_ve_ax_mode(-1)
                .clear_old_state(false)
                .loopback(false)
                .clear_push_profiles(false);
    }

    public static LegacyCmdSpec leaveiRoomCmd(int reason) {
        return builder()
                .reason(reason)
                .build();
    }

    /**
     * Sets push_mode and play_mode to 2. The play_stream_mode of 2 matches the builder default, so
     * only the caller's leave_origin_behavior varies between calls.
     */
    public static LegacyCmdSpec joiniRoomCmd(int leave_origin_behavior) {
        return builder()
                .push_mode(2)
                .play_mode(2)
                .leave_origin_behavior(leave_origin_behavior)
                .play_stream_mode(2)
                .build();
    }

    /**
     * Viewer preset: push_mode keeps 1, play_mode becomes 2, and play_stream_mode drops to 1.
     */
    public static LegacyCmdSpec changeViewerCmd() {
        return builder()
                .push_mode(1)
                .play_mode(2)
                .leave_origin_behavior(0)
                .play_stream_mode(1)
                .build();
    }

    /**
     * Builds one reason-0 leave command per id, in array order. The same preset is re-serialized
     * for each id, and an empty array yields an empty list.
     */
    public static List<CmdSpec> createLeaveCmds(String[] ids, JsonConverter converter) {
        List<CmdSpec> res = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            res.add(CmdSpec.create(ids[i], converter.legacyCmdToJson(leaveiRoomCmd(0))));
        }
        return res;
    }

    public static List<CmdSpec> createChangeRoleCmds(List<String> users, int currentRole, JsonConverter converter) {
        List<CmdSpec> res = new ArrayList<>();
        for (String id : users) {
            // A currentRole of 2 picks the join preset, and any other value picks the viewer
            // preset.
            String cmd = currentRole == 2 ? converter.legacyCmdToJson(joiniRoomCmd(0)) : converter.legacyCmdToJson(changeViewerCmd());
            res.add(CmdSpec.create(id, cmd));
        }
        return res;
    }

    /**
     * Returns a one-element list. push_mode and play_mode are 2, room_ax_mode and
     * recv_self_ve_ax_mode come from the arguments, and self_ax_mode stays -1.
     */
    public static List<CmdSpec> createChangeAxModeCmds(String user, int roomAxMode, int veAxMode, JsonConverter converter) {
        List<CmdSpec> res = new ArrayList<>();
        res.add(CmdSpec.create(user, converter.legacyCmdToJson(builder()
                .push_mode(2)
                .play_mode(2)
                .room_ax_mode(roomAxMode)
                .recv_self_ve_ax_mode(veAxMode)
                .build())));
        return res;
    }

    /**
     * ids must hold at least one element, or ids[0] throws ArrayIndexOutOfBoundsException. Only
     * the first id can get leave_origin_behavior 1. Example: ids {"a","b"} with role 2 and rejoin
     * true gives "a" the value 1 and "b" the value 0. With role 1, both ids get the viewer preset
     * and rejoin is ignored.
     */
    public static List<CmdSpec> createJoinCmds(String[] ids, int role, boolean rejoin, JsonConverter converter) {
        List<CmdSpec> res = new ArrayList<>();

        if (role == 2) {
            res.add(CmdSpec.create(ids[0], converter.legacyCmdToJson(joiniRoomCmd(rejoin ? 1 : 0))));
        } else {
            res.add(CmdSpec.create(ids[0], converter.legacyCmdToJson(changeViewerCmd())));
        }

        for (int i = 1; i < ids.length; i++) {
            res.add(CmdSpec.create(ids[i], role == 2 ? converter.legacyCmdToJson(joiniRoomCmd(0)) : converter.legacyCmdToJson(changeViewerCmd())));
        }
        return res;
    }

    /**
     * room_size 16 overrides the default of 9. rejoin only flips leave_origin_behavior to 1, and
     * otherwise it stays 0.
     */
    public static LegacyCmdSpec createJoinCmd(String push_url, String playUrl, boolean rejoin, boolean enableTurnp, boolean enableClearOldState) {
        Builder builder = builder()
                .room_size(16)
                .push_mode(2)
                .play_mode(2)
                .play_stream_mode(2)
                .room_ax_mode(0)
                .clear_old_state(enableClearOldState);

        if (rejoin) {
            builder.leave_origin_behavior(1);
        }
        // The push URL is stored only when it is non-empty and turnp is enabled. It is
        // form-encoded as UTF-8, so "a b/c" becomes "a+b%2Fc". If encoding throws, the field stays
        // null and the command still builds.
        if (!TextUtils.isEmpty(push_url) && enableTurnp) {
            try {
                builder.push_url_turnp(URLEncoder.encode(push_url, "utf-8"));
            } catch (
                    UnsupportedEncodingException unsupportedEncodingException) {
                unsupportedEncodingException.printStackTrace();
            }
        }

        // The play URL is stored as given, without encoding.
        if (!TextUtils.isEmpty(playUrl)) {
            builder.cdn_play_url(playUrl);
        }

        return builder.build();

    }

    /**
     * 以观众身份加入房间
     * 是否使用缓存由播放流模式决定
     */
    @ObjectiveCName("createJoinAsViewerCmdWithPlayStreamMode:")
    public static LegacyCmdSpec createJoinAsViewerCmd(int legacyPlayStreamMode) {
        // A play stream mode of 4 or 5 turns caching on, so the resulting play_mode is 4; any
        // other mode gives 2.
        boolean enableCache = legacyEnableCache(legacyPlayStreamMode);
        return createJoinAsViewerCmd(legacyPlayStreamMode, enableCache);
    }

    /**
     * 以观众身份加入房间
     * 可指定是否使用缓存
     */
    @ObjectiveCName("createJoinAsViewerCmdWithPlayStreamMode:enableCache:")
    public static LegacyCmdSpec createJoinAsViewerCmd(int legacyPlayStreamMode, boolean enableCache) {
        // play_stream_mode is passed through unchanged even when enableCache contradicts it.
        // push_mode stays 1 and leave_origin_behavior is 1.
        int playMode = enableCache ? 4 : 2;
        return builder()
                .leave_origin_behavior(1)
                .push_mode(1)
                .play_stream_mode(legacyPlayStreamMode)
                .play_mode(playMode)
                .build();
    }

    /**
     * 离开房间
     */
    public static LegacyCmdSpec createLeaveCmd() {
        // Both modes equal the builder defaults, so the result equals leaveiRoomCmd(0) under
        // AutoValue equals.
        return builder()
                .push_mode(1)
                .play_mode(1)
                .build();
    }

    @ObjectiveCName("legacyEnableCache:")
    public static boolean legacyEnableCache(int legacyPlayMode) {
        // Callers here pass a play stream mode value, despite the parameter name.
        return legacyPlayMode == 4 || legacyPlayMode == 5;
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @ObjectiveCName("reason:")
        public abstract Builder reason(int reason);

        @ObjectiveCName("push_mode:")
        public abstract Builder push_mode(int push_mode);

        @ObjectiveCName("play_mode:")
        public abstract Builder play_mode(int play_mode);

        @ObjectiveCName("leave_origin_behavior:")
        public abstract Builder leave_origin_behavior(int leave_origin_behavior);

        @ObjectiveCName("force_start:")
        public abstract Builder force_start(boolean force_start);

        @ObjectiveCName("push_targets:")
        public abstract Builder push_targets(ArrayList<CmdTargetSpec> push_targets);

        @ObjectiveCName("push_url_turnp:")
        public abstract Builder push_url_turnp(String push_url_turnp);

        @ObjectiveCName("cdn_play_url:")
        public abstract Builder cdn_play_url(String cdn_play_url);

        @ObjectiveCName("play_targets:")
        public abstract Builder play_targets(ArrayList<CmdTargetSpec> play_targets);

        @ObjectiveCName("loopback:")
        public abstract Builder loopback(boolean loopback);

        @ObjectiveCName("targets_filter_mode:")
        public abstract Builder targets_filter_mode(int targets_filter_mode);

        @ObjectiveCName("ax_modes:")
        public abstract Builder ax_modes(ArrayList<UserAxMode> ax_modes);

        @ObjectiveCName("clear_old_state:")
        public abstract Builder clear_old_state(boolean clear_old_state);

        @ObjectiveCName("room_size:")
        public abstract Builder room_size(int room_size);

        @ObjectiveCName("self_push_profile:")
        public abstract Builder self_push_profile(String pushProfile);

        @ObjectiveCName("room_default_push_profile:")
        public abstract Builder room_default_push_profile(String roomPushProfile);

        @ObjectiveCName("room_push_profiles:")
        public abstract Builder room_push_profiles(ArrayList<UserPushProfile> roomPushProfiles);

        @ObjectiveCName("clear_push_profiles:")
        public abstract Builder clear_push_profiles(boolean clear_push_profiles);

        @ObjectiveCName("play_stream_mode:")
        public abstract Builder play_stream_mode(int play_stream_mode);

        @ObjectiveCName("scene_play_type:")
        public abstract Builder scene_play_type(int scene_play_type);

        @ObjectiveCName("play_br_name:")
        public abstract Builder play_br_name(String play_br_name);

        @ObjectiveCName("play_ve_name:")
        public abstract Builder play_ve_name(String play_ve_name);

        @ObjectiveCName("trans_seg_domain:")
        public abstract Builder trans_seg_domain(String trans_seg_domain);

        @ObjectiveCName("room_ax_mode:")
        public abstract Builder room_ax_mode(int room_ax_mode);

        @ObjectiveCName("self_ax_mode:")
        public abstract Builder self_ax_mode(int self_ax_mode);

        @ObjectiveCName("recv_self_ve_ax_mode:")
        public abstract Builder recv_self_ve_ax_mode(int recv_self_ve_ax_mode);

        public abstract LegacyCmdSpec build();
    }
}

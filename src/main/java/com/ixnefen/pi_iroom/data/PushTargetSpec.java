/*
 * Immutable description of one push target, mapped to JSON by a generated Gson adapter and built
 * through builder() or toBuilder(). isValid checks that the spec was sent by the given user,
 * carries a url and has the target user that its mode needs. getSrid prefers the string room id
 * and falls back to the deprecated numeric rid. getKeySafely returns the explicit key, or derives
 * one from mode, room id, slot, diffnum, sid and the two optional names.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;
import com.ixnefen.pi_iroom.utils.TextUtils;

import java.util.Locale;

import javax.annotation.Nullable;

@AutoValue
public abstract class PushTargetSpec {

    public static TypeAdapter<PushTargetSpec> typeAdapter(Gson gson) {
        return new AutoValue_PushTargetSpec.GsonTypeAdapter(gson);
    }

    public static Builder builder() {
        // mode is not preset, so it must be set before build(). With rid left at 0, getSrid
        // returns "" unless srid is set, and the preset sid of -1 shows up as "-1" in derived
        // keys.
        return new AutoValue_PushTargetSpec.Builder().
                rid(0).
                slot(0).
                diffnum(0).
                sid(-1).
                force_start(false);
    }

    @ObjectiveCName("isValid:")
    public boolean isValid(String self_uid) {
        // A spec sent by any other user is rejected whatever its mode, and so is one whose url is
        // empty.
        if (TextUtils.isEmpty(from_uid()) || !TextUtils.equals(from_uid(), self_uid) || TextUtils.isEmpty(url())) {
            return false;
        }
        // mode 0 needs no target user, modes 1 and 2 require to_uid
        switch (mode()) {
            case 0:
                return true;
            case 1:
            case 2:
                return !TextUtils.isEmpty(to_uid());
            // Any mode other than 0, 1 or 2 makes the spec invalid.
            default:
                return false;
        }
    }

    public String getSrid() {
        // For example, srid "" with rid 42 gives "42", while srid "" with rid 0 or below gives "".
        if (!TextUtils.isEmpty(srid())) {
            return srid();
        } else if (rid() > 0) {
            return String.valueOf(rid());
        } else {
            return "";
        }
    }

    @Nullable
    public abstract String from_uid();

    @Nullable
    public abstract String to_uid();

    public abstract int slot();

    public abstract int diffnum();

    @Nullable
    public abstract String ve_name();

    @Nullable
    public abstract String br_name();

    public abstract int sid();

    @Nullable
    public abstract String push_pzb_data();

    /**
     * Read only through getSrid, and only when srid is empty.
     */
    @Deprecated
    public abstract long rid();

    @Nullable
    public abstract String key();

    @Nullable
    public abstract String url();

    @Nullable
    public abstract PushTargetConfigSpec push_config();

    @Nullable
    public abstract String srid();

    public abstract int mode();

    public abstract boolean force_start();

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @ObjectiveCName("from_uid:")
        public abstract Builder from_uid(String from_uid);

        @ObjectiveCName("to_uid:")
        public abstract Builder to_uid(String to_uid);

        @ObjectiveCName("slot:")
        public abstract Builder slot(int slot);

        @ObjectiveCName("diffnum:")
        public abstract Builder diffnum(int diffnum);

        @ObjectiveCName("ve_name:")
        public abstract Builder ve_name(String ve_name);

        @ObjectiveCName("br_name:")
        public abstract Builder br_name(String br_name);

        @ObjectiveCName("sid:")
        public abstract Builder sid(int sid);

        @ObjectiveCName("push_pzb_data:")
        public abstract Builder push_pzb_data(String push_pzb_data);

        @Deprecated
        public abstract Builder rid(long rid);

        @ObjectiveCName("url:")
        public abstract Builder url(String url);

        @ObjectiveCName("push_config:")
        public abstract Builder push_config(PushTargetConfigSpec push_config);

        @ObjectiveCName("key:")
        public abstract Builder key(String key);

        @ObjectiveCName("srid:")
        public abstract Builder srid(String srid);

        @ObjectiveCName("mode:")
        public abstract Builder mode(int mode);

        @ObjectiveCName("force_start:")
        public abstract Builder force_start(boolean force_start);

        public abstract PushTargetSpec build();
    }

    public String getKeySafely() {
        // Only a null key triggers derivation, so an explicit empty key is returned as it is.
        // Example: mode 1, srid "r9", slot 2, diffnum 0 and sid -1 give "push_1_r9_2_0_-1".
        // Locale.ENGLISH keeps the digits ASCII whatever the default locale is.
        if (key() == null) {
            String key = String.format(Locale.ENGLISH, "push_%d_%s_%d_%d_%d",
                    mode(), getSrid(), slot(), diffnum(), sid());
            // Both names must be non-empty. With ve_name "v" and br_name "b" the key above becomes
            // "push_1_r9_2_0_-1_v_b", and a single name adds nothing.
            if (!TextUtils.isEmpty(ve_name()) && !TextUtils.isEmpty(br_name())) {
                key = String.format(Locale.ENGLISH, "%s_%s_%s", key, ve_name(), br_name());
            }
            return key;
        }
        return key();
    }

}

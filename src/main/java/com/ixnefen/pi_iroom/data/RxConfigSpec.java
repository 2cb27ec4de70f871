/*
 * Immutable set of timing and transport tuning values mapped to JSON by a generated Gson adapter.
 * The JSON keys are the accessor names themselves, since no SerializedName is used. builder()
 * presets all 22 properties, so build() succeeds even when a caller sets none of them. There is no
 * toBuilder(), so a changed spec has to be built again from builder().
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.j2objc.annotations.ObjectiveCName;

@AutoValue
public abstract class RxConfigSpec {

    /**
     * Returns the AutoValue-generated adapter, whose JSON keys match the snake_case accessor names
     * exactly.
     */
    public static TypeAdapter<RxConfigSpec> typeAdapter(Gson gson) {
        return new AutoValue_RxConfigSpec.GsonTypeAdapter(gson);
    }

    public static Builder builder() {
        // Every property gets a value here, so none is required at build(). The presets are -1 for
        // the intervals, timeouts and thresholds except the ptcp ones, 0 for the three ptcp values
        // and rs_transport, and false for both flags. The remaining presets are fixed values:
        // rx_timeout 5000, rx_retry 3, vrecv_bufev_th 2000, nt_mdr 0.5f and nt_mar 500.
        return new AutoValue_RxConfigSpec.Builder().
                refresh(-1).
                hb(-1).
                fs_bc_interval(-1).
                fs_bc_self_interval(-1).
                a50_refresh_interval(-1).
                a50_state_check_interval(-1).
                ve_sync_play_interval(-1).
                hb_timeout(-1).
                rx_timeout(5000).
                rx_retry(3).
                play_one_auto_ve_change(false).
                a50_inactive_threshold(-1).
                http_over_ptcp_th(0).
                ws_over_ptcp_th(0).
                ws_over_ptcp_hb(0).
                vrecv_bufev_th(2000).
                rs_transport(0).
                bg_no_play_leave_th(-1).
                bg_no_play_leave_ignore_self_ve(false).
                nt_mdr(0.5f).
                nt_mar(500).
                fs_bc_self_controlled_timeout(-1);
    }

    public abstract int refresh();

    public abstract int hb();

    public abstract int fs_bc_interval();

    public abstract int fs_bc_self_interval();

    public abstract int a50_refresh_interval();

    public abstract int a50_state_check_interval();

    public abstract int ve_sync_play_interval();

    public abstract int hb_timeout();

    public abstract int rx_timeout();

    public abstract int rx_retry();

    public abstract boolean play_one_auto_ve_change();

    /**
     * The only long property, so its builder setter takes a long, while the others are int apart
     * from nt_mdr, which is a float.
     */
    public abstract long a50_inactive_threshold();

    public abstract int http_over_ptcp_th();

    public abstract int ws_over_ptcp_th();

    public abstract int ws_over_ptcp_hb();

    public abstract int vrecv_bufev_th();

    public abstract int rs_transport();

    public abstract int bg_no_play_leave_th();

    public abstract boolean bg_no_play_leave_ignore_self_ve();

    /**
     * A float, so a JSON value such as 0.25 keeps its fraction here, while the int properties
     * cannot hold one.
     */
    public abstract float nt_mdr();

    public abstract int nt_mar();

    public abstract int fs_bc_self_controlled_timeout();

    /**
     * Each setter overrides one preset from builder(), and the last call for a property wins.
     */
    @AutoValue.Builder
    public abstract static class Builder {
        @ObjectiveCName("refresh:")
        public abstract Builder refresh(int refresh);

        @ObjectiveCName("hb:")
        public abstract Builder hb(int hb);

        @ObjectiveCName("fs_bc_interval:")
        public abstract Builder fs_bc_interval(int fs_bc_interval);

        @ObjectiveCName("fs_bc_self_interval:")
        public abstract Builder fs_bc_self_interval(int fs_bc_self_interval);

        @ObjectiveCName("a50_refresh_interval:")
        public abstract Builder a50_refresh_interval(int a50_refresh_interval);

        @ObjectiveCName("a50_state_check_interval:")
        public abstract Builder a50_state_check_interval(int a50_state_check_interval);

        @ObjectiveCName("ve_sync_play_interval:")
        public abstract Builder ve_sync_play_interval(int ve_sync_play_interval);

        @ObjectiveCName("hb_timeout:")
        public abstract Builder hb_timeout(int hb_timeout);

        @ObjectiveCName("rx_timeout:")
        public abstract Builder rx_timeout(int rx_timeout);

        @ObjectiveCName("rx_retry:")
        public abstract Builder rx_retry(int rx_retry);

        @ObjectiveCName("play_one_auto_ve_change:")
        public abstract Builder play_one_auto_ve_change(boolean play_one_auto_ve_change);

        @ObjectiveCName("a50_inactive_threshold:")
        public abstract Builder a50_inactive_threshold(long a50_inactive_threshold);

        @ObjectiveCName("http_over_ptcp_th:")
        public abstract Builder http_over_ptcp_th(int http_over_ptcp_th);

        @ObjectiveCName("ws_over_ptcp_th:")
        public abstract Builder ws_over_ptcp_th(int ws_over_ptcp_th);

        @ObjectiveCName("ws_over_ptcp_hb:")
        public abstract Builder ws_over_ptcp_hb(int ws_over_ptcp_hb);

        @ObjectiveCName("vrecv_bufev_th:")
        public abstract Builder vrecv_bufev_th(int vrecv_bufev_th);

        @ObjectiveCName("rs_transport:")
        public abstract Builder rs_transport(int rs_transport);

        @ObjectiveCName("bg_no_play_leave_th:")
        public abstract Builder bg_no_play_leave_th(int bg_no_play_leave_th);

        @ObjectiveCName("bg_no_play_leave_ignore_self_ve:")
        public abstract Builder bg_no_play_leave_ignore_self_ve(boolean bg_no_play_leave_ignore_self_ve);

        @ObjectiveCName("nt_mdr:")
        public abstract Builder nt_mdr(float nt_mdr);

        @ObjectiveCName("nt_mar:")
        public abstract Builder nt_mar(int nt_mar);

        @ObjectiveCName("fs_bc_self_controlled_timeout:")
        public abstract Builder fs_bc_self_controlled_timeout(int fs_bc_self_controlled_timeout);

        public abstract RxConfigSpec build();
    }
}

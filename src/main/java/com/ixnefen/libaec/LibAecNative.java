/*
 * Keeps echo-canceller tuning values in static fields and hands them to native audio-processing
 * entry points. Each setting has three slots: a base value plus values suffixed "1" and "2".
 * parseEcParams fills these slots from an "&"-separated key=value string. APMToggleAec then
 * resolves every setting for a given instance through small selector methods and passes all of
 * them, along with an optional saved delay, to the private native APMToggleAec2. parseEcParams
 * must run before APMToggleAec for its overrides to reach native code; otherwise the field
 * initializers are used. Disabling stores a delay read from native code in DeviceUtil, and later
 * toggles may read it back.
 */
package com.ixnefen.libaec;

import com.ixnefen.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so all callers share one set of tuning slots for the whole process, and
 * a parseEcParams call affects every later APMToggleAec call for every instance.
 */
public class LibAecNative {

    /**
     * Native query with no Java-side logic; the result is not cached here, so each call goes to
     * the native side again.
     */
    public static native boolean supportAlsa();

    /**
     * Native setup hook taking no arguments; nothing in this class calls it, so callers decide
     * when it runs relative to the other natives.
     */
    public static native void initJniHelper();

    /**
     * The 64-bit mask and direction flag go to native code unchanged; no bits are checked or
     * masked on the Java side.
     */
    public static native void APMToggleChannel(long channelMask, boolean channelOut);

    /**
     * inBuffer and outBuffer are plain ints rather than Java arrays, so only native code knows
     * what they refer to; recycleBuffer is the only Java-owned memory crossing the boundary, and
     * size and totalSize are not checked against its length here.
     */
    public static native int APMProcessStream(int inBuffer, int outBuffer,
                                              int totalSize, byte[] recycleBuffer, int size,
                                              int sampleRate);

    /**
     * Native delay query returned as-is; it is separate from the delay that APMGetEcLastDelay
     * reports and DeviceUtil stores.
     */
    public static native int GetPlayerDelay();

    /**
     * Key strings are matched exactly and case-sensitively by the String switch in parseEcParams;
     * a key with no constant here is ignored there.
     */
    private static final String EC_MOBILE = "ec_mobile";

    /**
     * The "1" and "2" suffixed keys address the slots that instance 1 and instance 2 use; the
     * unsuffixed key addresses the slot every other instance number uses.
     */
    private static final String EC_MOBILE1 = "ec_mobile1";
    private static final String EC_MOBILE2 = "ec_mobile2";
    private static final String EC_AGC = "ec_agc";
    private static final String EC_AGC1 = "ec_agc1";
    private static final String EC_AGC2 = "ec_agc2";
    private static final String EC_NS = "ec_ns";
    private static final String EC_NS1 = "ec_ns1";
    private static final String EC_NS2 = "ec_ns2";

    /**
     * This key and the threshold, bottom-line and duration keys below feed int fields that take
     * the parsed number verbatim; the remaining keys feed boolean fields.
     */
    private static final String EC_TURN_DOWN_RENDER = "ec_turn_down_render";
    private static final String EC_TURN_DOWN_RENDER1 = "ec_turn_down_render1";
    private static final String EC_TURN_DOWN_RENDER2 = "ec_turn_down_render2";

    private static final String EC_NEA_ONLY_LINEAR = "ec_nea_only_linear";
    private static final String EC_NEA_ONLY_LINEAR1 = "ec_nea_only_linear1";
    private static final String EC_NEA_ONLY_LINEAR2 = "ec_nea_only_linear2";

    private static final String EC_NEA_UPDATE_LINEAR_PARAM = "ec_nea_update_linear_param";
    private static final String EC_NEA_UPDATE_LINEAR_PARAM1 = "ec_nea_update_linear_param1";
    private static final String EC_NEA_UPDATE_LINEAR_PARAM2 = "ec_nea_update_linear_param2";

    private static final String EC_NED_ENR_EXIT_THRESHOLD = "ec_ned_enr_exit_threshold";
    private static final String EC_NED_ENR_EXIT_THRESHOLD1 = "ec_ned_enr_exit_threshold1";
    private static final String EC_NED_ENR_EXIT_THRESHOLD2 = "ec_ned_enr_exit_threshold2";

    private static final String EC_NED_ENR_THRESHOLD = "ec_ned_enr_threshold";
    private static final String EC_NED_ENR_THRESHOLD1 = "ec_ned_enr_threshold1";
    private static final String EC_NED_ENR_THRESHOLD2 = "ec_ned_enr_threshold2";

    private static final String EC_NED_TRIGGER_THRESHOLD = "ec_ned_trigger_threshold";
    private static final String EC_NED_TRIGGER_THRESHOLD1 = "ec_ned_trigger_threshold1";
    private static final String EC_NED_TRIGGER_THRESHOLD2 = "ec_ned_trigger_threshold2";

    private static final String EC_NED_HOLD_DURATION = "ec_ned_hold_duration";
    private static final String EC_NED_HOLD_DURATION1 = "ec_ned_hold_duration1";
    private static final String EC_NED_HOLD_DURATION2 = "ec_ned_hold_duration2";

    private static final String EC_FEA_SUPPRESSION = "ec_fea_suppression";
    private static final String EC_FEA_SUPPRESSION1 = "ec_fea_suppression1";
    private static final String EC_FEA_SUPPRESSION2 = "ec_fea_suppression2";

    private static final String EC_FEA_SUPPRESSION_BOTTOM_LINE = "ec_fea_suppression_bottom_line";
    private static final String EC_FEA_SUPPRESSION_BOTTOM_LINE1 = "ec_fea_suppression_bottom_line1";
    private static final String EC_FEA_SUPPRESSION_BOTTOM_LINE2 = "ec_fea_suppression_bottom_line2";

    private static final String EC_DA_SUPPRESSION_BOTTOM_LINE = "ec_da_suppression_bottom_line";
    private static final String EC_DA_SUPPRESSION_BOTTOM_LINE1 = "ec_da_suppression_bottom_line1";
    private static final String EC_DA_SUPPRESSION_BOTTOM_LINE2 = "ec_da_suppression_bottom_line2";

    private static final String EC_NES_BAN_COMFORT_NOISE= "ec_nes_ban_comfort_noise";
    private static final String EC_NES_BAN_COMFORT_NOISE1= "ec_nes_ban_comfort_noise1";
    private static final String EC_NES_BAN_COMFORT_NOISE2= "ec_nes_ban_comfort_noise2";

    private static final String EC_FMP_NE_NON_ACTIVITY = "ec_fmp_ne_non_activity";
    private static final String EC_FMP_NE_NON_ACTIVITY1 = "ec_fmp_ne_non_activity1";
    private static final String EC_FMP_NE_NON_ACTIVITY2 = "ec_fmp_ne_non_activity2";

    private static final String EC_FMP_NE_LOW_POWER = "ec_fmp_ne_low_power";
    private static final String EC_FMP_NE_LOW_POWER1 = "ec_fmp_ne_low_power1";
    private static final String EC_FMP_NE_LOW_POWER2 = "ec_fmp_ne_low_power2";

    private static final String EC_FMP_LOW_POWER_THRESHOLD = "ec_fmp_low_power_threshold";
    private static final String EC_FMP_LOW_POWER_THRESHOLD1 = "ec_fmp_low_power_threshold1";
    private static final String EC_FMP_LOW_POWER_THRESHOLD2 = "ec_fmp_low_power_threshold2";

    private static final String EC_FMP_LOW_POWER_EXIT_THRESHOLD = "ec_fmp_low_power_exit_threshold";
    private static final String EC_FMP_LOW_POWER_EXIT_THRESHOLD1 = "ec_fmp_low_power_exit_threshold1";
    private static final String EC_FMP_LOW_POWER_EXIT_THRESHOLD2 = "ec_fmp_low_power_exit_threshold2";

    private static final String EC_FMP_TRIGGER_THRESHOLD = "ec_fmp_trigger_threshold";
    private static final String EC_FMP_TRIGGER_THRESHOLD1 = "ec_fmp_trigger_threshold1";
    private static final String EC_FMP_TRIGGER_THRESHOLD2 = "ec_fmp_trigger_threshold2";

    private static final String EC_FMP_HOLD_DURATION = "ec_fmp_hold_duration";
    private static final String EC_FMP_HOLD_DURATION1 = "ec_fmp_hold_duration1";
    private static final String EC_FMP_HOLD_DURATION2 = "ec_fmp_hold_duration2";

    private static final String EC_FMP_RAMP_DURATION = "ec_fmp_ramp_duration";
    private static final String EC_FMP_RAMP_DURATION1 = "ec_fmp_ramp_duration1";
    private static final String EC_FMP_RAMP_DURATION2 = "ec_fmp_ramp_duration2";

    private static final String EC_FMP_RAMP_EXIT_DURATION = "ec_fmp_ramp_exit_duration";
    private static final String EC_FMP_RAMP_EXIT_DURATION1 = "ec_fmp_ramp_exit_duration1";
    private static final String EC_FMP_RAMP_EXIT_DURATION2 = "ec_fmp_ramp_exit_duration2";

    /**
     * Keys in the last two groups differ from the rest. ec_use_last_delay* decides whether a
     * stored delay is sent at all. ec_use_hw* can only narrow the caller's hardware request.
     */
    private static final String EC_FORCE_FAREND_ACTIVITY = "ec_force_farend_activity";
    private static final String EC_FORCE_FAREND_ACTIVITY1 = "ec_force_farend_activity1";
    private static final String EC_FORCE_FAREND_ACTIVITY2 = "ec_force_farend_activity2";

    private static final String EC_USE_LAST_DELAY = "ec_use_last_delay";
    private static final String EC_USE_LAST_DELAY1 = "ec_use_last_delay1";
    private static final String EC_USE_LAST_DELAY2 = "ec_use_last_delay2";

    /**
     * The ec_use_hw keys only gate the hardwareAec argument; a caller passing hardwareAec false
     * gets false whatever these keys say.
     */
    private static final String EC_USE_HW = "ec_use_hw";
    private static final String EC_USE_HW1 = "ec_use_hw1";
    private static final String EC_USE_HW2 = "ec_use_hw2";

    /**
     * Field initializers are the defaults until parseEcParams overrides them; an override stays
     * until a later parse replaces it, because nothing here resets the fields.
     */
    private static boolean sEcMobile = true;
    private static boolean sEcMobile1 = true;
    private static boolean sEcMobile2 = true;

    /**
     * Boolean fields receive value != 0 during parsing, so any nonzero number, negative included,
     * turns them on.
     */
    private static boolean sEcAgc = true;
    private static boolean sEcAgc1 = true;
    private static boolean sEcAgc2 = true;

    private static boolean sEcNs = true;
    private static boolean sEcNs1 = true;
    private static boolean sEcNs2 = true;

    /**
     * Int fields are copied into native arguments without range checks, so a parsed 0 or negative
     * number reaches native code unchanged.
     */
    private static int sEcTurnDownRender = 10000;
    private static int sEcTurnDownRender1 = 10000;
    private static int sEcTurnDownRender2 = 10000;

    private static boolean sEcNeaOnlyLinear = false;
    private static boolean sEcNeaOnlyLinear1 = false;
    private static boolean sEcNeaOnlyLinear2 = false;

    private static boolean sEcNeaUpdateLinearParam = true;
    private static boolean sEcNeaUpdateLinearParam1 = true;
    private static boolean sEcNeaUpdateLinearParam2 = true;

    /**
     * The enter and exit pairs (ned_enr with ned_enr_exit, fmp_low_power with fmp_low_power_exit)
     * are set independently; parsing does not enforce any ordering between them.
     */
    private static int sEcNedEnrExitThreshold = 100000;
    private static int sEcNedEnrExitThreshold1 = 100000;
    private static int sEcNedEnrExitThreshold2 = 100000;

    private static int sEcNedEnrThreshold = 2500;
    private static int sEcNedEnrThreshold1 = 2500;
    private static int sEcNedEnrThreshold2 = 2500;

    private static int sEcNedTriggerThreshold = 12;
    private static int sEcNedTriggerThreshold1 = 12;
    private static int sEcNedTriggerThreshold2 = 12;

    private static int sEcNedHoldDuration = 50;
    private static int sEcNedHoldDuration1 = 50;
    private static int sEcNedHoldDuration2 = 50;

    private static boolean sEcFeaSuppression = false;
    private static boolean sEcFeaSuppression1 = false;
    private static boolean sEcFeaSuppression2 = false;

    private static int sEcFeaSuppressionBottomLine = 400;
    private static int sEcFeaSuppressionBottomLine1 = 400;
    private static int sEcFeaSuppressionBottomLine2 = 400;

    private static int sEcDaSuppressionBottomLine = 2000;
    private static int sEcDaSuppressionBottomLine1 = 2000;
    private static int sEcDaSuppressionBottomLine2 = 2000;

    private static boolean sEcNesBanComfortNoise = false;
    private static boolean sEcNesBanComfortNoise1 = false;
    private static boolean sEcNesBanComfortNoise2 = false;

    private static boolean sEcFmpNeNonActivity = false;
    private static boolean sEcFmpNeNonActivity1 = false;
    private static boolean sEcFmpNeNonActivity2 = false;

    private static boolean sEcFmpNeLowPower = false;
    private static boolean sEcFmpNeLowPower1 = false;
    private static boolean sEcFmpNeLowPower2 = false;

    private static int sEcFmpLowPowerThreshold = 160;
    private static int sEcFmpLowPowerThreshold1 = 160;
    private static int sEcFmpLowPowerThreshold2 = 160;

    private static int sEcFmpLowPowerExitThreshold = 1000;
    private static int sEcFmpLowPowerExitThreshold1 = 1000;
    private static int sEcFmpLowPowerExitThreshold2 = 1000;

    private static int sEcFmpTriggerThreshold = 50;
    private static int sEcFmpTriggerThreshold1 = 50;
    private static int sEcFmpTriggerThreshold2 = 50;

    private static int sEcFmpHoldDuration = 20;
    private static int sEcFmpHoldDuration1 = 20;
    private static int sEcFmpHoldDuration2 = 20;

    private static int sEcFmpRampDuration = 10;
    private static int sEcFmpRampDuration1 = 10;
    private static int sEcFmpRampDuration2 = 10;

    private static int sEcFmpRampExitDuration = 5;
    private static int sEcFmpRampExitDuration1 = 5;
    private static int sEcFmpRampExitDuration2 = 5;

    private static boolean sEcForceFarendActivity = false;
    private static boolean sEcForceFarendActivity1 = false;
    private static boolean sEcForceFarendActivity2 = false;

    /**
     * With these false, ecLastDelay returns 0 and DeviceUtil is never read during APMToggleAec.
     */
    private static boolean sEcUseLastDelay = false;
    private static boolean sEcUseLastDelay1 = false;
    private static boolean sEcUseLastDelay2 = false;

    /**
     * Instance 2 is the only slot whose hardware flag starts false. For example,
     * APMToggleAec(true, true, 2) with no ec_use_hw2 override sends hardwareAec false, while the
     * same call for instance 1 sends true.
     */
    private static boolean sEcUseHw = true;
    private static boolean sEcUseHw1 = true;
    private static boolean sEcUseHw2 = false;

    /**
     * Converts src with Integer.parseInt and returns Integer.MIN_VALUE when a
     * NumberFormatException is thrown. That covers null, empty, non-numeric, padded text like "
     * 12", and out-of-range input. The literal "-2147483648" parses to the same value, so a caller
     * testing for the sentinel cannot tell it apart from a failure. "+5" parses to 5.
     */
    public static int parseIntSafely(String src){
        // Starting from the sentinel means the catch block needs no assignment; a failed parse
        // leaves this value in place.
        int value = Integer.MIN_VALUE;
        try {
            value = Integer.parseInt(src);
        } catch (NumberFormatException e) {
            // Integer.MIN_VALUE marks an unparsable value
        }
        return value;
    }

    /**
     * Parses "key=value" pairs joined by "&" and writes each recognised numeric value into its
     * static field. For example, "ec_agc=0&ec_ns1=1&ec_turn_down_render2=8000" sets sEcAgc false,
     * sEcNs1 true and sEcTurnDownRender2 to 8000, and leaves every other field as it was. buffer
     * is dereferenced directly, so it must be non-null. An empty string yields a single empty pair
     * that is skipped, changing nothing.
     */
    public static void parseEcParams(String buffer) {
        // Pairs are collected into a map first, so a repeated key keeps only its last value. For
        // example, "ec_ns=0&ec_ns=1" stores "1" and sets sEcNs true. HashMap iteration order does
        // not matter because each key writes its own field.
        Map<String, String> paramMap = new HashMap<>();
        // split takes a regex, but "&" has no special meaning there, so it splits on the literal
        // character; trailing empty pieces are dropped by split.
        String[] pairs = buffer.split("&");
        for (String pair : pairs) {
            // Empty pieces come from a leading "&" or from "&&" inside the string; skipping them
            // keeps them out of the key=value split.
            if (pair == null || pair.isEmpty()) {
                continue;
            }
            // split("=") drops trailing empty pieces. So "ec_ns=" and "ec_ns" both give one
            // element and are skipped, and "a=b=c" gives three and is skipped; only an exact key
            // and value pair is stored.
            String[] kv = pair.split("=");
            if (kv.length == 2) {
                paramMap.put(kv[0], kv[1]);
            }
        }
        // Values are parsed only in this second pass, so a pair with a non-numeric value still
        // replaces an earlier pair for the same key in the map and is then discarded here. For
        // example, "ec_ns=1&ec_ns=x" leaves sEcNs unchanged.
        for (Map.Entry<String, String> item : paramMap.entrySet()) {
            // A value outside int range, such as "99999999999", fails to parse and is treated like
            // text.
            int value = parseIntSafely(item.getValue());
            // Skipping on the sentinel leaves the field at its previous value instead of writing
            // Integer.MIN_VALUE or turning a boolean on.
            if (value == Integer.MIN_VALUE) {
                continue;
            }
            // Only exact key matches change state; keys are not trimmed, so " ec_ns" with a
            // leading space falls through to default.
            switch (item.getKey()) {
                // Boolean cases use value != 0. For example, "ec_mobile=-3" sets sEcMobile true
                // and "ec_mobile=0" sets it false.
                case EC_MOBILE:
                    sEcMobile = value != 0;
                    break;
                case EC_MOBILE1:
                    sEcMobile1 = value != 0;
                    break;
                case EC_MOBILE2:
                    sEcMobile2 = value != 0;
                    break;

                case EC_AGC:
                    sEcAgc = value != 0;
                    break;
                case EC_AGC1:
                    sEcAgc1 = value != 0;
                    break;
                case EC_AGC2:
                    sEcAgc2 = value != 0;
                    break;

                case EC_NS:
                    sEcNs = value != 0;
                    break;
                case EC_NS1:
                    sEcNs1 = value != 0;
                    break;
                case EC_NS2:
                    sEcNs2 = value != 0;
                    break;

                // Int cases store the number as given. For example, "ec_turn_down_render=0" makes
                // sEcTurnDownRender 0 for every instance other than 1 and 2.
                case EC_TURN_DOWN_RENDER:
                    sEcTurnDownRender = value;
                    break;
                case EC_TURN_DOWN_RENDER1:
                    sEcTurnDownRender1 = value;
                    break;
                case EC_TURN_DOWN_RENDER2:
                    sEcTurnDownRender2 = value;
                    break;

                case EC_NEA_ONLY_LINEAR:
                    sEcNeaOnlyLinear = value != 0;
                    break;
                case EC_NEA_ONLY_LINEAR1:
                    sEcNeaOnlyLinear1 = value != 0;
                    break;
                case EC_NEA_ONLY_LINEAR2:
                    sEcNeaOnlyLinear2 = value != 0;
                    break;

                case EC_NEA_UPDATE_LINEAR_PARAM:
                    sEcNeaUpdateLinearParam = value != 0;
                    break;
                case EC_NEA_UPDATE_LINEAR_PARAM1:
                    sEcNeaUpdateLinearParam1 = value != 0;
                    break;
                case EC_NEA_UPDATE_LINEAR_PARAM2:
                    sEcNeaUpdateLinearParam2 = value != 0;
                    break;

                case EC_NED_ENR_EXIT_THRESHOLD:
                    sEcNedEnrExitThreshold = value;
                    break;
                case EC_NED_ENR_EXIT_THRESHOLD1:
                    sEcNedEnrExitThreshold1 = value;
                    break;
                case EC_NED_ENR_EXIT_THRESHOLD2:
                    sEcNedEnrExitThreshold2 = value;
                    break;

                case EC_NED_ENR_THRESHOLD:
                    sEcNedEnrThreshold = value;
                    break;
                case EC_NED_ENR_THRESHOLD1:
                    sEcNedEnrThreshold1 = value;
                    break;
                case EC_NED_ENR_THRESHOLD2:
                    sEcNedEnrThreshold2 = value;
                    break;

                case EC_NED_TRIGGER_THRESHOLD:
                    sEcNedTriggerThreshold = value;
                    break;
                case EC_NED_TRIGGER_THRESHOLD1:
                    sEcNedTriggerThreshold1 = value;
                    break;
                case EC_NED_TRIGGER_THRESHOLD2:
                    sEcNedTriggerThreshold2 = value;
                    break;

                case EC_NED_HOLD_DURATION:
                    sEcNedHoldDuration = value;
                    break;
                case EC_NED_HOLD_DURATION1:
                    sEcNedHoldDuration1 = value;
                    break;
                case EC_NED_HOLD_DURATION2:
                    sEcNedHoldDuration2 = value;
                    break;

                case EC_FEA_SUPPRESSION:
                    sEcFeaSuppression = value != 0;
                    break;
                case EC_FEA_SUPPRESSION1:
                    sEcFeaSuppression1 = value != 0;
                    break;
                case EC_FEA_SUPPRESSION2:
                    sEcFeaSuppression2 = value != 0;
                    break;

                case EC_FEA_SUPPRESSION_BOTTOM_LINE:
                    sEcFeaSuppressionBottomLine = value;
                    break;
                case EC_FEA_SUPPRESSION_BOTTOM_LINE1:
                    sEcFeaSuppressionBottomLine1 = value;
                    break;
                case EC_FEA_SUPPRESSION_BOTTOM_LINE2:
                    sEcFeaSuppressionBottomLine2 = value;
                    break;

                case EC_DA_SUPPRESSION_BOTTOM_LINE:
                    sEcDaSuppressionBottomLine = value;
                    break;
                case EC_DA_SUPPRESSION_BOTTOM_LINE1:
                    sEcDaSuppressionBottomLine1 = value;
                    break;
                case EC_DA_SUPPRESSION_BOTTOM_LINE2:
                    sEcDaSuppressionBottomLine2 = value;
                    break;

                case EC_NES_BAN_COMFORT_NOISE:
                    sEcNesBanComfortNoise = value != 0;
                    break;
                case EC_NES_BAN_COMFORT_NOISE1:
                    sEcNesBanComfortNoise1 = value != 0;
                    break;
                case EC_NES_BAN_COMFORT_NOISE2:
                    sEcNesBanComfortNoise2 = value != 0;
                    break;

                case EC_FMP_NE_NON_ACTIVITY:
                    sEcFmpNeNonActivity = value != 0;
                    break;
                case EC_FMP_NE_NON_ACTIVITY1:
                    sEcFmpNeNonActivity1 = value != 0;
                    break;
                case EC_FMP_NE_NON_ACTIVITY2:
                    sEcFmpNeNonActivity2 = value != 0;
                    break;

                case EC_FMP_NE_LOW_POWER:
                    sEcFmpNeLowPower = value != 0;
                    break;
                case EC_FMP_NE_LOW_POWER1:
                    sEcFmpNeLowPower1 = value != 0;
                    break;
                case EC_FMP_NE_LOW_POWER2:
                    sEcFmpNeLowPower2 = value != 0;
                    break;

                case EC_FMP_LOW_POWER_THRESHOLD:
                    sEcFmpLowPowerThreshold = value;
                    break;
                case EC_FMP_LOW_POWER_THRESHOLD1:
                    sEcFmpLowPowerThreshold1 = value;
                    break;
                case EC_FMP_LOW_POWER_THRESHOLD2:
                    sEcFmpLowPowerThreshold2 = value;
                    break;

                case EC_FMP_LOW_POWER_EXIT_THRESHOLD:
                    sEcFmpLowPowerExitThreshold = value;
                    break;
                case EC_FMP_LOW_POWER_EXIT_THRESHOLD1:
                    sEcFmpLowPowerExitThreshold1 = value;
                    break;
                case EC_FMP_LOW_POWER_EXIT_THRESHOLD2:
                    sEcFmpLowPowerExitThreshold2 = value;
                    break;

                case EC_FMP_TRIGGER_THRESHOLD:
                    sEcFmpTriggerThreshold = value;
                    break;
                case EC_FMP_TRIGGER_THRESHOLD1:
                    sEcFmpTriggerThreshold1 = value;
                    break;
                case EC_FMP_TRIGGER_THRESHOLD2:
                    sEcFmpTriggerThreshold2 = value;
                    break;

                case EC_FMP_HOLD_DURATION:
                    sEcFmpHoldDuration = value;
                    break;
                case EC_FMP_HOLD_DURATION1:
                    sEcFmpHoldDuration1 = value;
                    break;
                case EC_FMP_HOLD_DURATION2:
                    sEcFmpHoldDuration2 = value;
                    break;

                case EC_FMP_RAMP_DURATION:
                    sEcFmpRampDuration = value;
                    break;
                case EC_FMP_RAMP_DURATION1:
                    sEcFmpRampDuration1 = value;
                    break;
                case EC_FMP_RAMP_DURATION2:
                    sEcFmpRampDuration2 = value;
                    break;

                case EC_FMP_RAMP_EXIT_DURATION:
                    sEcFmpRampExitDuration = value;
                    break;
                case EC_FMP_RAMP_EXIT_DURATION1:
                    sEcFmpRampExitDuration1 = value;
                    break;
                case EC_FMP_RAMP_EXIT_DURATION2:
                    sEcFmpRampExitDuration2 = value;
                    break;

                case EC_FORCE_FAREND_ACTIVITY:
                    sEcForceFarendActivity = value != 0;
                    break;
                case EC_FORCE_FAREND_ACTIVITY1:
                    sEcForceFarendActivity1 = value != 0;
                    break;
                case EC_FORCE_FAREND_ACTIVITY2:
                    sEcForceFarendActivity2 = value != 0;
                    break;

                // These flags decide whether ecLastDelay returns the delay held by DeviceUtil or 0
                // for the matching instance.
                case EC_USE_LAST_DELAY:
                    sEcUseLastDelay = value != 0;
                    break;
                case EC_USE_LAST_DELAY1:
                    sEcUseLastDelay1 = value != 0;
                    break;
                case EC_USE_LAST_DELAY2:
                    sEcUseLastDelay2 = value != 0;
                    break;

                // Setting ec_use_hw2 to a nonzero number is the only way shown to let instance 2
                // request hardware processing, since its default is false.
                case EC_USE_HW:
                    sEcUseHw = value != 0;
                    break;
                case EC_USE_HW1:
                    sEcUseHw1 = value != 0;
                    break;
                case EC_USE_HW2:
                    sEcUseHw2 = value != 0;
                    break;
                // Unrecognised keys are ignored without error, including misspellings and other
                // suffixes such as "ec_agc3", so a typo in the parameter string leaves the default
                // in force.
                default:
                    break;
            }
        }
    }

    /**
     * Selector pattern shared by the methods below: it starts from the base field and replaces it
     * only for instance 1 or 2. Any other number, such as 0, -1 or 3, gets the base value. This
     * method has no default branch but falls through to the same result.
     */
    private static boolean ecMobile(int instance) {
        boolean ecMobile = sEcMobile;
        switch (instance) {
            case 1:
                ecMobile = sEcMobile1;
                break;
            case 2:
                ecMobile = sEcMobile2;
                break;
        }
        return ecMobile;
    }

    /**
     * Same resolution as ecMobile; the explicit default branch changes nothing. For example,
     * ecEnableAgc(7) returns sEcAgc.
     */
    private static boolean ecEnableAgc(int instance) {
        boolean ecEnableAgc = sEcAgc;
        switch (instance) {
            case 1:
                ecEnableAgc = sEcAgc1;
                break;
            case 2:
                ecEnableAgc = sEcAgc2;
                break;
            default:
                break;
        }
        return ecEnableAgc;
    }

    private static boolean ecEnableNs(int instance) {
        boolean ecEnableNs = sEcNs;
        switch (instance) {
            case 1:
                ecEnableNs = sEcNs1;
                break;
            case 2:
                ecEnableNs = sEcNs2;
                break;
            default:
                break;
        }
        return ecEnableNs;
    }

    /**
     * Returns an int that APMToggleAec passes as the sixth argument to APMToggleAec2, right after
     * the three boolean switches.
     */
    private static int ecTurnDownRender(int instance) {
        int ecTurnDownRender = sEcTurnDownRender;
        switch (instance) {
            case 1:
                ecTurnDownRender = sEcTurnDownRender1;
                break;
            case 2:
                ecTurnDownRender = sEcTurnDownRender2;
                break;
            default:
                break;
        }
        return ecTurnDownRender;
    }

    /**
     * Resolves a boolean that was set from a nonzero parsed value or left at its false
     * initializer.
     */
    private static boolean ecNeaOnlyLinear(int instance) {
        boolean ecNeaOnlyLinear = sEcNeaOnlyLinear;
        switch (instance) {
            case 1:
                ecNeaOnlyLinear = sEcNeaOnlyLinear1;
                break;
            case 2:
                ecNeaOnlyLinear = sEcNeaOnlyLinear2;
                break;
        }
        return ecNeaOnlyLinear;
    }

    private static boolean ecNeaUpdateLinearParam(int instance) {
        boolean ecNeaUpdateLinearParam = sEcNeaUpdateLinearParam;
        switch (instance) {
            case 1:
                ecNeaUpdateLinearParam = sEcNeaUpdateLinearParam1;
                break;
            case 2:
                ecNeaUpdateLinearParam = sEcNeaUpdateLinearParam2;
                break;
        }
        return ecNeaUpdateLinearParam;
    }

    /**
     * The exit threshold and enter threshold are looked up separately; with defaults, both
     * instance 1 and instance 2 resolve to 100000 here and 2500 in ecNedEnrThreshold.
     */
    private static int ecNedEnrExitThreshold(int instance) {
        int ecNedEnrExitThreshold = sEcNedEnrExitThreshold;
        switch (instance) {
            case 1:
                ecNedEnrExitThreshold = sEcNedEnrExitThreshold1;
                break;
            case 2:
                ecNedEnrExitThreshold = sEcNedEnrExitThreshold2;
                break;
        }
        return ecNedEnrExitThreshold;
    }

    private static int ecNedEnrThreshold(int instance) {
        int ecNedEnrThreshold = sEcNedEnrThreshold;
        switch (instance) {
            case 1:
                ecNedEnrThreshold = sEcNedEnrThreshold1;
                break;
            case 2:
                ecNedEnrThreshold = sEcNedEnrThreshold2;
                break;
        }
        return ecNedEnrThreshold;
    }

    private static int ecNedTriggerThreshold(int instance) {
        int ecNedTriggerThreshold = sEcNedTriggerThreshold;
        switch (instance) {
            case 1:
                ecNedTriggerThreshold = sEcNedTriggerThreshold1;
                break;
            case 2:
                ecNedTriggerThreshold = sEcNedTriggerThreshold2;
                break;
        }
        return ecNedTriggerThreshold;
    }

    private static int ecNedHoldDuration(int instance) {
        int ecNedHoldDuration = sEcNedHoldDuration;
        switch (instance) {
            case 1:
                ecNedHoldDuration = sEcNedHoldDuration1;
                break;
            case 2:
                ecNedHoldDuration = sEcNedHoldDuration2;
                break;
        }
        return ecNedHoldDuration;
    }

    /**
     * Only the flag is resolved here; its bottom-line value comes from ecFeaSuppressionBottomLine
     * and is passed whether or not the flag is on.
     */
    private static boolean ecFeaSuppression(int instance) {
        boolean ecFeaSuppression = sEcFeaSuppression;
        switch (instance) {
            case 1:
                ecFeaSuppression = sEcFeaSuppression1;
                break;
            case 2:
                ecFeaSuppression = sEcFeaSuppression2;
                break;
        }
        return ecFeaSuppression;
    }

    private static int ecFeaSuppressionBottomLine(int instance) {
        int ecFeaSuppressionBottomLine = sEcFeaSuppressionBottomLine;
        switch (instance) {
            case 1:
                ecFeaSuppressionBottomLine = sEcFeaSuppressionBottomLine1;
                break;
            case 2:
                ecFeaSuppressionBottomLine = sEcFeaSuppressionBottomLine2;
                break;
        }
        return ecFeaSuppressionBottomLine;
    }

    private static int ecDaSuppressionBottomLine(int instance) {
        int ecDaSuppressionBottomLine = sEcDaSuppressionBottomLine;
        switch (instance) {
            case 1:
                ecDaSuppressionBottomLine = sEcDaSuppressionBottomLine1;
                break;
            case 2:
                ecDaSuppressionBottomLine = sEcDaSuppressionBottomLine2;
                break;
        }
        return ecDaSuppressionBottomLine;
    }

    private static boolean ecNesBanComfortNoise(int instance) {
        boolean ecNesBanComfortNoise = sEcNesBanComfortNoise;
        switch (instance) {
            case 1:
                ecNesBanComfortNoise = sEcNesBanComfortNoise1;
                break;
            case 2:
                ecNesBanComfortNoise = sEcNesBanComfortNoise2;
                break;
        }
        return ecNesBanComfortNoise;
    }

    /**
     * The two fmp boolean flags and the fmp int settings after them are resolved independently;
     * none depends on another at this level.
     */
    private static boolean ecFmpNeNonActivity(int instance) {
        boolean ecFmpNeNonActivity = sEcFmpNeNonActivity;
        switch (instance) {
            case 1:
                ecFmpNeNonActivity = sEcFmpNeNonActivity1;
                break;
            case 2:
                ecFmpNeNonActivity = sEcFmpNeNonActivity2;
                break;
        }
        return ecFmpNeNonActivity;
    }

    private static boolean ecFmpNeLowPower(int instance) {
        boolean ecFmpNeLowPower = sEcFmpNeLowPower;
        switch (instance) {
            case 1:
                ecFmpNeLowPower = sEcFmpNeLowPower1;
                break;
            case 2:
                ecFmpNeLowPower = sEcFmpNeLowPower2;
                break;
        }
        return ecFmpNeLowPower;
    }

    private static int ecFmpLowPowerThreshold(int instance) {
        int ecFmpLowPowerThreshold = sEcFmpLowPowerThreshold;
        switch (instance) {
            case 1:
                ecFmpLowPowerThreshold = sEcFmpLowPowerThreshold1;
                break;
            case 2:
                ecFmpLowPowerThreshold = sEcFmpLowPowerThreshold2;
                break;
        }
        return ecFmpLowPowerThreshold;
    }

    private static int ecFmpLowPowerExitThreshold(int instance) {
        int ecFmpLowPowerExitThreshold = sEcFmpLowPowerExitThreshold;
        switch (instance) {
            case 1:
                ecFmpLowPowerExitThreshold = sEcFmpLowPowerExitThreshold1;
                break;
            case 2:
                ecFmpLowPowerExitThreshold = sEcFmpLowPowerExitThreshold2;
                break;
        }
        return ecFmpLowPowerExitThreshold;
    }

    private static int ecFmpTriggerThreshold(int instance) {
        int ecFmpTriggerThreshold = sEcFmpTriggerThreshold;
        switch (instance) {
            case 1:
                ecFmpTriggerThreshold = sEcFmpTriggerThreshold1;
                break;
            case 2:
                ecFmpTriggerThreshold = sEcFmpTriggerThreshold2;
                break;
        }
        return ecFmpTriggerThreshold;
    }

    private static int ecFmpHoldDuration(int instance) {
        int ecFmpHoldDuration = sEcFmpHoldDuration;
        switch (instance) {
            case 1:
                ecFmpHoldDuration = sEcFmpHoldDuration1;
                break;
            case 2:
                ecFmpHoldDuration = sEcFmpHoldDuration2;
                break;
        }
        return ecFmpHoldDuration;
    }

    private static int ecFmpRampDuration(int instance) {
        int ecFmpRampDuration = sEcFmpRampDuration;
        switch (instance) {
            case 1:
                ecFmpRampDuration = sEcFmpRampDuration1;
                break;
            case 2:
                ecFmpRampDuration = sEcFmpRampDuration2;
                break;
        }
        return ecFmpRampDuration;
    }

    private static int ecFmpRampExitDuration(int instance) {
        int ecFmpRampExitDuration = sEcFmpRampExitDuration;
        switch (instance) {
            case 1:
                ecFmpRampExitDuration = sEcFmpRampExitDuration1;
                break;
            case 2:
                ecFmpRampExitDuration = sEcFmpRampExitDuration2;
                break;
        }
        return ecFmpRampExitDuration;
    }

    /**
     * Last boolean setting passed before the delay argument in APMToggleAec.
     */
    private static boolean ecForceFarendActivity(int instance) {
        boolean ecForceFarendActivity = sEcForceFarendActivity;
        switch (instance) {
            case 1:
                ecForceFarendActivity = sEcForceFarendActivity1;
                break;
            case 2:
                ecForceFarendActivity = sEcForceFarendActivity2;
                break;
        }
        return ecForceFarendActivity;
    }

    /**
     * Unlike the other selectors, this one resolves a flag and turns it into a value: when the
     * flag is set it returns DeviceUtil.savedEcLastDelay(), otherwise 0. For example, with
     * sEcUseLastDelay1 true, instance 1 receives the stored delay and instance 2 with defaults
     * receives 0, so 0 also stands for "not using a stored delay".
     */
    private static int ecLastDelay(int instance) {
        boolean ecUseLastDelay = sEcUseLastDelay;
        switch (instance) {
            case 1:
                ecUseLastDelay = sEcUseLastDelay1;
                break;
            case 2:
                ecUseLastDelay = sEcUseLastDelay2;
                break;
        }
        // DeviceUtil is read only on the true branch, so with the flag off its stored value has no
        // effect on the native call.
        return ecUseLastDelay ? DeviceUtil.savedEcLastDelay() : 0;
    }

    /**
     * Resolves only the configured permission; APMToggleAec ANDs it with the caller's hardwareAec
     * request.
     */
    private static boolean ecUseHw(int instance) {
        boolean ecUseHw = sEcUseHw;
        switch (instance) {
            case 1:
                ecUseHw = sEcUseHw1;
                break;
            case 2:
                ecUseHw = sEcUseHw2;
                break;
        }
        return ecUseHw;
    }

    /**
     * Resolves every setting for one instance and forwards them to APMToggleAec2, returning the
     * native result unchanged. When enable is false, the current native delay is first stored
     * through DeviceUtil. saveEcLastDelay takes no instance, so disabling any instance writes the
     * same stored value.
     */
    public static int APMToggleAec(boolean enable, boolean hardwareAec, int instance) {
        if (!enable) {
            // This runs before the argument list below is evaluated. Because Java evaluates
            // arguments left to right, ecLastDelay, the last argument, reads DeviceUtil after this
            // save.
            DeviceUtil.saveEcLastDelay(APMGetEcLastDelay());
        }
        // The 26 arguments are matched by position only. Several neighbours share a type, such as
        // the int thresholds and durations, so swapping two of them still compiles but sends each
        // value to the wrong native parameter. Any change must keep this order aligned with the
        // APMToggleAec2 declaration.
        return APMToggleAec2(enable, hardwareAec && ecUseHw(instance), ecMobile(instance), ecEnableAgc(instance),
                ecEnableNs(instance), ecTurnDownRender(instance),
                ecNeaOnlyLinear(instance), ecNeaUpdateLinearParam(instance),
                ecNedEnrExitThreshold(instance), ecNedEnrThreshold(instance),
                ecNedTriggerThreshold(instance), ecNedHoldDuration(instance),
                ecFeaSuppression(instance), ecFeaSuppressionBottomLine(instance),
                ecDaSuppressionBottomLine(instance), ecNesBanComfortNoise(instance),
                ecFmpNeNonActivity(instance), ecFmpNeLowPower(instance),
                ecFmpLowPowerThreshold(instance), ecFmpLowPowerExitThreshold(instance),
                ecFmpTriggerThreshold(instance), ecFmpHoldDuration(instance),
                ecFmpRampDuration(instance), ecFmpRampExitDuration(instance),
                ecForceFarendActivity(instance), ecLastDelay(instance));
    }

    /**
     * Private native read used only on the disable path of APMToggleAec; its int result is stored
     * through DeviceUtil without checks.
     */
    private static native int APMGetEcLastDelay();

    /**
     * Private, so it is reachable only through APMToggleAec, and every call receives
     * instance-resolved settings. Parameter order here defines the order the call in APMToggleAec
     * must follow.
     */
    private static native int APMToggleAec2(boolean enable, boolean hardwareAec, boolean enableMobile,
                                            boolean enableAgc, boolean enableNs, int turnDownRender,
                                            boolean neaOnlyLinear, boolean neaUpdateLinearParam,
                                            int nedEnrExitThreshold, int nedEnrThreshold,
                                            int nedTriggerThreshold, int nedHoldDuration,
                                            boolean feaSuppression, int feaSuppressionBottomLine,
                                            int daSuppressionBottomLine, boolean nesBanComfortNoise,
                                            boolean fmpNeNonActivity, boolean fmpNeLowPower,
                                            int fmpLowPowerThreshold, int fmpLowPowerExitThreshold,
                                            int fmpTriggerThreshold, int fmpHoldDuration,
                                            int fmpRampDuration, int fmpRampExitDuration,
                                            boolean forceFarendActivity, int lastDelay);

    /**
     * Native call with no arguments; it does not read the tuning fields, so parsed parameters
     * reach native code only through APMToggleAec.
     */
    public static native void APMCreateInstance();

    /**
     * Test hooks that take no arguments and do not read the tuning fields.
     */
    public static native void UACTestWithAec();
    public static native void UACTestAlone();
    public static native void UACTestStop();
    /**
     * The four AGC test values go to native code as given, independent of the sEcAgc fields and of
     * parseEcParams.
     */
    public static native void testAgc(int targetLevel, int lowLimit, int highLimit, boolean limiterEnable);


}

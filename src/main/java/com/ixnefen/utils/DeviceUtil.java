/*
 * Supplies device capability flags and audio/video settings to the rest of the SDK, taken from a
 * per-device config that a native call returns. setNdSelect must run first: within a day of the
 * last successful fetch it restores values from SharedPreferences, otherwise it starts a
 * background thread that fetches, parses and persists them. Both paths end in applyPisSettings,
 * which applies the affinity policy and notifies registered PisResponseCallbacks. Until a config
 * is loaded, or while wbEnabled is false, every capability query reads the fallback mask. Many
 * query methods take a Context they never read, so null is accepted.
 */
package com.ixnefen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.ixnefen.libaec.BuildConfig;
import com.ixnefen.libaec.LibAecAndroid;
import com.ixnefen.libaec.LibAecNative;
import com.ixnefen.libaec.Logging;
import com.ixnefen.ps_native.PIiLiveBaseJNI;
import com.ixnefen.uac.LibUAC;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static-only holder; all state lives in static fields shared by the fetch thread and every
 * caller.
 */
public final class DeviceUtil {

    /**
     * Bit positions within the capability mask, tested through isCapabilityBitSet; a bit numbered
     * n is tested with 1 << n.
     */
    public static final int WB_BIT_GROUP_CHAT = 0;
    public static final int WB_BIT_NOT_MODIFY_AUDIO_SETTING = 1;
    public static final int WB_BIT_USE_16K_AUDIO_CAPTURE = 2;
    public static final int WB_BIT_USE_V16_PREVIEW = 3;
    public static final int WB_BIT_NOT_PUSH_STREAM = 4;
    public static final int WB_BIT_AUDIO_PUSH_STREAM = 5;
    public static final int WB_BIT_AUDIO_GROUP_CHAT = 6;
    public static final int WB_BIT_USE_V19_PREVIEW = 7;
    public static final int WB_BIT_DISABLE_AEC_SWITCH_RESTART_AUDIO_CAPTURE = 8;
    @Deprecated public static final int WB_BIT_USE_CBR = 9;
    public static final int WB_BIT_DISABLE_CBR = 10;
    public static final int WB_BIT_NO_GL = 11;
    public static final int WB_BIT_CODEC_REVERSE_NV21_NV12 = 12;
    public static final int WB_BIT_CODEC_LIMIT_MIN_RESOLUTION_256x192 = 13;
    public static final int WB_BIT_DISABLE_MULTIPLE_VENC_SIMULTANEOUSLY = 14;
    public static final int WB_BIT_DISABLE_STEREO_AUDIO_CAPTURE = 15;
    public static final int WB_BIT_DISABLE_HEVC = 16;
    public static final int WB_BIT_MP_UNSUPPORTED = 17;
    public static final int WB_BIT_SUPPORT_UAC_A50 = 18;
    public static final int WB_BIT_SUPPORT_UAC_A40 = 19;
    public static final int WB_BIT_ENABLE_AVC_HP = 20;
    public static final int WB_BIT_MANUALLY_SET_AVC_BP = 21;
    public static final int WB_BIT_OPEN_SL_UNSUPPORTED = 22;
    public static final int WB_BIT_SUPPORT_BUILT_IN_A50 = 23;
    public static final int WB_BIT_AUDIO_RW_DURA0 = 24;
    public static final int WB_BIT_AUDIO_RW_DURA1 = 25;
    public static final int WB_BIT_DISABLE_AX_ADL_BASE = 26;

    /**
     * Mode codes accepted by supportAxMode; any value not listed there is reported unsupported.
     */
    public static final int AX_A200 = 100;
    public static final int AX_ADL_BASE = 300;
    public static final int AX_ADL_HIGH = 350;
    public static final int AX_A50_BASE = 500;
    public static final int AX_A50_HIGH = 550;
    public static final int AX_A40_BASE = 600;
    public static final int AX_A40_HIGH = 650;

    /**
     * Values for setPreferredAudioRwDuration; AUTO (0) makes audioRwDurationUs return the device
     * minimum alone.
     */
    public static final int AUDIO_RW_DURA_AUTO = 0;
    public static final int AUDIO_RW_DURA_SHORT = 1;
    public static final int AUDIO_RW_DURA_MEDIUM = 2;
    public static final int AUDIO_RW_DURA_LONG = 3;

    private static final String prefFileName = "iLive-sdk-pref";
    private static final String prefKeyConfigLastTs = "PREF_KEY_CONFIG_LAST_TS";
    /**
     * 86,400,000 ms; the product still fits in an int before widening to long.
     */
    private static final long ONE_DAY_MILLIS = 24 * 3600 * 1000;
    private static final String prefKeyAudioLatency = "PREF_KEY_AUDIO_LATENCY";
    private static final String prefKeyDeviceCapabilities = "PREF_KEY_DEVICE_CAPABILITIES";
    private static final String prefKeyScreencastRotation = "PREF_KEY_SCREENCAST_ROTATION";
    private static final int defaultScreencastRotation = 0;
    private static final String prefKeyAffinityPolicy = "PREF_KEY_AFFINITY_POLICY";
    private static final int defaultAffinityPolicy = 0;
    private static final String prefKeyEcLastDelay = "PREF_KEY_EC_LAST_DELAY";
    private static final int defaultEcLastDelay = 0;

    private static final String miuiVersionCodeProp = "ro.miui.ui.version.code";
    private static final String miuiVersionNameProp = "ro.miui.ui.version.name";
    private static final String miuiStorageProp = "ro.miui.internal.storage";

    private static final String logTag = "DeviceUtil";
    private static Context appContext;
    /**
     * Copy-on-write so callbacks can be added or removed from other threads while applyPisSettings
     * iterates.
     */
    private static final CopyOnWriteArrayList<PisResponseCallback> pisResponseCallbacks =
            new CopyOnWriteArrayList<>();

    private static int ecLastDelay = defaultEcLastDelay;

    private static boolean wbEnabled = true;
    public static final int LATENCY_NOT_RETRIEVED = -1;
    public static final int LATENCY_RETRIEVING = -2;
    public static final int LATENCY_NOT_RECORDED = 0;
    public static final int FALLBACK_LATENCY = 150;
    /**
     * 0x61 sets bits 0, 5 and 6, so the fallback reports group chat, audio push stream and audio
     * group chat support and nothing else.
     */
    private static final int fallbackCapabilities = 0x61;
    /**
     * Integer.MIN_VALUE means no config loaded yet; any negative value makes getCapabilityBits use
     * the fallback mask.
     */
    private static int deviceCapabilities = Integer.MIN_VALUE;
    /**
     * Stays Integer.MIN_VALUE until a cached or fetched "delay" value arrives; getAudioLatency
     * returns it unchanged.
     */
    private static int audioLatency = Integer.MIN_VALUE;
    private static int screencastRotationDeg = defaultScreencastRotation;
    private static int affinityPolicy = defaultAffinityPolicy;
    private static int pendingLatency = Integer.MIN_VALUE;
    private static int preferredAudioRwDuration = 0;
    private static boolean alsaEnabled = false;

    private DeviceUtil() {}

    public static void addPisResponseCallback(PisResponseCallback cb) {
        pisResponseCallbacks.add(cb);
    }

    public static void removePisResponseCallback(PisResponseCallback cb) {
        pisResponseCallbacks.remove(cb);
    }

    public static void setDeviceCapabilitiesForDebug(int capabilities) {
        deviceCapabilities = capabilities;
    }

    /**
     * Sets or clears one field of the capability mask, shifting val by bit positions.
     */
    public static void setDeviceCapabilitiesForDebug(int bit, int val) {
        if (val == 0) {
            int setter = ~(val << bit);
            deviceCapabilities &= setter;
        } else {
            // For example, bit 3 and val 1 ORs in 0x8; if no config is loaded the mask stays
            // negative and queries still use the fallback.
            deviceCapabilities |= val << bit;
        }
    }

    public static void setWbEnable(boolean en) {
        wbEnabled = en;
    }

    /**
     * Builds a one-line description from android.os.Build fields; Locale.ENGLISH keeps the
     * formatting independent of the user's locale.
     */
    public static String getDeviceId() {
        return String.format(
                Locale.ENGLISH,
                "%s %s Android %s (%s %s)",
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                Build.ID,
                Build.VERSION.INCREMENTAL
        );
    }

    /**
     * Entry point that must run before settings are applied or saveEcLastDelay can persist; it
     * keeps the context for later preference access.
     */
    public static void setNdSelect(Context context, final int appId) {
        appContext = context;
        SharedPreferences sp =
                context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // The saved echo-cancellation delay is loaded on every call, whether or not the rest of
        // the cache is fresh.
        ecLastDelay = sp.getInt(prefKeyEcLastDelay, defaultEcLastDelay);
        long lastConfigTs = sp.getLong(prefKeyConfigLastTs, 0);
        // cached PIS config is reused for one day
        boolean cacheFresh = System.currentTimeMillis() - lastConfigTs < ONE_DAY_MILLIS;
        if (cacheFresh) {
            audioLatency = sp.getInt(prefKeyAudioLatency, Integer.MIN_VALUE);
            deviceCapabilities = sp.getInt(prefKeyDeviceCapabilities, Integer.MIN_VALUE);
            screencastRotationDeg =
                    sp.getInt(prefKeyScreencastRotation, defaultScreencastRotation);
            affinityPolicy = sp.getInt(prefKeyAffinityPolicy, defaultAffinityPolicy);
            // A fresh cache holding a negative capability mask applies nothing and starts no
            // fetch, so queries keep the fallback until the day expires.
            if (deviceCapabilities >= 0) {
                applyPisSettings(true);
            }
        } else {
            // The application context is passed because the thread outlives the call and writes
            // preferences afterwards.
            fetchAudioDelayAsync(context.getApplicationContext(), appId);
        }
    }

    private static void fetchAudioDelayAsync(final Context context, final int appId) {
        // Runs on its own thread so the blocking native call does not hold up the caller; results
        // land in the shared static fields.
        new Thread() {
            @Override
            public void run() {
                String pisResult = PIiLiveBaseJNI.PI_get_audio_delay2(appId, 8000);
                Logging.d(logTag, "PIS result: " + pisResult);
                // The reply must be a double-quoted string of at least five characters; anything
                // else drops the fetch and leaves all fields unchanged.
                if (TextUtils.isEmpty(pisResult)
                        || pisResult.length() < 5
                        || pisResult.charAt(0) != '"'
                        || pisResult.charAt(pisResult.length() - 1) != '"') {
                    return;
                }
                String fields = pisResult.substring(1, pisResult.length() - 1);
                // The regex matches the literal four characters backslash, r, backslash, n, so
                // records are separated by escaped CRLF text, not real line breaks.
                String[] kvs = fields.split("\\\\r\\\\n");
                Map<String, String> configs = new HashMap<>();
                for (String kv : kvs) {
                    if (TextUtils.isEmpty(kv)) {
                        continue;
                    }
                    // Entries without exactly one '=' are skipped; for "delay=120" the map gets
                    // delay -> 120, while "a=b=c" or "flag" is dropped.
                    String[] attr = kv.split("=");
                    if (attr.length != 2) {
                        continue;
                    }
                    // A repeated key keeps its last value, since later puts overwrite earlier
                    // ones.
                    configs.put(attr[0], attr[1]);
                }

                for (Map.Entry<String, String> attr : configs.entrySet()) {
                    final int intVal =
                            LibAecNative.parseIntSafely(attr.getValue());
                    // Integer.MIN_VALUE marks a value that did not parse, so that entry leaves its
                    // field untouched.
                    if (intVal == Integer.MIN_VALUE) {
                        continue;
                    }

                    switch (attr.getKey()) {
                        case "delay":
                            audioLatency = intVal;
                            break;
                        case "enable":
                            deviceCapabilities = intVal;
                            break;
                        case "screencast_rotation":
                            screencastRotationDeg = intVal;
                            // Only multiples of 90 are kept: 270 and -90 pass, 45 resets to 0.
                            if (screencastRotationDeg % 90 != 0) {
                                screencastRotationDeg = defaultScreencastRotation;
                            }
                            break;
                        case "affinity_policy":
                            affinityPolicy = intVal;
                            break;
                        // Unknown keys are ignored.
                        default:
                            // do nothing;
                    }
                }

                // Nothing is persisted or applied unless a non-negative "enable" mask was received
                // or already held, so a reply missing it leaves the timestamp stale and the next
                // setNdSelect fetches again.
                if (deviceCapabilities >= 0) {
                    context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                            .edit()
                            .putInt(prefKeyAudioLatency, audioLatency)
                            .putInt(prefKeyDeviceCapabilities, deviceCapabilities)
                            .putInt(prefKeyScreencastRotation, screencastRotationDeg)
                            .putInt(prefKeyAffinityPolicy, affinityPolicy)
                            .putLong(prefKeyConfigLastTs, System.currentTimeMillis())
                            .apply();
                    applyPisSettings(false);
                }
            }
        }.start();
    }

    /**
     * Runs on the caller's thread from the cache path and on the fetch thread otherwise, so
     * callbacks must tolerate either.
     */
    private static void applyPisSettings(boolean applyLatencyDirectly) {
        applyAffinityPolicy(affinityPolicy);

        // Only a freshly fetched config reconfigures the standalone player when OpenSL is flagged
        // unsupported; the cached path skips this step.
        if (!applyLatencyDirectly && !supportOpenSL()) {
            LibAecAndroid.changeStandalonePlayer(false, true, 48000, 2);
        }

        for (final PisResponseCallback cb : pisResponseCallbacks) {
            cb.onPisResponse();
        }
    }

    /**
     * Returns the raw stored value, which is Integer.MIN_VALUE when no config has been loaded.
     */
    public static int getAudioLatency(Context context) {
        return audioLatency;
    }

    public static boolean supportGroupChat(Context context) {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_GROUP_CHAT);
    }

    public static boolean supportModifyAudioSetting(Context context) {
        return !isCapabilityBitSet(getCapabilityBits(), WB_BIT_NOT_MODIFY_AUDIO_SETTING);
    }

    public static boolean use16KAudioRecord(Context context) {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_USE_16K_AUDIO_CAPTURE);
    }

    /**
     * Picks 21, 19 or 16. With no flags on SDK 23 it returns 21; the V19 bit lowers it to 19; the
     * V16 bit, no-GL or the test flag forces 16; below KitKat it is always 16.
     */
    public static int codecApiLevel(Context context) {
        final int capabilities = getCapabilityBits();
        boolean useV16 = isCapabilityBitSet(capabilities, WB_BIT_USE_V16_PREVIEW);
        boolean useV19 = isCapabilityBitSet(capabilities, WB_BIT_USE_V19_PREVIEW);
        useV16 = useV16 || noGL() || BuildConfig.TEST_FORCE_V16;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !useV16) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !useV19) {
                return 21;
            }
            return 19;
        }
        return 16;
    }

    public static boolean supportPushStream(Context context) {
        return !isCapabilityBitSet(getCapabilityBits(), WB_BIT_NOT_PUSH_STREAM);
    }

    public static boolean supportAudioPushStream(Context context) {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_AUDIO_PUSH_STREAM);
    }

    public static boolean supportAudioGroupChat(Context context) {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_AUDIO_GROUP_CHAT);
    }

    public static boolean supportAecSwitchRestartAudioCapture() {
        return !isCapabilityBitSet(
                getCapabilityBits(), WB_BIT_DISABLE_AEC_SWITCH_RESTART_AUDIO_CAPTURE) && !BuildConfig.TEST_AEC_NO_AC_RESTART;
    }

    public static boolean disableCbr() {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_DISABLE_CBR) || BuildConfig.TEST_FORCE_VBR;
    }

    public static boolean noGL() {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_NO_GL) || BuildConfig.TEST_FORCE_NGL;
    }

    public static boolean codecReverseNv21Nv12() {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_CODEC_REVERSE_NV21_NV12);
    }

    public static boolean codecLimitMinResolution256x192() {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_CODEC_LIMIT_MIN_RESOLUTION_256x192);
    }

    public static boolean disableMultipleVencSimultaneously() {
        // Passing null is fine because codecApiLevel never reads its context; API level below 19
        // alone disables simultaneous encoders.
        return codecApiLevel(null) < 19 || isCapabilityBitSet(
                getCapabilityBits(), WB_BIT_DISABLE_MULTIPLE_VENC_SIMULTANEOUSLY);
    }

    public static boolean disableStereoAudioCapture() {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_DISABLE_STEREO_AUDIO_CAPTURE);
    }

    public static boolean disableHevc() {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_DISABLE_HEVC);
    }

    public static boolean supportMp() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isCapabilityBitSet(getCapabilityBits(), WB_BIT_MP_UNSUPPORTED);
    }

    public static boolean supportUacA50() {
        return LibUAC.available() && pisSupportUacA50();
    }

    public static boolean pisSupportUacA50() {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_SUPPORT_UAC_A50) || BuildConfig.TEST_FORCE_SUPPORT_UAC_A50;
    }

    public static boolean supportBuiltInA50() {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_SUPPORT_BUILT_IN_A50) || BuildConfig.TEST_FORCE_SUPPORT_BUILT_IN_A50;
    }

    /**
     * Only AX_A200 is always supported; A50 base needs UAC or built-in support, ADL base is on
     * unless bit 26 disables it, and every other mode reports false.
     */
    public static boolean supportAxMode(final int mode) {
        switch (mode) {
            case AX_A200:
                return true;
            case AX_A50_BASE:
                return supportUacA50() || supportBuiltInA50();
            case AX_A50_HIGH:
            case AX_A40_BASE:
            case AX_A40_HIGH:
                return false;
            case AX_ADL_BASE:
                return !isCapabilityBitSet(getCapabilityBits(), WB_BIT_DISABLE_AX_ADL_BASE);
            case AX_ADL_HIGH:
            default:
                return false;
        }
    }

    public static boolean enableAvcHp() {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_ENABLE_AVC_HP) || BuildConfig.TEST_FORCE_HP;
    }

    public static boolean manuallySetAvcBp() {
        return isCapabilityBitSet(getCapabilityBits(), WB_BIT_MANUALLY_SET_AVC_BP);
    }

    public static boolean supportOpenSL() {
        return !isCapabilityBitSet(getCapabilityBits(), WB_BIT_OPEN_SL_UNSUPPORTED);
    }

    public static void setPreferredAudioRwDuration(final int duration) {
        preferredAudioRwDuration = duration;
    }

    /**
     * Combines a device minimum from bits 24 and 25 with the caller's preference and returns the
     * larger of the two.
     */
    public static int audioRwDurationUs() {
        final int caps = getCapabilityBits();
        // low 00，medium 01，high 10
        final boolean bit24 = isCapabilityBitSet(caps, WB_BIT_AUDIO_RW_DURA0);
        final boolean bit25 = isCapabilityBitSet(caps, WB_BIT_AUDIO_RW_DURA1);
        int minDura;
        // Neither bit or both bits give 5000; bit 25 alone gives 10000; bit 24 alone gives 20000.
        if (!bit24 && !bit25) {
            minDura = 5000;
        } else if (!bit24 && bit25) {
            minDura = 10000;
        } else if (bit24 && !bit25) {
            minDura = 20000;
        } else {
            minDura = 5000;
        }

        if (preferredAudioRwDuration == 0) {
            return minDura;
        }

        // Starts at 20000 so AUDIO_RW_DURA_LONG, which has no assignment, keeps that value.
        int duraFromUserAnimaito = 20000;
        switch (preferredAudioRwDuration) {
            case AUDIO_RW_DURA_SHORT:
                duraFromUserAnimaito = 5000;
                break;
            case AUDIO_RW_DURA_MEDIUM:
                duraFromUserAnimaito = 10000;
                break;
            case AUDIO_RW_DURA_LONG:
                break;
            // An unrecognised preference falls back to the device minimum.
            default:
                duraFromUserAnimaito = minDura;
                break;
        }

        // The device minimum is a floor: with only bit 25 set (10000) and SHORT preferred (5000),
        // the result is 10000.
        return Math.max(minDura, duraFromUserAnimaito);
    }

    public static boolean supportOpusEnc() {
        // True only when both the device minimum and the preference resolve to 5000.
        return audioRwDurationUs() <= 5000;
    }

    /**
     * The value is always kept in memory but reaches preferences only after setNdSelect has stored
     * a context.
     */
    public static void saveEcLastDelay(int delay) {
        Logging.d(logTag, "saveEcLastDelay " + delay);
        ecLastDelay = delay;
        Context context = appContext;
        final int min = delay;
        if (context != null) {
            context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                    .edit()
                    .putInt(prefKeyEcLastDelay, min)
                    .apply();
        }
    }

    public static int savedEcLastDelay() {
        Context context = appContext;
        // A stored value equal to the default 0 triggers a preference reread on every call,
        // picking up a value saved after startup.
        if (ecLastDelay == defaultEcLastDelay && context != null) {
            SharedPreferences sp =
                    context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
            ecLastDelay = sp.getInt(prefKeyEcLastDelay, defaultEcLastDelay);
        }
        return ecLastDelay;
    }

    public static int screencastRotation() {
        return screencastRotationDeg;
    }

    public static boolean supportBeautify(Context context) {
        return Build.VERSION.SDK_INT >= 19
                && DeviceUtil.codecApiLevel(context) >= 19;
    }

    /**
     * Any one of the three properties being non-empty is enough; a failed lookup returns null,
     * which counts as empty.
     */
    public static boolean isMiUI() {
        return !TextUtils.isEmpty(getSystemProperty(miuiVersionCodeProp))
                || !TextUtils.isEmpty(getSystemProperty(miuiVersionNameProp))
                || !TextUtils.isEmpty(getSystemProperty(miuiStorageProp));
    }

    /**
     * Returns 1 for IPv4 only, 2 for IPv6 only, 3 for both, and 1 when neither is found.
     */
    public static int getNetworkType() {
        if (BuildConfig.TEST_FORCE_IPV6) {
            return 2;
        }
        boolean canV4 = false;
        boolean canV6 = false;
        try {
            Enumeration<NetworkInterface> interfaces =
                    NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> inetAddresses =
                        networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress address = inetAddresses.nextElement();
                    Logging.d(logTag, "getNetworkType Network: " + address.toString());
                    if (address instanceof Inet4Address) {
                        // Any non-loopback IPv4 address counts as IPv4 reachability.
                        canV4 |= isNonLoopbackV4((Inet4Address) address);
                    } else if (address instanceof Inet6Address) {
                        canV6 |= isGlobalV6((Inet6Address) address);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        Logging.d(logTag, "getNetworkType supportV4? " + canV4 + " supportV6? " + canV6);
        if (canV4 && canV6) {
            return 3;
        }
        if (canV4) {
            return 1;
        }
        if (canV6) {
            return 2;
        }
        // no network available
        return 1;
    }

    public static void setUseAlsa(boolean enable) {
        alsaEnabled = enable;
    }

    /**
     * Requires both the caller's opt-in and native support.
     */
    public static boolean useAlsa() {
        return alsaEnabled && LibAecNative.supportAlsa();
    }

    private static boolean isNonLoopbackV4(Inet4Address inet4Address) {
        return !inet4Address.isLoopbackAddress();
    }

    /**
     * A global address here is one that is not loopback, site-local or link-local, so fe80::
     * addresses do not count as IPv6 connectivity.
     */
    private static boolean isGlobalV6(Inet6Address inet6Address) {
        return !inet6Address.isLoopbackAddress()
                && !inet6Address.isSiteLocalAddress()
                && !inet6Address.isLinkLocalAddress();
    }

    /**
     * Single source of the mask for every capability query, so disabling wb or lacking a config
     * switches all answers to the fallback at once.
     */
    private static int getCapabilityBits() {
        if (!wbEnabled) {
            return fallbackCapabilities;
        }
        if (deviceCapabilities < 0) {
            return fallbackCapabilities;
        }
        return deviceCapabilities;
    }

    /**
     * Runs the getprop shell command and returns the first line of its output, or null if reading
     * fails.
     */
    private static String getSystemProperty(String propertyName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p =
                    Runtime.getRuntime().exec("getprop " + propertyName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * A negative mask is treated as unset and reports no bits; for mask 0x61 and bit 5 the test
     * value 0x20 is present, so the result is true.
     */
    private static boolean isCapabilityBitSet(int caps, int bit) {
        if (caps < 0) {
            return false;
        }
        int testingBit = 1 << bit;
        return (caps & testingBit) == testingBit;
    }

    /**
     * Implemented in native code; the int it returns is discarded by applyPisSettings.
     */
    public static native int applyAffinityPolicy(int policy);

    /**
     * Notified each time a cached or fetched config has been applied, on whichever thread did the
     * applying.
     */
    public interface PisResponseCallback {
        void onPisResponse();
    }
}

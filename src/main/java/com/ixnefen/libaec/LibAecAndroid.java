/*
 * Picks and switches the native standalone audio player backend used by the echo-cancellation
 * library. initialize runs once: it sets up the native helper, the APM instance and the AudioMixer
 * globals, creates two StandaloneAudioTrack objects, one with AEC and one without, and then
 * applies a backend chosen from device support. changeStandalonePlayer can later move between UAC,
 * AudioTrack and OpenSL, unless ALSA was chosen. Every method that reads or writes the shared
 * backend state is synchronized on the class.
 */
package com.ixnefen.libaec;

import android.content.Context;
import android.media.AudioManager;

import com.ixnefen.audio_mixer.AudioMixer;
import com.ixnefen.utils.DeviceUtil;

public class LibAecAndroid {
    public static final boolean UAC_INTEGRATE_IN_AEC = true;

    /**
     * Codes passed to the native call to select the backend, also used to name backends in the
     * log.
     */
    private static final int STANDALONE_PLAYER_IMPL_AUDIO_TRACK = 1;
    private static final int STANDALONE_PLAYER_IMPL_OPEN_SL = 2;
    private static final int STANDALONE_PLAYER_IMPL_ALSA = 3;
    private static final int STANDALONE_PLAYER_IMPL_UAC = 4;

    /**
     * The AudioTrack backend always starts playout with these values, whatever rate and channel
     * count the caller passes.
     */
    public static final int STANDALONE_PLAYER_SAMPLE_RATE = 48000;
    public static final int STANDALONE_PLAYER_CHANNELS = 2;

    public static final int STANDALONE_PLAYER_CHANNELS_ALSA = 2;

    private static final String TAG = "LibAecNative";

    private static boolean sInitialized;
    /**
     * Stays 0 until initialize runs; 0 matches none of the backend codes.
     */
    private static int sActualStandalonePlayerImpl;

    private static StandaloneAudioTrack sAecTrack;
    private static StandaloneAudioTrack sNoAecTrack;

    synchronized public static void initialize(Context context) {
        if (sInitialized) {
            return;
        }

        Logging.d(TAG, "APMInit " + BuildConfig.VERSION_NAME
                + ", useAlsa " + DeviceUtil.useAlsa()
                + ", supportOpenSL " + DeviceUtil.supportOpenSL());
        LibAecNative.initJniHelper();
        LibAecNative.APMCreateInstance();
        AudioMixer.globalInitialize();

        // Both tracks must exist before the first backend change, because the native call receives
        // them.
        sAecTrack = new StandaloneAudioTrack(context, (AudioManager) context.getSystemService(Context.AUDIO_SERVICE), true);
        sNoAecTrack = new StandaloneAudioTrack(context, (AudioManager) context.getSystemService(Context.AUDIO_SERVICE), false);

        // ALSA takes precedence over OpenSL, and AudioTrack is the fallback.
        if (DeviceUtil.useAlsa()) {
            sActualStandalonePlayerImpl = STANDALONE_PLAYER_IMPL_ALSA;
        } else if (DeviceUtil.supportOpenSL()) {
            sActualStandalonePlayerImpl = STANDALONE_PLAYER_IMPL_OPEN_SL;
        } else {
            sActualStandalonePlayerImpl = STANDALONE_PLAYER_IMPL_AUDIO_TRACK;
        }

        changeStandalonePlayer(sActualStandalonePlayerImpl, STANDALONE_PLAYER_SAMPLE_RATE, STANDALONE_PLAYER_CHANNELS);
        // Set last, so a call that throws before this point leaves the next initialize to run the
        // whole setup again.
        sInitialized = true;
    }

    synchronized public static boolean needModifyAudioSetting() {
        return sActualStandalonePlayerImpl == STANDALONE_PLAYER_IMPL_AUDIO_TRACK;
    }

    /**
     * Returns 0 when the request is ignored; otherwise it returns the native result of the switch.
     */
    synchronized public static long changeStandalonePlayer(boolean uac, boolean preferAudioTrack, int sampleRate, int channels) {
        Logging.d(TAG, "changeStandalonePlayer uac " + uac
                + ", audioTrack " + preferAudioTrack
                + ", " + sampleRate + " " + channels
                + ", " + BuildConfig.VERSION_NAME);

        // Once ALSA is in use, the backend is never changed again.
        if (sActualStandalonePlayerImpl == STANDALONE_PLAYER_IMPL_ALSA) {
            Logging.d(TAG, "changeStandalonePlayer current is ALSA, ignored");
            return 0;
        }

        int impl;
        // UAC wins over everything else. AudioTrack is chosen when it is preferred or when OpenSL
        // is unsupported. For example, uac false, preferAudioTrack false and no OpenSL support
        // selects AUDIO_TRACK.
        if (uac) {
            impl = STANDALONE_PLAYER_IMPL_UAC;
        } else if (preferAudioTrack || !DeviceUtil.supportOpenSL()) {
            impl = STANDALONE_PLAYER_IMPL_AUDIO_TRACK;
        } else {
            impl = STANDALONE_PLAYER_IMPL_OPEN_SL;
        }

        // Requesting the backend already in use returns without calling native code.
        if (impl == sActualStandalonePlayerImpl) {
            Logging.d(TAG, "changeStandalonePlayer already that impl, ignored");
            return 0;
        }
        String fromPlayer = playerImpl(sActualStandalonePlayerImpl);
        String toPlayer = playerImpl(impl);
        Logging.d(TAG, "changeStandalonePlayer from " + fromPlayer + " to " + toPlayer);


        return  changeStandalonePlayer(impl, sampleRate, channels);
    }

    /**
     * Produces names for log lines only; unknown codes are reported as AUDIO_TRACK.
     */
    private static String playerImpl(int impl) {
        switch (impl) {
            case STANDALONE_PLAYER_IMPL_UAC:
                return "UAC";
            case STANDALONE_PLAYER_IMPL_OPEN_SL:
                return "OPEN_SL";
            case STANDALONE_PLAYER_IMPL_ALSA:
                return "ALSA";
            case STANDALONE_PLAYER_IMPL_AUDIO_TRACK:
            default:
                return "AUDIO_TRACK";
        }
    }

    private static native long APMChangeStandalonePlayer(
            int impl, int sampleRate, int channels, StandaloneAudioTrack aecTrack, StandaloneAudioTrack noAecTrack);

    synchronized private static long changeStandalonePlayer(int impl, int sampleRate, int channels) {
        long result = APMChangeStandalonePlayer(impl, sampleRate, channels, sAecTrack, sNoAecTrack);

        // For AudioTrack, a non-zero native result is handed to both tracks as their native
        // handle, and each track then initializes and starts playout.
        if (impl == STANDALONE_PLAYER_IMPL_AUDIO_TRACK) {
            if (result != 0) {
                sAecTrack.setNativeAudioTrack(result);
                sAecTrack.initPlayout(STANDALONE_PLAYER_SAMPLE_RATE, STANDALONE_PLAYER_CHANNELS);
                sAecTrack.startPlayout();

                sNoAecTrack.setNativeAudioTrack(result);
                sNoAecTrack.initPlayout(STANDALONE_PLAYER_SAMPLE_RATE, STANDALONE_PLAYER_CHANNELS);
                sNoAecTrack.startPlayout();
            }
        }

        // Recorded even when the native result is 0, so the switch counts as done either way.
        sActualStandalonePlayerImpl = impl;

        return result;
    }
}

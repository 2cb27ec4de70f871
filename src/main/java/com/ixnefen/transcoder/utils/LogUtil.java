/*
 * Converts integer codes into readable names for log messages and formats floats with a fixed
 * number of decimals. Each mapper is a standalone switch with a fallback for unmatched codes.
 * Several fallbacks, namely NONE, FIT_XY, STOP_STREAMING and OTHER, are themselves ordinary names,
 * so an unexpected code is logged as that default instead of UNKNOWN.
 */
package com.ixnefen.transcoder.utils;

import android.media.MediaCodecInfo;
import android.media.MediaRecorder;

import java.util.Locale;

/**
 * 日志辅助
 */
public final class LogUtil {
    private LogUtil() {
    }

    /**
     * Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale;
     * string(3.14159f, 2) builds the pattern "%.2f" and yields "3.14".
     */
    public static String string(float number, int decimals) {
        return String.format(Locale.ENGLISH, "%." + decimals + "f", number);
    }

    /**
     * Only MIC and VOICE_COMMUNICATION are named; every other MediaRecorder source, CAMCORDER for
     * one, prints UNKNOWN.
     */
    public static String audioSource(int source) {
        switch (source) {
            case MediaRecorder.AudioSource.MIC:
                return "MIC";
            case MediaRecorder.AudioSource.VOICE_COMMUNICATION:
                return "VOICE_COMMUNICATION";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Only the platform VBR and CBR constants are named; BITRATE_MODE_CQ and any other mode print
     * UNKNOWN.
     */
    public static String bitrateMode(int bitrateMode) {
        switch (bitrateMode) {
            case MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR:
                return "VBR";
            case MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR:
                return "CBR";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * 0 prints BACK and 1 FRONT; every other value prints UNKNOWN.
     */
    public static String cameraFace(int face) {
        switch (face) {
            case 0:
                return "BACK";
            case 1:
                return "FRONT";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Values other than 2002, 2003 and 2004, including 0, are logged as NONE.
     */
    public static String flip(int flip) {
        switch (flip) {
            case 2002:
                return "HORIZONTAL";
            case 2003:
                return "VERTICAL";
            case 2004:
                return "HORIZONTAL_VERTICAL";
            default:
                return "NONE";
        }
    }

    /**
     * Only 1, 2 and 3 are named; any other type prints UNKNOWN.
     */
    public static String mediaType(int type) {
        switch (type) {
            case 2:
                return "AUDIO";
            case 1:
                return "VIDEO_CAMERA";
            case 3:
                return "VIDEO_SCREEN";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Case order does not affect the lookup; codes not listed, such as 3, 4, 5 and 8, print
     * UNKNOWN.
     */
    public static String pslEvent(int event) {
        switch (event) {
            case 10:
                return "CONNECT_START";
            case 1:
                return "CONNECT_SUCCEED";
            case 2:
                return "PUSH_SUCCEED";
            case 6:
                return "FOUND_KEY_FRAME";
            case 7:
                return "EXT";
            case 9:
                return "MSC_STATUS";
            case 11:
                return "USER_MESSAGE";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Unlisted codes fall through to FIT_XY, so they print the same as whatever code stands for
     * that mode.
     */
    public static String scaleType(int scaleType) {
        switch (scaleType) {
            case 1002:
                return "CENTER_CROP";
            case 1003:
                return "CENTER_INSIDE";
            case 1004:
                return "TOP_CROP";
            case 1005:
                return "BOTTOM_CROP";
            case 1006:
                return "CUSTOM_VERTICAL_CROP";
            default:
                return "FIT_XY";
        }
    }

    /**
     * Only 0 and 1 are named; any other type prints UNKNOWN.
     */
    public static String sinkType(int type) {
        switch (type) {
            case 0:
                return "STREAMING";
            case 1:
                return "RECORDING";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Any code other than 1 or 2 prints STOP_STREAMING.
     */
    public static String stopAction(int action) {
        switch (action) {
            case 1:
                return "KEEP_AUDIO";
            case 2:
                return "KEEP_ALL";
            default:
                return "STOP_STREAMING";
        }
    }

    /**
     * Only 1 is named EOS; every other value, 0 included, is logged as OTHER.
     */
    public static String stopReason(int reason) {
        switch (reason) {
            case 1:
                return "EOS";
            default:
                return "OTHER";
        }
    }

    /**
     * Codes missing from the switch, such as 3 and 11 through 19, print UNKNOWN.
     */
    public static String tcsMode(int mode) {
        switch (mode) {
            case 10:
                return "V_ENCODE_ONLY_YUV";
            case 5:
                return "A_ENCODE_V_SEND";
            case 6:
                return "AV_ENCODE_ONLY_TEX";
            case 7:
                return "AV_ENCODE_ONLY_YUV";
            case 20:
                return "COCOS_GAME";
            case 21:
                return "COCOS_GAME_WITH_CAMERA";
            case 4:
                return "A_ENCODE_ONLY";
            case 9:
                return "V_ENCODE_ONLY_TEX";
            case 2:
                return "VIDEO_ONLY";
            case 8:
                return "AUDIO_ONLY";
            case 1:
                return "NORMAL";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Only 1 to 3 are named; any other code prints UNKNOWN.
     */
    public static String uacErr(int err) {
        switch (err) {
            case 1:
                return "DETACHED";
            case 2:
                return "RECORD_FAIL";
            case 3:
                return "PLAY_FAIL";
            default:
                return "UNKNOWN";
        }
    }
}

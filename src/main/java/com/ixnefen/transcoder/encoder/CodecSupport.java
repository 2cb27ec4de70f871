package com.ixnefen.transcoder.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Looks up hardware video encoders by format (1 AVC, 2 HEVC, 3 VP8) in the codec list.
 */
public final class CodecSupport {
    private CodecSupport() {}

    public static boolean hasCodec(int format) {
        return findEncoder(format, false) != null;
    }

    /**
     * True when the encoder for format comes from Intel (their encoders need aligned sizes).
     */
    public static boolean hasIntelCodec(int format) {
        return findEncoder(format, true) != null;
    }

    /**
     * Returns the first matching encoder in list order, or null when none matches or the codec
     * list throws.
     */
    private static MediaCodecInfo findEncoder(int format, boolean intelOnly) {
        // Any format other than 2 or 3, including 0 or an unknown value, is looked up as AVC.
        String mime = format == 2 ? MediaFormat.MIMETYPE_VIDEO_HEVC
                : format == 3 ? MediaFormat.MIMETYPE_VIDEO_VP8 : MediaFormat.MIMETYPE_VIDEO_AVC;
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                // The Intel check is a case-insensitive substring match on the codec name.
                if (!info.isEncoder() || intelOnly && !info.getName().toLowerCase().contains("intel")) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (mime.equalsIgnoreCase(type)) {
                        return info;
                    }
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}

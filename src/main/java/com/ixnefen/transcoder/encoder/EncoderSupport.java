package com.ixnefen.transcoder.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Which video formats this device can encode in hardware (1 AVC, 2 HEVC, 3 VP8), looked up once
 * in the codec list, and the encoder's output interface.
 */
public final class EncoderSupport {
    /**
     * Receives what a frame consumer's encoder produces.
     */
    public interface Listener {
        void onResolutionChanged(int width, int height);

        /**
         * Overloaded with the YUV variant below; the two differ only in argument list, so keep the
         * argument order exact at call sites.
         */
        void onEncodedFrame(byte[] frame, int length, boolean keyFrame, long pts, long duration, long dts);

        /**
         * A raw YUV frame that the encoder hands back for the YUV (software input) path.
         */
        void onEncodedFrame(byte[] data, int length, int format, int width, int height, int rotation, long pts);

        void onEos();

        void setEncodedSize(int width, int height);

        void setInputSize(int width, int height);

        void onSkipFloat(int ver, float bitrate, int eid);
    }

    private static volatile boolean initialized;
    private static volatile boolean avc;
    private static volatile boolean hevc;
    private static volatile boolean vp8;

    private EncoderSupport() {}

    /**
     * Scans the codec list once; later calls return at once, even when the first scan failed.
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                        avc = true;
                    } else if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(type)) {
                        hevc = true;
                    } else if (MediaFormat.MIMETYPE_VIDEO_VP8.equalsIgnoreCase(type)) {
                        vp8 = true;
                    }
                }
            }
        } catch (RuntimeException e) {
            // no codec list on this device: only the software path is left
        }
        // Set even after an exception, so a failed scan is never retried and all three formats
        // stay false.
        initialized = true;
    }

    /**
     * Calls init every time; after the first call this is only a flag check. Unknown formats
     * return false.
     */
    public static boolean isFormatSupported(int format) {
        init();
        switch (format) {
            case 1:
                return avc;
            case 2:
                return hevc;
            case 3:
                return vp8;
            default:
                return false;
        }
    }

    /**
     * value rounded up to a multiple of align.
     */
    public static int alignUp(int value, int align) {
        // align must be positive, since 0 throws ArithmeticException. Example: alignUp(1080, 16) =
        // (1080 + 15) / 16 * 16 = 68 * 16 = 1088, while alignUp(1088, 16) stays 1088. Values near
        // Integer.MAX_VALUE overflow.
        return (value + align - 1) / align * align;
    }
}

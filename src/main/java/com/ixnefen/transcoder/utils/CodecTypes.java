package com.ixnefen.transcoder.utils;

/**
 * Codec types of the video encoders; they follow the transcoder modes: 1 and 2 capture from the
 * camera/screen into textures, 6 and 9 get textures from the app, 7 and 10 get YUV buffers from
 * the app, 20 and 21 come from a cocos game. 0 is the software encoder.
 */
public final class CodecTypes {
    public static final int SOFTWARE = 0;

    private CodecTypes() {}

    /**
     * Only the texture modes 1, 2, 6, 9, 20 and 21 give true. The YUV modes 7 and 10 and software
     * 0 give false.
     */
    public static boolean usesTexture(int codecType) {
        switch (codecType) {
            case 1:
            case 2:
            case 6:
            case 9:
            case 20:
            case 21:
                return true;
            default:
                return false;
        }
    }

    public static boolean isHardware(int codecType) {
        // Any non-zero type counts as hardware, unknown values included.
        return codecType != SOFTWARE;
    }
}

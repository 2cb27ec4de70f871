package com.ixnefen.pi_iroom.utils;

/**
 * The platform the shared room code runs on; its os type goes into every room server request.
 */
public final class PlatformInfo {
    public static final int OS_UNKNOWN = 0;
    public static final int OS_ANDROID = 1;
    public static final int OS_IOS = 2;

    /**
     * volatile, so a platform set on one thread is seen by getOsType on others.
     */
    private static volatile String platform = "";

    private PlatformInfo() {}

    public static void setPlatform(String name) {
        // Null is stored as empty and so gives OS_UNKNOWN.
        platform = name == null ? "" : name;
    }

    public static int getOsType() {
        // Case-insensitive match; any other name gives OS_UNKNOWN.
        if ("Android".equalsIgnoreCase(platform)) {
            return OS_ANDROID;
        }
        if ("iOS".equalsIgnoreCase(platform)) {
            return OS_IOS;
        }
        return OS_UNKNOWN;
    }
}

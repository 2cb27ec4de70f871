package com.ixnefen.uac;

/**
 * USB audio class (UAC) device access; the device itself is reached through the native UAC
 * library (loaded with the other SDK libraries by PIiLiveBaseJNI).
 */
public final class LibUAC {
    /**
     * Static access only; no instances.
     */
    private LibUAC() {}

    public static String UACGetVersionName() {
        return nativeGetVersionName();
    }

    /**
     * True while a UAC capture/playback device is attached and opened.
     */
    public static boolean available() {
        return nativeAvailable();
    }

    public static String connectedDeviceManufacturer() {
        // A null from the native side becomes "", so callers always get a String.
        String s = nativeDeviceManufacturer();
        return s == null ? "" : s;
    }

    public static String connectedDeviceProduct() {
        String s = nativeDeviceProduct();
        return s == null ? "" : s;
    }

    /**
     * These resolve only once the native library is loaded; an earlier call throws
     * UnsatisfiedLinkError.
     */
    private static native String nativeGetVersionName();

    private static native boolean nativeAvailable();

    private static native String nativeDeviceManufacturer();

    private static native String nativeDeviceProduct();
}

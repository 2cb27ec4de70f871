/*
 * Static native switches for the HTTP layer's process-wide settings: logic port range, connect
 * timeout, topology number and the over-PTCP modes.
 */
package com.ixnefen.phttp;

public final class PHttpGlobalConfig {
    public static final String VERSION = "phttp_java-0.1.0.0";

    public static native int init();

    public static native void setLogicPortRange(int min, int max);

    public static native void connectTimeout(int timeout);

    public static native int currentLogicPort();

    /**
     * Values for the flag argument below; PIiRoom passes its rsTransport here, so its default 0 is
     * FLAG_OFF.
     */
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final int FLAG_AUTO = 2;

    public static native void setOverPtcpFlag(int flag, int thresholdMsecs);

    public static native void setWsOverPtcpFlag(int flag, int thresholdMsecs, int heartbeat);

    public static native void setTopoNO(int topoNo);
}

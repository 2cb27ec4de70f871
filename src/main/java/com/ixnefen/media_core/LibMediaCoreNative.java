/*
 * Static entry points into a native media core library: callback registration, app key encoding
 * and decoding, version and call mode, push connection setup and closing, and local network
 * queries. Every method is native, so its library must be loaded before the first call or the JVM
 * throws UnsatisfiedLinkError.
 */
package com.ixnefen.media_core;

public class LibMediaCoreNative {

    public static native int SetConnCallback(ConnectionCallback callback);

    public static native int FeatureParam(String paramName);

    public static native String AppKeyEncode(String appKeyStr);

    /**
     * PIiRoom.initialize passes this result straight to a JSON parser that reads an AppKey from
     * it.
     */
    public static native String AppKeyDecode(String appKeyStr);

    public static native String GetVersion();

    public static native int SetCallMode(int callMode);

    public static native int SetConnID(long handle);

    public static native int SetA50PushEnable(int value);

    public static native int SetConnNode(String host, int port);

    public static native int SetA50KeyIntLimit(int limit);

    public static native int GetNetworkDeviceAvailable(int physicalInterfaces);

    public static native int startProxy();

    public static native String getLocalIP(String devName, int type);

    public static native int getLocalPhyPort();

    public static native int CreatePushConn(long connId, String broadcastId, String tk);

    public static native int CloseConn(long handle, long structPtr, int u20, int u100);
}

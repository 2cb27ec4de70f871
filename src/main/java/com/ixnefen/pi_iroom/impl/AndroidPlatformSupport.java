/*
 * Process-wide singleton that reports the versions of the two native libraries as a two-line
 * string.
 */
package com.ixnefen.pi_iroom.impl;

import com.ixnefen.media_core.LibMediaCoreNative;
import com.ixnefen.pi_iroom.api.LibraryVersionUtilApi;
import com.ixnefen.ps_native.PIiLiveBaseJNI;

public class AndroidPlatformSupport implements LibraryVersionUtilApi {
    private static final AndroidPlatformSupport INSTANCE = new AndroidPlatformSupport();

    public static AndroidPlatformSupport getInstance() {
        return INSTANCE;
    }

    private AndroidPlatformSupport() {}

    @Override
    public String getLibraryVersions() {
        // Both calls are JNI methods, so their native libraries must already be loaded. The result
        // has the form "baseVersion: X", a newline, then "mediaCoreVersion: Y".
        return "baseVersion: " + PIiLiveBaseJNI.Get_Base_Version() + "\nmediaCoreVersion: " + LibMediaCoreNative.GetVersion();
    }
}

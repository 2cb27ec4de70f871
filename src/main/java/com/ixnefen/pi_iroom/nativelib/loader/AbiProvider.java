package com.ixnefen.pi_iroom.nativelib.loader;

import android.os.Build;

/**
 * The ABIs this device runs, most preferred first.
 */
public class AbiProvider {
    public String[] getAbis() {
        // This is the platform's shared static array, not a copy, so callers must not modify it.
        return Build.SUPPORTED_ABIS;
    }
}

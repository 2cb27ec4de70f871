/*
 * Holds the SDK version string as a compile-time constant.
 */
package com.meizu.statsapp.v3;

public class SdkVer {
    public static final String VERSION = "3.0.0";
}

package com.ixnefen.pi_iroom.api;

/**
 * Versions of the native libraries, for the version log line.
 */
public interface LibraryVersionUtilApi {
    /**
     * Logged straight before getExtraVersionInfo() with no separator in between.
     */
    String getLibraryVersions();
}

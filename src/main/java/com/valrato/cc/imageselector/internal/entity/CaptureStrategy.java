package com.valrato.cc.imageselector.internal.entity;

/**
 * Where a photo taken from the picker goes: the public Pictures folder or the app's own one, and
 * the FileProvider authority that hands the camera a writable uri for it.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    /**
     * Must name a FileProvider whose paths cover the chosen folder, or the picker offers no
     * camera.
     */
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}

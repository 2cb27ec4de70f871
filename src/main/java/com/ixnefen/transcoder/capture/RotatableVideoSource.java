package com.ixnefen.transcoder.capture;

/**
 * A video source that follows the display rotation (degrees).
 */
public interface RotatableVideoSource {
    /**
     * Takes the display rotation in degrees.
     */
    void setRotation(int rotationDegree);
}

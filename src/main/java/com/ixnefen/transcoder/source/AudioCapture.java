package com.ixnefen.transcoder.source;

/**
 * A microphone capture feeding the audio engine.
 */
public interface AudioCapture {
    /**
     * Returns a status code that AudioCaptureSource.start passes on unchanged.
     */
    int startAudioCapture();

    void stopAudioCapture();

    void restartAudioCapture();

    void setStereoEnabled(boolean stereoEnabled);
}

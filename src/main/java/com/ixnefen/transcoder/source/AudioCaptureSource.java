/*
 * Wraps an AudioCapture as a media source of type 0, forwarding start, stop and restart to it.
 */
package com.ixnefen.transcoder.source;

import com.ixnefen.transcoder.CaptureParam;

/**
 * The microphone as media source: a native capture feeding the audio engine.
 */
public class AudioCaptureSource extends MediaSource {
    private final AudioCapture capture;

    public AudioCaptureSource(int mode, int id, CaptureParam captureParam, AudioCapture capture) {
        super(mode, 0, id, captureParam);
        this.capture = capture;
    }

    @Override
    public int start() {
        // The capture's status code is returned unchanged.
        return capture.startAudioCapture();
    }

    @Override
    public void stop() {
        capture.stopAudioCapture();
    }

    @Override
    public void destroy() {
        // Destroying only stops the capture.
        stop();
    }

    public void restart() {
        capture.restartAudioCapture();
    }
}

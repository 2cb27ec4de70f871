// Stand-in for WebRTC's VideoRenderer (org.webrtc, not served at the version anyRTC uses): a renderer known to the engine by a handle; with no engine the handle is only a number.
package org.webrtc;

public class VideoRenderer {
    private static long nextPointer = 1;
    private final long pointer;

    public VideoRenderer() {
        synchronized (VideoRenderer.class) {
            pointer = nextPointer++;
        }
    }

    public long GetRenderPointer() {
        return pointer;
    }
}

// Stand-in for WebRTC's EglBase (org.webrtc, not served at the version anyRTC uses): the shared GL context handle; there is no GL rendering here.
package org.webrtc;

public class EglBase {
}

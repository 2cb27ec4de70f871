/*
 * Bundles the transcoder mode with a capture description and a streaming description. All three
 * are fixed at construction and returned as stored.
 */
package com.ixnefen.transcoder;

/**
 * A request for one stream: the transcoder mode, what is captured and how it is streamed.
 */
public class StreamRequest {
    private final int mode;
    private final CaptureParam captureParam;
    private final StreamingParam streamingParam;

    public StreamRequest(int mode, CaptureParam captureParam, StreamingParam streamingParam) {
        this.mode = mode;
        this.captureParam = captureParam;
        this.streamingParam = streamingParam;
    }

    public int getMode() {
        return mode;
    }

    public CaptureParam getCaptureParam() {
        return captureParam;
    }

    public StreamingParam getStreamingParam() {
        return streamingParam;
    }

    @Override
    public String toString() {
        // captureParam prints through AutoValue's generated toString, which names every property,
        // so the whole capture setup appears inline.
        return "StreamRequest{mode=" + mode + ", capture=" + captureParam + ", streaming=" + streamingParam + "}";
    }
}

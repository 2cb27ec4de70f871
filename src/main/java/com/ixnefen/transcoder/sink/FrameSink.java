/*
 * Ties one stream id to the encoders feeding it and pushes video and data buffers to the native
 * streaming library under that id. Encoders register with addEncoder and unregister through
 * onEncoderReleased. The id list is guarded by this object's lock, while the size info is swapped
 * without it.
 */
package com.ixnefen.transcoder.sink;

import com.ixnefen.ps_native.PIiLiveBaseJNI;
import com.ixnefen.transcoder.PSJNILib;
import com.ixnefen.transcoder.StreamRequest;
import com.ixnefen.transcoder.utils.FrameSize;

import java.util.ArrayList;
import java.util.List;

/**
 * One open stream (psl id): the encoders feeding it and its output size. Encoded video from its
 * encoders, and frames the app sends itself, go to the streaming library.
 */
public class FrameSink implements EncodedFrameSink {
    private final int pslId;
    private final StreamRequest streamConfig;
    private final List<Integer> encoderIds = new ArrayList<>();
    private FrameSize sizeInfo;

    public FrameSink(int pslId, StreamRequest streamConfig, FrameSize sizeInfo) {
        this.pslId = pslId;
        this.streamConfig = streamConfig;
        this.sizeInfo = sizeInfo;
    }

    @Override
    public int getId() {
        return pslId;
    }

    public int getPslId() {
        return pslId;
    }

    public StreamRequest getStreamConfig() {
        return streamConfig;
    }

    public FrameSize getSizeInfo() {
        return sizeInfo;
    }

    public void setSizeInfo(FrameSize sizeInfo) {
        this.sizeInfo = sizeInfo;
    }

    public synchronized List<Integer> getEncoderIds() {
        // Returns a copy, so callers can iterate while encoders are being added or released.
        return new ArrayList<>(encoderIds);
    }

    public synchronized void addEncoder(int encoderId) {
        // Duplicates are kept, so an id added twice needs two releases to disappear.
        encoderIds.add(encoderId);
    }

    @Override
    public void onEncodedFrame(byte[] frame, int length, boolean keyFrame, long pts, long duration, long dts) {
        // The encoder's duration and dts are dropped; the frame is stamped with the current pzvt
        // and -1 as the server pzvt.
        pushVideo(frame, length, keyFrame, pts, PIiLiveBaseJNI.getPzvt(), -1L);
    }

    @Override
    public synchronized void onEncoderReleased(int encoderId) {
        // Boxed so List.remove matches by value instead of treating the id as an index.
        encoderIds.remove(Integer.valueOf(encoderId));
    }

    public void pushVideo(byte[] data, int size, boolean keyFrame, long pts, long pzvt, long serverPzvt) {
        PSJNILib.pushVideo(pslId, data, size, keyFrame, pts, pzvt, serverPzvt);
    }

    public void pushData(byte[] data, int size, boolean keyFrame, long pts, long pzvt, long serverPzvt) {
        PSJNILib.pushData(pslId, data, size, keyFrame, pts, pzvt, serverPzvt);
    }
}

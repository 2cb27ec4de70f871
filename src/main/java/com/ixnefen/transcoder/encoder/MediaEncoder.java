/*
 * Base class for encoders that hand their encoded output to a list of EncodedFrameSink objects,
 * keyed by a media type, a codec type, an encoder id and a source id. Every add, remove and
 * release of sinks locks the list's own monitor, so subclasses that walk the list must lock it as
 * well.
 */
package com.ixnefen.transcoder.encoder;

import com.ixnefen.transcoder.sink.EncodedFrameSink;
import com.ixnefen.transcoder.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaEncoder {

    protected final int type;
    protected final int codecType;
    protected final int id;
    protected int sourceId;
    /**
     * Guarded by its own monitor. Each access in the shown code runs inside synchronized (sinks).
     */
    protected final List<EncodedFrameSink> sinks = new ArrayList<>();

    /**
     * The codec type comes before the media type here, while the fields list them the other way
     * round. Callers pass four ints, so the argument order matters.
     */
    public MediaEncoder(int codecType, int type, int sourceId, int id) {
        this.codecType = codecType;
        this.type = type;
        this.id = id;
        this.sourceId = sourceId;
    }

    public interface FrameSink {
        void onEncodedFrame(byte[] frame, int length, boolean keyFrame, long ts, long duration, long dts);
    }

    public abstract void setActive(boolean active);

    @android.support.annotation.i
    public void releaseSinks() {
        // Each sink is told that this id is being released, and only then is the list emptied, so
        // no sink misses the notice.
        synchronized (sinks) {
            for (EncodedFrameSink sink : sinks) {
                sink.onEncoderReleased(id);
            }
            sinks.clear();
        }
    }

    public abstract void stop();

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public int getSourceId() {
        return sourceId;
    }

    @android.support.annotation.i
    public void addSink(EncodedFrameSink sink) {
        synchronized (sinks) {
            sinks.add(sink);
        }
    }

    @android.support.annotation.i
    public boolean removeSink(EncodedFrameSink sink) {
        // Returns true when no sinks remain. This includes the case where the given sink was never
        // in the list and the list was already empty.
        synchronized (sinks) {
            sinks.remove(sink);
            return sinks.isEmpty();
        }
    }

    @Override
    public String toString() {
        return "MediaEncoder{" +
                ", mType=" + LogUtil.mediaType(type) +
                ", mId=" + id +
                ", mSourceId=" + sourceId +
                ", mSinks=" + sinks +
                '}';
    }
}

/*
 * Base class for capture sources that holds their mode, type, id and CaptureParam, plus the
 * encoders fed by the source. The encoder list is guarded by synchronizing on the list itself, so
 * adds and removes from different threads do not interleave. The id can be replaced once an
 * official id is known, and a flag records that this has happened. Subclasses supply start, stop
 * and destroy.
 */
package com.ixnefen.transcoder.source;

import android.support.annotation.i;

import com.ixnefen.transcoder.CaptureParam;
import com.ixnefen.transcoder.encoder.MediaEncoder;
import com.ixnefen.transcoder.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaSource {

  public interface AudioCaptureListener {
    void onAudioParams(int sampleRate, int channels, int sampleCountAsHint);

    /**
     * @param data audio data
     * @param length audio data length
     * @param presentationTimeUs PTS of this packet
     * @param extraTimestamp extra timestamp
     * @param stuck whether it's stuck
     */
    void onAudioFrame(
        byte[] data, int length, long presentationTimeUs, long extraTimestamp, boolean stuck);
  }

  protected final int mType;
  protected final int mMode;
  protected int mId;
  protected final CaptureParam mCaptureParam;

  protected final List<MediaEncoder> mEncoders = new ArrayList<>();
  /**
   * Becomes true only through assignOfficialId; until then mId is the id given to the constructor.
   */
  private boolean mAssignedOfficialId;

  public MediaSource(int mode, int type, int id, CaptureParam captureParam) {
    mType = type;
    mMode = mode;
    mId = id;
    mCaptureParam = captureParam;
  }

  public void assignOfficialId(int officialId) {
    mId = officialId;
    mAssignedOfficialId = true;
  }

  public boolean assignedOfficialId() {
    return mAssignedOfficialId;
  }

  public int getType() {
    return mType;
  }

  public int getMode() {
    return mMode;
  }

  public int getId() {
    return mId;
  }

  @i
  public void addEncoder(MediaEncoder encoder) {
    synchronized (mEncoders) {
      mEncoders.add(encoder);
    }
  }

  /**
   * Returns true if all encoders are removed
   */
  public boolean removeEncoder(MediaEncoder encoder) {
    // After the removal it reports whether the list is empty, so it also returns true when the
    // encoder was not in the list and no others remain.
    synchronized (mEncoders) {
      mEncoders.remove(encoder);
      return mEncoders.isEmpty();
    }
  }

  public CaptureParam getCaptureParam() {
    return mCaptureParam;
  }

  public abstract int start();

  public abstract void stop();

  public abstract void destroy();

  @Override
  public String toString() {
    // Produces, e.g., MediaSource{mMode=<mode>, mType=<type>, mId=3}, with mode and type rendered
    // by LogUtil.
    return "MediaSource{"
        + "mMode="
        + LogUtil.tcsMode(mMode)
        + ", mType="
        + LogUtil.mediaType(mType)
        + ", mId="
        + mId
        + '}';
  }
}

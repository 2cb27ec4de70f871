/*
 * Feeds frames the app produces to every video encoder attached to this source. YUV buffers go
 * through encodeFrame; GL textures go through encodeTexture, after setTextureInfo has handed the
 * encoders the app's EGL context and size. Each dispatch walks the encoder list while holding its
 * monitor and skips encoders that are not video encoders. The input size starts from the capture
 * param and then follows the latest texture info.
 */
package com.ixnefen.transcoder.source;

import android.opengl.GLES20;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.transcoder.CaptureParam;
import com.ixnefen.transcoder.encoder.MediaEncoder;
import com.ixnefen.transcoder.encoder.VideoEncoder;
import com.ixnefen.transcoder.utils.TextureInfo;

/**
 * Video the app hands in itself, as YUV buffers or GL textures; each frame goes to this source's
 * video encoders.
 */
public class FrameInputSource extends VideoSource {
    /**
     * Volatile so the newest texture info set on one thread is seen by others.
     */
    private volatile TextureInfo textureInfo;

    public FrameInputSource(int mode, int id, CaptureParam captureParam) {
        super(mode, 1, id, captureParam);
        mVideoInputWidth = captureParam.videoCaptureWidth();
        mVideoInputHeight = captureParam.videoCaptureHeight();
    }

    public void setTextureInfo(TextureInfo textureInfo) {
        this.textureInfo = textureInfo;
        // The input size is updated before the encoders start, so it already matches the texture
        // they are started with.
        mVideoInputWidth = textureInfo.getWidth();
        mVideoInputHeight = textureInfo.getHeight();
        synchronized (mEncoders) {
            for (MediaEncoder encoder : mEncoders) {
                if (encoder instanceof VideoEncoder) {
                    ((VideoEncoder) encoder).startWithContext(textureInfo.getEglContext(), textureInfo.getWidth(),
                            textureInfo.getHeight());
                }
            }
        }
    }

    public void encodeFrame(byte[] buffer, int width, int height, int orientation, int format, long timestampUs) {
        synchronized (mEncoders) {
            for (MediaEncoder encoder : mEncoders) {
                if (encoder instanceof VideoEncoder) {
                    ((VideoEncoder) encoder).onEncodedFrame(buffer, buffer.length, format, width, height, orientation,
                            timestampUs);
                }
            }
        }
    }

    public void encodeTexture(int textureId, int width, int height, long timestampUs) {
        synchronized (mEncoders) {
            for (MediaEncoder encoder : mEncoders) {
                if (encoder instanceof VideoEncoder) {
                    ((VideoEncoder) encoder).onTexture(textureId, GLES20.GL_TEXTURE_2D, 0, timestampUs * 1000);
                }
            }
        }
    }

    @Override
    public void preparePreview(ViewGroup previewViewGroup, FrameLayout trackView) {
    }

    @Override
    public FrameLayout getPreviewWrapper() {
        return mPreviewParentView;
    }

    @Override
    public void onEncoderPreRestart(VideoEncoder encoder, Surface previewSurface) {
    }

    @Override
    public void onEncoderPostRestart(VideoEncoder encoder, Surface previewSurface) {
    }
}

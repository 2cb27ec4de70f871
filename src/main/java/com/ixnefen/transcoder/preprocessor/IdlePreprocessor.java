/*
 * Passes every texture through untouched: the transcoder and surface hooks do nothing, and
 * preprocess ignores its input.
 */
package com.ixnefen.transcoder.preprocessor;

import com.ixnefen.transcoder.Transcoder;

/**
 * The preprocessor that changes nothing: every texture goes on as it came.
 */
public class IdlePreprocessor implements FramePreprocessor {
    @Override
    public void setTranscoder(Transcoder transcoder) {
    }

    @Override
    public int getTargetType() {
        // Target type 0 is returned unconditionally.
        return 0;
    }

    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public void onSurfaceDestroyed() {
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
    }

    @Override
    public int preprocess(int srcTex, int texWidth, int texHeight, long texTimestamp) {
        // The TEX_ORIGIN marker is returned whatever the source texture, size or timestamp.
        return TEX_ORIGIN;
    }
}

package com.ixnefen.transcoder.utils;

import android.opengl.EGLContext;

/**
 * The GL context and texture size an app's video capture renders into.
 */
public class TextureInfo {
    /**
     * Immutable. FrameInputSource.setTextureInfo takes both the context and the input size from
     * it.
     */
    private final EGLContext eglContext;
    private final int width;
    private final int height;

    public TextureInfo(EGLContext eglContext, int width, int height) {
        this.eglContext = eglContext;
        this.width = width;
        this.height = height;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

/*
 * Mutable VideoFrame.TextureBuffer: the owner creates it once, then updates the texture id, type,
 * size and transform in place between frames instead of allocating a new buffer for each frame.
 */
package com.ixnefen.third_party;

import android.graphics.Matrix;
import android.os.Handler;

/**
 * Texture buffer whose texture id, type and size can be changed, so one instance carries every
 * texture frame of an encoder.
 */
public class ReusableTextureBuffer implements VideoFrame.TextureBuffer {
    private int width;
    private int height;
    private Type type;
    private int id;
    private Matrix transformMatrix;
    private final Handler toI420Handler;
    /**
     * Rotation, the release callback and the handler are fixed at construction; setSize and
     * setTexture do not change them.
     */
    private final int rotation;
    private final Runnable releaseCallback;

    public ReusableTextureBuffer(int width, int height, Type type, int id, Matrix transformMatrix,
                                 Handler toI420Handler, int rotation, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.id = id;
        this.transformMatrix = transformMatrix;
        this.toI420Handler = toI420Handler;
        this.rotation = rotation;
        this.releaseCallback = releaseCallback;
    }

    /**
     * Width, height and transform change together, so the caller keeps the matrix consistent with
     * the new size in a single call.
     */
    public void setSize(int width, int height, Matrix transformMatrix) {
        this.width = width;
        this.height = height;
        this.transformMatrix = transformMatrix;
    }

    /**
     * The getters return whatever was set last, so anyone holding this buffer also sees the new
     * texture.
     */
    public void setTexture(int id, Type type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public int getTextureId() {
        return id;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}

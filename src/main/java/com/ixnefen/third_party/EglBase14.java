/*
 * Wraps an android.opengl EGL context so it can be passed around as the generic EglBase.Context,
 * and gives its native handle as a long.
 */
package com.ixnefen.third_party;

/**
 * EGL 1.4 (android.opengl) flavour of EglBase.
 */
public interface EglBase14 extends EglBase {
    class Context implements EglBase.Context {
        private final android.opengl.EGLContext eglContext;

        public Context(android.opengl.EGLContext eglContext) {
            this.eglContext = eglContext;
        }

        public android.opengl.EGLContext getRawContext() {
            return eglContext;
        }

        @Override
        public long getNativeEglContext() {
            // A null context gives handle 0.
            return eglContext == null ? 0 : eglContext.getNativeHandle();
        }
    }
}

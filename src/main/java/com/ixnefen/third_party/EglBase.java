package com.ixnefen.third_party;

/**
 * EGL wrapper: the shared context handed between capture, preview and encoders.
 */
public interface EglBase {
    int[] CONFIG_PLAIN = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3040, 4, 0x3038};

    interface Context {
        /**
         * A raw native handle as a long; EglBase14 returns 0 when it has no context.
         */
        long getNativeEglContext();
    }
}

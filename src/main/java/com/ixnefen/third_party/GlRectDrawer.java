package com.ixnefen.third_party;

/**
 * Plain rectangle drawer, the default drawer of a renderer.
 */
public class GlRectDrawer implements RendererCommon.GlDrawer {
    /**
     * Holds no GL resources, so there is nothing to free.
     */
    @Override
    public void release() {
    }
}

package com.ixnefen.third_party;

/**
 * Plain rectangle drawer, the default drawer of a renderer.
 */
public class m implements RendererCommon.a_2 {
    /**
     * m holds no resources, so releasing it does nothing.
     */
    @Override
    public void release() {
    }
}

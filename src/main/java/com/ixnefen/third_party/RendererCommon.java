package com.ixnefen.third_party;

/**
 * Shared renderer types: render events, the drawer interface, scaling types and the layout
 * measure that picks a view size for a frame size.
 */
public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        /**
         * TextureEglRenderer also fires this for the first sized frame, because its stored size
         * starts at zero.
         */
        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    /**
     * Drawer of OES/RGB textures into the current EGL surface.
     */
    public interface GlDrawer {
        /**
         * TextureEglRenderer calls this once on release and then drops the drawer.
         */
        void release();
    }

    /**
     * Scaling type: fit inside, fill (crop) or keep the view's own size.
     */
    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    /**
     * Video layout measure: remembers the scaling types for frames whose orientation matches the
     * view and for those that do not.
     */
    public static class VideoLayoutMeasure {
        /**
         * Both start as balanced. The one-argument setter sets both to the same type.
         */
        private ScalingType matchOrientation = ScalingType.SCALE_ASPECT_BALANCED;
        private ScalingType mismatchOrientation = ScalingType.SCALE_ASPECT_BALANCED;

        public void setScalingType(ScalingType scalingType) {
            setScalingType(scalingType, scalingType);
        }

        public void setScalingType(ScalingType matchOrientation, ScalingType mismatchOrientation) {
            this.matchOrientation = matchOrientation;
            this.mismatchOrientation = mismatchOrientation;
        }

    }
}

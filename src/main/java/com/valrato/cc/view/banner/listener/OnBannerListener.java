package com.valrato.cc.view.banner.listener;

/**
 * Told which slide of a Banner was tapped (0 for the first).
 */
public interface OnBannerListener {
    /**
     * Implementations must override this exact name, capital O included.
     */
    void OnBannerClick(int position);
}

package com.ixnefen.pi_iroom.utils;

/**
 * Deprecated app-side layout: the app places the players itself (layout type 2).
 */
@Deprecated
public interface LayoutController {
}

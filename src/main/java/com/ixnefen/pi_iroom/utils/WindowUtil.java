package com.ixnefen.pi_iroom.utils;

import com.ixnefen.pi_iroom.window.UserWindow;

import java.util.ArrayList;
import java.util.List;

public final class WindowUtil {
    private WindowUtil() {}

    /**
     * The default SDK layout: one full-screen window at the bottom (z 0) for the first stream.
     */
    public static List<UserWindow> defaultWindows() {
        List<UserWindow> windows = new ArrayList<>();
        // A new list on every call, so callers may change it freely.
        windows.add(new UserWindow(0, 0, UserWindow.MATCH_PARENT, UserWindow.MATCH_PARENT, 0));
        return windows;
    }
}

package com.ixnefen.pi_iroom.window;

import com.google.j2objc.annotations.ObjectiveCName;

/** Call back interface for {@link UserWindow} updates. */
public interface UserWindowUpdateListenerShared {

    /**
     * Called when the {@link UserWindow} is added.
     *
     * @param window the added window. Caller can change the layout of window by
     *     calling:
     *             <pre class="prettyprint">{@code
     *                      window.update(window.getTop(), newLeft, window.getWidth(), window.getHeight());
     *             }</pre>
     */
    @ObjectiveCName(value = "onWindowAdded:")
    void onWindowAdded(UserWindow window);

    /**
     * Called when the {@link UserWindow} is removed.
     *
     * @param window the removed window.
     */
    @ObjectiveCName(value = "onWindowRemoved:")
    void onWindowRemoved(UserWindow window);

    /**
     * Called when the {@link UserWindow} is moved.
     *
     * @param before the state of window before move.
     * @param after the state of window after move.
     */
    @ObjectiveCName(value = "onWindowMoved:After:")
    void onWindowMoved(UserWindow before, UserWindow after);
}

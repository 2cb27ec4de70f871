package com.ixnefen.pi_iroom.impl;

import android.content.Context;

import com.ixnefen.pi_iroom.api.UiTaskRunner;
import com.ixnefen.pi_iroom.data.PIiRoomConfig;

/**
 * What the peer does when the app goes to the background: stop the players or not, and what the
 * push keeps (PIiRoomConfig backgroundBehavior, a Transcoder.STOP_ACTION_*).
 */
public class BackgroundPolicy {
    private final Context context;
    private final UiTaskRunner uiTaskRunner;
    private final PIiRoomConfig config;

    public BackgroundPolicy(Context context, UiTaskRunner uiTaskRunner, PIiRoomConfig config) {
        this.context = context;
        this.uiTaskRunner = uiTaskRunner;
        this.config = config;
    }

    /**
     * Both values are read from the room config on each call. Nothing is cached here.
     */
    public boolean stopPlayOnPause() {
        return config.stopPlayOnPause();
    }

    public int backgroundBehavior() {
        return config.backgroundBehavior();
    }
}

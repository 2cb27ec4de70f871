package com.meizu.statsapp.v3.lib.plugin.emitter;

import android.content.Context;

/**
 * Base of the workers that store and send events; holds the application context.
 */
public class EmitterWorker {
    protected Context context;

    public EmitterWorker(Context context) {
        // Keeping only the application context means no activity is held alive by a worker.
        this.context = context.getApplicationContext();
    }
}

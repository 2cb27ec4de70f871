/*
 * Runs tasks on the Android main thread. A task runs inline when the caller is already on that
 * thread and is otherwise posted to a main-looper Handler; a blocking variant returns the task's
 * result.
 */
package com.ixnefen.pi_iroom.impl;

import android.os.Handler;
import android.os.Looper;

import com.ixnefen.pi_iroom.api.UiTaskRunner;
import com.ixnefen.transcoder.PSLog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Runs work on the Android main thread.
 */
public class AndroidUiTaskRunner implements UiTaskRunner {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void runOnUi(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    @Override
    public <T> T callOnUi(Callable<T> task) {
        try {
            // On the main thread the task is called directly, because waiting on future.get()
            // there would deadlock: the posted task could never run.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return task.call();
            }
            // The calling thread blocks until the main thread runs the task. Any failure, whether
            // interruption or an exception from the task, is logged and returns null, so null also
            // means failure.
            FutureTask<T> future = new FutureTask<>(task);
            handler.post(future);
            return future.get();
        } catch (Exception e) {
            PSLog.e("AndroidUiTaskRunner", "callOnUi error: " + e);
            return null;
        }
    }
}

package com.mivorio.dev304875.app305576;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every 500 ms between start() and stop().
 */
final class BlinkTimer implements Runnable {
    private final Runnable task;
    private final Handler handler = new Handler(Looper.getMainLooper());

    BlinkTimer(Runnable task) {
        this.task = task;
    }

    final void start() {
        this.handler.removeCallbacks(this);
        this.handler.post(this);
    }

    final void stop() {
        this.handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        this.task.run();
        this.handler.postDelayed(this, 500);
    }
}

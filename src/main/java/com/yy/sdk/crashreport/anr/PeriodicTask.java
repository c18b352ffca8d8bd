/*
 * Runs a subclass's check method again and again on one background handler thread. That thread is
 * static, so every subclass shares it and checks run one after another. Each run posts itself
 * again after intervalMs for as long as running is true.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class PeriodicTask {
    private static LooperHandler handlerHolder = new LooperHandler("loop");

    protected long intervalMs;
    protected AtomicBoolean running = new AtomicBoolean(false);

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            check();

            // Clearing running stops the chain after the current run.
            if (running.get()) {
                handlerHolder.getHandler().postDelayed(checkRunnable, intervalMs);
            }
        }
    };
    
    PeriodicTask(long interval) {
        // Only zero is replaced here, with 1000 ms.
        this.intervalMs = (0 == interval) ? 1000 : interval;
    }
    
    public void setInterval(long interval) {
        // setInterval is stricter: any value under 10 becomes 1000 ms, so 5 gives 1000 and 10
        // stays 10.
        this.intervalMs = (interval < 10) ? 1000 : interval;
    }
    
    public void start() {
        if (running.get()) {
            return;
        }
        
        running.set(true);
        // Pending posts are removed first so that two copies of the chain never run at once.
        handlerHolder.getHandler().removeCallbacks(checkRunnable);
        handlerHolder.getHandler().post(checkRunnable);
    }
    
    abstract void check();
    
    private static class LooperHandler {
        private Handler handler = null;
        
        LooperHandler(String name) {
            HandlerThread thread = new HandlerThread("AnrChecker-" + name);
            thread.start();
            
            handler = new Handler(thread.getLooper());
        }
        
        public Handler getHandler() {
            return this.handler;
        }
    }
}

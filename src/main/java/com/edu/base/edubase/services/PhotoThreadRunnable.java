package com.edu.base.edubase.services;

/**
 * Every task runs at background thread priority, because run is final and sets the priority before
 * delegating to runImpl.
 */
public abstract class PhotoThreadRunnable implements Runnable {

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        runImpl();
    }

    /**
     * Executes the work for this command.
     */
    public abstract void runImpl();

    /**
     * Returns whether the work for this command has been interrupted.
     */
    protected boolean isInterrupted() {
        // This reads the flag of the thread running the task, so it only means something when
        // called from inside runImpl.
        return Thread.currentThread().isInterrupted();
    }
}

/*
 * Runs submitted tasks one at a time, in FIFO order, on a worker thread that the constructor
 * starts. execute only enqueues the task, and the worker dequeues it. An exception from a task is
 * logged and the loop goes on. After stop(), the worker finishes its current poll or task and
 * exits, and tasks still queued are not run.
 */
package com.edu.base.base.utils;

import android.util.Log;

import com.edu.base.base.utils.log.BaseLog;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SingleThreadExecutor implements Executor
{
    private static final String TAG = "SingleThreadExecutor";

    private final AtomicBoolean stopped = new AtomicBoolean(false);
    private final LinkedBlockingDeque<Runnable> commandQueue = new LinkedBlockingDeque<>();
    private final Thread thread;


    public SingleThreadExecutor()
    {
        thread = new Thread(new Runnable()
        {
            @Override
            public void run ()
            {
                BaseLog.d(TAG, "Enter run()");

                while (stopped.get() == false)
                {
                    try
                    {
                        // A timed poll rather than take() lets an idle worker recheck the stop
                        // flag at least once a second.
                        Runnable command = commandQueue.poll(1, TimeUnit.SECONDS);
                        if (command != null)
                        {
                            Log.d (TAG, "executing a command");
                            command.run ();
                        }
                    }
                    catch (Throwable t)
                    {
                        BaseLog.w(TAG, "execute command failed.", t);
                    }
                }

                BaseLog.d(TAG, "Exit run()");
            }
        });

        thread.start ();
    }

    /**
     *
     * @return true if stop with success. return false if it was stopped earlier.
     */
    public boolean stop()
    {
        // compareAndSet lets only the first call flip the flag and return true. Later calls return
        // false.
        return stopped.compareAndSet(false, true);
    }

    @Override
    public void execute(Runnable command) {
        // A null command is dropped without an error.
        if (command == null)
        {
            return;
        }

        // The deque is unbounded, so offer neither blocks nor rejects the command.
        commandQueue.offer(command);
    }
}

/*
 * Keeps the registry of log tasks and drives them with a main-thread heartbeat every 5 seconds.
 * Creating a task registers it and starts the heartbeat. Each tick runs the timer listeners first,
 * then calls uploadLog on every registered task, then reschedules itself. Releasing the last task
 * stops the heartbeat. Each list is guarded by synchronizing on the list itself, and a new IP is
 * pushed into the shared base field and into each registered task.
 */
package com.edu.base.base.utils.logreport;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志封装类
 */

public class EduProtoLogManager {
    /**
     * Registered tasks; the create methods reject a project name that is already present.
     */
    private static List<ProjectLogTask> sProjectTaskList = new ArrayList<ProjectLogTask>();
    private static List<IEduProtoLogTimerListener> sTimerCallbacks = new ArrayList<IEduProtoLogTimerListener>();
    public static void setIPAddress(String IP) {
        // Written before the loop, so tasks constructed later also read the new IP in their
        // constructors.
        ProjectLogTask.sIPAddress = IP;
        synchronized (sProjectTaskList) {
            for (ProjectLogTask task : sProjectTaskList) {
                task.refreshIPAddress(IP);
            }
        }
    }

    protected static void ensureRunMainThread() {
        if (!isMainThread()) {
            throw new RuntimeException("It must be called on the Main Thread");
        }
    }

    // 定义我们回调函数的接口
    public interface IEduProtoLogTimerListener {
        void protoLogTimerCallback();
    }
    private static Handler sTimerHandler = null;
    private static void startHeartbeat() {
        // Only one timer chain exists; a call while it runs does nothing. The first tick fires
        // 5000 ms after start.
        if (sTimerHandler == null) {
            sTimerHandler = new Handler(Looper.getMainLooper());
            sTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Listeners run on the main thread before the uploads, so records they add
                    // directly are part of this tick's upload.
                    synchronized (sTimerCallbacks) {
                        if (sTimerCallbacks != null && sTimerCallbacks.size() > 0) {
                            for (IEduProtoLogTimerListener listener : sTimerCallbacks) {
                                listener.protoLogTimerCallback();
                            }
                        }
                    }
                    synchronized (sProjectTaskList) {
                        for (ProjectLogTask task : sProjectTaskList) {
                            task.uploadLog();
                        }
                    }
                    // The runnable reschedules itself. The chain ends when stopHeartbeat removes
                    // the pending post, or has run meanwhile and dropped the handler.
                    Handler handler = sTimerHandler;
                    if (handler != null) {
                        handler.postDelayed(this, 5000);
                    }
                }
            }, 5000);
        }
    }

    private static void stopHeartbeat() {
        if (sTimerHandler != null) {
            // The null token removes every pending callback on this handler, including add
            // runnables queued through obtainPostHandler.
            sTimerHandler.removeCallbacksAndMessages(null);
            sTimerHandler = null;
        }
    }

    /**
     * Called only inside blocks that already hold the sProjectTaskList lock.
     */
    private static boolean isProjectTaskExist(String project) {
        for (ProjectLogTask task : sProjectTaskList) {
            if (task.getProjectName().equals(project)) {
                return true;
            }
        }

        return false;
    }

    protected static void addUploadingProjectTask(ProjectLogTask projectTask) {
        synchronized (sProjectTaskList) {
            // Starts the heartbeat even for a task that is already registered; the lock is
            // reentrant, so the create methods can call this while holding it.
            startHeartbeat();
            if (!sProjectTaskList.contains(projectTask)) {
                sProjectTaskList.add(projectTask);
            }
        }
    }

    protected static void removeUploadingProjectTask(ProjectLogTask projectTask) {
        synchronized (sProjectTaskList) {
            sProjectTaskList.remove(projectTask);
            // Stopping once the list is empty leaves no pending tick on the main looper.
            if (sProjectTaskList.size() == 0) {
                stopHeartbeat();
            }
        }
    }

    /**
     * Either way the handler posts to the main looper; a new one is built when the timer isn't
     * running.
     */
    public static Handler obtainPostHandler() {
        if (sTimerHandler != null) {
            return sTimerHandler;
        }

        return new Handler(Looper.getMainLooper());
    }

    public static void addTimerCallback(IEduProtoLogTimerListener listener) {
        synchronized (sTimerCallbacks) {
            if (!sTimerCallbacks.contains(listener)) {
                sTimerCallbacks.add(listener);
            }
        }
    }

    public static void removeTimerCallback(IEduProtoLogTimerListener listener) {
        synchronized (sTimerCallbacks) {
            sTimerCallbacks.remove(listener);
        }
    }

    /**
     * The name check and the registration run under one lock, so two concurrent calls can't both
     * register the same project.
     */
    public static EduProjectLogTask createProjectTask(String project, String region, String logStore) {
        synchronized (sProjectTaskList) {
            if (isProjectTaskExist(project)) {
                throw new RuntimeException(project + " already exist!");
            }

            EduProjectLogTask projectTask = new EduProjectLogTask(project, region, logStore);
            addUploadingProjectTask(projectTask);
            return projectTask;
        }
    }

    public static OfferServiceLogTask createOfferSericeTask(String serviceName) {
        synchronized (sProjectTaskList) {
            if (isProjectTaskExist(serviceName)) {
                throw new RuntimeException(serviceName + " already exist!");
            }

            OfferServiceLogTask projectTask = new OfferServiceLogTask(serviceName);
            addUploadingProjectTask(projectTask);
            return projectTask;
        }
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static void onNetworkConnected() {
        // Starts the timer if it isn't running; a running one is left as it is.
        startHeartbeat();
    }

    public static void onNetworkDisconnected() {

    }

    public static void releaseOfferServiceTask (OfferServiceLogTask task) {
        removeUploadingProjectTask(task);
    }

    public static void releaseProjectTask (ProjectLogTask task) {
        // Same path as releaseOfferServiceTask; the heartbeat stops once no task is left.
        removeUploadingProjectTask(task);
    }
}

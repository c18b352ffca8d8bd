/*
 * Singleton facade over WrongTitleService for exercise records. Each query or submission returns
 * the service's observable unchanged, so subscription and error handling stay with the caller. It
 * also owns a concurrent map of ErrorExercise entries keyed by string, which clear() empties.
 */
package com.edu.base.edubase.managers;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.interfaces.IManager;
import com.edu.base.edubase.models.ErrorExercise;
import com.edu.base.edubase.models.ErrorExerciseBatch;
import com.edu.base.edubase.services.WrongTitleService;

import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

public class WrongTitleManager implements IManager {
    private static final String TAG = "WrongTitleManager";

    private static WrongTitleManager sInstance = null;

    private ConcurrentHashMap<String, ErrorExercise> mErrorExerciseCache;


    public WrongTitleManager() {
        mErrorExerciseCache = new ConcurrentHashMap<>();
    }

    /**
     * Lazily creates the shared instance under the class lock; the public constructor still allows
     * separate instances, each with its own cache.
     */
    public synchronized static WrongTitleManager getInstance() {
        if (sInstance == null) {
            sInstance = new WrongTitleManager();
        }
        return sInstance;
    }

    public void clear() {
        BaseLog.d(TAG, "clear all data");
        mErrorExerciseCache.clear();
    }


    /**
     * createTime is passed through unchanged for paging.
     */
    public Observable<ErrorExerciseBatch> getErrorExercise(int subject, long createTime, int limit) {
        return WrongTitleService.getErrorExercise(subject, createTime, limit);
    }

    public Observable<int[]> getStudentSubject(long uid) {
        return WrongTitleService.getStudentSubject(uid);
    }

    public Observable<ErrorExercise> submitErrorExercise(ErrorExercise body) {
        return WrongTitleService.submitErrorExercise(body);
    }


    /**
     * The lifecycle hooks are empty, so logging out does not empty the cache; clear() has to be
     * called for that.
     */
    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }


    @Override
    public void onNetworkConnected() {

    }

    @Override
    public void onNetworkDisconnected() {

    }
}

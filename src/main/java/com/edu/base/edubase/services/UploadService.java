/*
 * Android service that uploads queued photos one after another and submits each one as an error
 * exercise. onStartCommand, or a bound client through MyBinder, hands a PhotoUpload to
 * startUpload, which runs an UpdateRunnable on a single-thread executor. The runnable marks the
 * item in progress and starts an Rx chain that uploads the image and its thumbnail, creates the
 * exercise and posts the outcome on RxBus. Every outcome, success or failure, calls
 * startNextUploadOrFinish, which takes the next item from the shared PhotoUploadController. So
 * uploads are chained from the callbacks rather than queued on the executor.
 */
package com.edu.base.edubase.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.edu.base.base.utils.RxBus;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.commands.RefreshWrongTitleCommand;
import com.edu.base.edubase.managers.FileUpDownManager;
import com.edu.base.edubase.managers.WrongTitleManager;
import com.edu.base.edubase.models.ErrorExercise;
import com.edu.base.edubase.models.PhotoUpload;
import com.edu.base.edubase.utils.BaseModelHelper;
import com.edu.base.edubase.utils.PhotoUploadController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public class UploadService extends Service {

    private static final String TAG = "UploadService";
    /**
     * Handle of the last submitted runnable; stopUploading cancels through it.
     */
    private Future<?> mCurrentUploadRunnable;
    /**
     * One worker thread, so runImpl calls never overlap. runImpl only subscribes and returns, so
     * the upload itself carries on in the Rx chain after the thread is free.
     */
    private ExecutorService mExecutor;
    private PhotoUploadController mController;
    private boolean mCurrentlyUploading;
    /**
     * Item whose upload the executor thread started most recently; uploadImage copies it before
     * the callbacks run.
     */
    private PhotoUpload mSelection;
    /**
     * Subject stamped on every submitted exercise, taken from the last start intent.
     */
    private int subjectCode;
    /**
     * Created lazily by the first UpdateRunnable that starts an upload, so it is null until then;
     * onDestroy checks for that.
     */
    CompositeSubscription subscriptions;

    public UploadService() {
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mController = PhotoUploadController.getInstance();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On a sticky restart Android may pass a null intent, and then the previous subjectCode
        // stays. A missing extra gives 0.
        if (null != intent)
            subjectCode = intent.getIntExtra("subjectCode", 0);
        mCurrentlyUploading = false;
        // Sticky only when an upload was started, so the system restarts the service while work is
        // pending.
        boolean started = uploadAll();

        if (started) {
            return START_STICKY;
        } else {
            return START_NOT_STICKY;
        }
    }

    private void uploadImage(final String filePath, final String thumbnailUrl) {
        // The callbacks update the item of this upload, not whichever one mSelection holds then.
        final PhotoUpload selection = mSelection;
        // zip waits until both the image and the thumbnail have been uploaded to the public
        // bucket, then builds the exercise from the two returned URLs. If either upload fails, the
        // error handler below runs instead.
        subscriptions.add(Observable.zip(FileUpDownManager.getInstance().uploadFile2(filePath, BaseModelHelper.getBizConfigs().getPublicBucket()),
                FileUpDownManager.getInstance().uploadFile2(thumbnailUrl, BaseModelHelper.getBizConfigs().getPublicBucket()), new Func2<String, String, Observable<ErrorExercise>>() {
                    @Override
                    public Observable<ErrorExercise> call(String fileUrl, String thumbnailUrl) {
                        ErrorExercise errorExercise = new ErrorExercise();
                        errorExercise.setSubject(subjectCode);
                        errorExercise.setImage(fileUrl);
                        errorExercise.setThumbnailUrl(thumbnailUrl);
                        return WrongTitleManager.getInstance().submitErrorExercise(errorExercise);
                    }
                }).flatMap(new Func1<Observable<ErrorExercise>, Observable<ErrorExercise>>() {
            @Override
            public Observable<ErrorExercise> call(Observable<ErrorExercise> errorExerciseObservable) {
                // zip emits the submit call as an Observable, so this identity flatMap subscribes
                // to it and emits its ErrorExercise.
                return errorExerciseObservable;
            }
        })
                .subscribe(new Action1<ErrorExercise>() {
                    @Override
                    public void call(ErrorExercise errorExercise) {
                        // A positive id means the server created the exercise. Any other id is
                        // treated as a failed upload, and 0 is posted as the id.
                        if (errorExercise.getId() > 0) {
                            selection.setUploadState(PhotoUpload.STATE_UPLOAD_COMPLETED);
                            uploadState(PhotoUpload.STATE_UPLOAD_COMPLETED, errorExercise.getId(), filePath, thumbnailUrl);
                            startNextUploadOrFinish();
                        } else {
                            selection.setUploadState(PhotoUpload.STATE_UPLOAD_ERROR);
                            uploadState(PhotoUpload.STATE_UPLOAD_ERROR, 0, filePath, thumbnailUrl);
                            startNextUploadOrFinish();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        selection.setUploadState(PhotoUpload.STATE_UPLOAD_ERROR);
                        uploadState(PhotoUpload.STATE_UPLOAD_ERROR, 0, filePath, thumbnailUrl);
                        startNextUploadOrFinish();
                    }
                }));
    }

    /**
     * 有等待的任务则继续上传，否则结束并清除已完成的任务
     */
    void startNextUploadOrFinish() {
        // hasWaitingUploads can be true while getNextUpload still returns null, so both are
        // checked. Completed items are cleared only when nothing is waiting.
        if (mController.hasWaitingUploads()) {
            PhotoUpload next = mController.getNextUpload();
            if (next != null) {
                startUpload(next);
            } else {
                mCurrentlyUploading = false;
            }
        } else {
            mCurrentlyUploading = false;
            mController.removeUploadCompleted();
        }
    }

    /**
     * 启动新的上传任务
     */
    private void startUpload(PhotoUpload photoUpload) {
        BaseLog.d(TAG, "start upload");
        // Submitted rather than run inline, so runImpl runs on the executor thread at background
        // priority.
        mCurrentUploadRunnable = mExecutor.submit(new UpdateRunnable(photoUpload));
        mCurrentlyUploading = true;
    }

    /**
     * 取出可用的队里任务进行更新
     *
     * @return true 如果有线程启动
     */
    private boolean uploadAll() {
        // Only the first available item is started here; the rest follow one by one through
        // startNextUploadOrFinish.
        PhotoUpload next = mController.getNextUpload();
        if (next != null) {
            startUpload(next);
            return true;
        } else {
            mCurrentlyUploading = false;
            return false;
        }
    }

    void stopUploading() {
        if (mCurrentUploadRunnable != null) {
            // cancel(true) interrupts the executor thread if runImpl is still running; a runnable
            // not yet started is dropped.
            mCurrentUploadRunnable.cancel(true);
        }
        mCurrentlyUploading = false;
        stopSelf();
    }

    private boolean isUploadingPaused(UploadService uploadService) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to not paused when the key was never written.
        return prefs.getBoolean("isPaused", false);
    }

    /**
     * Class for clients to access.
     */
    public class MyBinder extends Binder {
        /**
         * Lets a bound client call the service directly.
         */
        public UploadService getMyService() {
            return UploadService.this;
        }

        /**
         * Starts the given item at once, without consulting the controller's queue.
         */
        public void startUploadImg(PhotoUpload photoUpload) {
            startUpload(photoUpload);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is created per bind, and each one refers to this same service instance.
        return new MyBinder();
    }

    private class UpdateRunnable extends PhotoThreadRunnable {
        private final PhotoUpload photoUpload;

        public UpdateRunnable(PhotoUpload photoUpload) {
            BaseLog.d(TAG, "upload");
            this.photoUpload = photoUpload;
        }

        @Override
        public void runImpl() {
            // mSelection is assigned when the runnable runs, on the executor thread, so it refers
            // to the upload this runnable was made for while uploadImage reads it.
            mSelection = photoUpload;
            // Items in any other state are skipped. Since no callback then runs,
            // startNextUploadOrFinish is not called from this runnable.
            if (mSelection.getUploadState() == PhotoUpload.STATE_UPLOAD_WAITING) {
                mSelection.setUploadState(PhotoUpload.STATE_UPLOAD_IN_PROGRESS);
                // One CompositeSubscription holds every upload's chain, so onDestroy unsubscribes
                // them all.
                if (subscriptions == null) {
                    subscriptions = new CompositeSubscription();
                }
                uploadImage(mSelection.getUrl(), mSelection.getThumbnail());
            }
        }
    }

    /**
     * Checks if app is connected to the internet
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; a connection still being set up counts as connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    private void uploadState(int state, int id, String imgUrl, String thumbImg) {

        RefreshWrongTitleCommand cmd = new RefreshWrongTitleCommand();
        cmd.setUploadState(state);
        cmd.setImgUrl(imgUrl);
        cmd.setThumbImg(thumbImg);
        // id is the created exercise's id on success and 0 on error. The paths are the local
        // files, not the uploaded URLs.
        cmd.setmId(id);
        RxBus.getDefault().post(cmd);
    }

    private boolean canUpload() {
        // True only when the user has not paused uploads and a network is up.
        return !isUploadingPaused(this) && isConnected(this);
    }
}

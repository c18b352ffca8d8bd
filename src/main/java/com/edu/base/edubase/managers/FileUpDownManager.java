/*
 * Uploads local files to remote storage and returns their download URL as an RxJava Observable,
 * and downloads remote files through an Observable, an asynchronous listener call or a blocking
 * call. Each request is identified by the MD5 of the local path or URL. Uploads keep an UploadTask
 * in uploadTasks, so a repeated call for the same path reuses its state, and downloads register a
 * DownloadTask in downloadTasks, whose every access locks the map. An upload runs
 * createUploadTask, then a server request for a remote name (and, on the PUT path, a bucket and
 * authorization), then the upload itself, and finally maps the task to a URL delivered on the main
 * thread. A download streams into a ".part" file, falls back to a proxy when the direct attempt
 * fails, and renames the file into place before notifying the listener; the upload speed value is
 * clamped to a configurable range and is read here when reporting upload results.
 */
package com.edu.base.edubase.managers;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.edu.base.base.utils.IoUtils;
import com.edu.base.base.utils.SingleThreadExecutor;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.elklog.AppLogUploadManager;
import com.edu.base.edubase.helper.TestingHelper;
import com.edu.base.edubase.hiido.FileDownloadResultStat;
import com.edu.base.edubase.hiido.FileUploadResultStat;
import com.edu.base.edubase.interfaces.IDownloader;
import com.edu.base.edubase.interfaces.IManager;
import com.edu.base.edubase.models.UploadKey;
import com.edu.base.edubase.models.UploadName;
import com.edu.base.edubase.oss.OSSCallback;
import com.edu.base.edubase.oss.OSSWrapper;
import com.edu.base.edubase.services.BS2AuthService;
import com.edu.base.edubase.utils.BS2Helper;
import com.edu.base.edubase.utils.BaseModelHelper;
import com.edu.base.edubase.utils.CommonHelper;
import com.edu.base.edubase.utils.HttpFactory;
import com.edu.base.edubase.utils.HttpProxyFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.operators.OperatorDoOnEach;
import rx.schedulers.Schedulers;

/**
 * 用于上传用户本地文件并返回其下载地址，同时提供网络文件的下载。
 * **/
public class FileUpDownManager implements IDownloader, IManager {
    /**
     * Read buffer for downloads: the body is copied in chunks of at most 2048 bytes, and each
     * chunk fires one progress callback, so a 1 MB body yields at least 512 callbacks.
     */
    private static final int SEGMENT_SIZE = 1024 * 2;
    /**
     * Floor for the speed range: 25 * 1024 = 25600 bytes per second; setUpBytesPerSecRange raises
     * any smaller minimum to this value.
     */
    private static final int MIN_UP_BYTES_PER_SEC = 25 * 1024; //最小字节上传/秒
    /**
     * uploadToBS2 increments the task's retryCounts on each IOException and tries again while it
     * is below 2, so a fresh task gets two attempts. The count lives on the UploadTask, which
     * stays in uploadTasks after a failure, so a later upload of the same path starts at 2 and
     * gets a single attempt.
     */
    private static final int MAX_UPLOAD_RETRY_TIMES = 2; //文件上传最多尝试两次
    /**
     * Passed to RxJava retry() on the key and name requests, which resubscribes up to 3 times
     * after a failure, so the server is asked at most 4 times per application.
     */
    private static final int MAX_APPLY_UPKEY_RETRY_TIMES = 3;
    /**
     * Number of keys or names requested per server call. The first is used and the rest are
     * buffered, but the buffer sources drain the list before each request, so the extra entries
     * are discarded rather than reused.
     */
    private static final int UPLOAD_KEY_BUFFER_SIZE = 5; //提早缓存5个UploadKey
    private static final String TAG = "THttp:FileUpDownManager";

    /**
     * Lazily created shared instance; the constructor is public as well, so separate instances
     * with their own task maps can exist.
     */
    private static FileUpDownManager sInstance;

    /**
     * Per-extension queues; the LinkedList values are not thread-safe on their own, so each read
     * or write of a list happens inside synchronized on that list.
     */
    private final ConcurrentHashMap<String, LinkedList<UploadKey>> bufferKeys; //Key:file扩展名
    /**
     * Same layout as bufferKeys, holding the names used by the uploadFile2 path.
     */
    private final ConcurrentHashMap<String, LinkedList<UploadName>> ossBufferNames; //Key:file扩展名
    /**
     * Keyed by reqId. An entry is removed when the upload pipeline completes or on logout; after
     * an error it stays, and a later call for the same path picks up its status, retry count and
     * remote name.
     */
    private final Map<String, UploadTask> uploadTasks;
    /**
     * A plain HashMap, so all access locks on the map itself. Entries are added by the
     * listener-based download methods and removed by cancelDownload or at the end of
     * DownloadSync.download.
     */
    private final Map<String, DownloadTask> downloadTasks;
    /**
     * Single-threaded: both upload methods create or look up their task here, so the
     * check-then-put in createUploadTask never runs concurrently for those callers.
     */
    private final Scheduler taskScheduler; //创建文件上传任务的线程调度器。
    /**
     * Also single-threaded, and shared by the PUT upload, the OSS upload call and the Observable
     * form of downloadFile, so these jobs run one after another.
     */
    private final Scheduler uploadScheduler; //执行上传的线程调度器
    /**
     * Main-looper handler; DownloadTask posts listener callbacks through it when it was started
     * with posted set to true.
     */
    private final Handler handler;
    /**
     * Starts at Integer.MAX_VALUE; setMaxUpBytesPerSec keeps later values within
     * minBytes..maxBytes.
     */
    private AtomicInteger maxUpBytesPerSec;
    private int minBytes;
    private int maxBytes;

    public FileUpDownManager() {
        bufferKeys = new ConcurrentHashMap<>();
        ossBufferNames = new ConcurrentHashMap<>();
        uploadTasks = new ConcurrentHashMap<String, UploadTask>();
        downloadTasks = new HashMap<>();
        taskScheduler = Schedulers.from(new SingleThreadExecutor());
        uploadScheduler = Schedulers.from(new SingleThreadExecutor());
        handler = new Handler(Looper.getMainLooper());
        maxUpBytesPerSec = new AtomicInteger(Integer.MAX_VALUE);
        minBytes = MIN_UP_BYTES_PER_SEC;
        maxBytes = Integer.MAX_VALUE;
    }

    // IManager 生命周期 STARTS

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
        // Only upload tasks are dropped; pipelines already running hold their own task reference
        // and still finish, and downloads are left alone.
        uploadTasks.clear();
    }

    @Override
    public void onNetworkConnected() {

    }

    @Override
    public void onNetworkDisconnected() {

    }

    /**
     * synchronized makes the null check and the creation happen once, even when several threads
     * call this first.
     */
    public static synchronized FileUpDownManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileUpDownManager();
        }
        return sInstance;
    }

    /**
     * 设置文件上传的速度范围
     *
     * @param minBytes 最小速度(byte/s)
     * @param maxBytes 最大速度(byte/s)
     */
    public void setUpBytesPerSecRange(int minBytes, int maxBytes) {
        // The minimum is raised to at least 25600. Example: (10240, 20480) sets minBytes to 25600,
        // which exceeds 20480, so the call throws; both fields are assigned before the check, so
        // they keep these values after the throw.
        this.minBytes = Math.max(minBytes, MIN_UP_BYTES_PER_SEC);
        this.maxBytes = Math.min(maxBytes, Integer.MAX_VALUE);

        if (this.minBytes > this.maxBytes) {
            throw new IllegalArgumentException("Upload Speed min bytes > max bytes");
        }
    }

    /**
     * 设置最大上传速度
     *
     * @param bytesPerSec 上传速度(byte/s)
     */
    public boolean setMaxUpBytesPerSec(int bytesPerSec) {

        // The old value is read first so the method can report whether anything changed; the
        // result is true only when the clamped value differs from it.
        int origin = getMaxUpBytesPerSec();

        // Clamped into the range. Example: with the default range, 10000 becomes 25600; if the
        // stored value was Integer.MAX_VALUE it is replaced, the log shows 25600 / 1024 = 25 KB/s
        // and true is returned, while a second identical call returns false.
        bytesPerSec = Math.max(bytesPerSec, this.minBytes);
        bytesPerSec = Math.min(bytesPerSec, this.maxBytes);

        if (origin != bytesPerSec) {
            maxUpBytesPerSec.set(bytesPerSec);

            BaseLog.i(TAG, String.format("set max file upload speed = %dKB/s", bytesPerSec / 1024));

            return true;
        }

        return false;
    }

    /**
     * 结束限速，恢复全速传输
     */
    public void resetMaxUpBytesPerSec() {
        // The range is reset first so the following clamp is not held down by an earlier, lower
        // maxBytes; the range becomes 25600..Integer.MAX_VALUE and the value goes back to
        // Integer.MAX_VALUE.
        setUpBytesPerSecRange(0, Integer.MAX_VALUE);
        setMaxUpBytesPerSec(Integer.MAX_VALUE);
    }

    /**
     * 上传文件
     *
     * @param filePath 本地文件路径
     * @return 返回一个可以订阅该上传文件事件的Observable对象，该Observable会在任务成功完成或者失败后发生onComplete或OnError事件。
     */
    public Observable<String> uploadFile(final String filePath) {
        final FileUploadResultStat uploadResultStat = new FileUploadResultStat();
        // Uploads of the same path share one reqId and so one UploadTask; each step checks isOk
        // and passes a task that already succeeded straight through.
        final String reqId = StringUtils.stringToMd5(filePath);
        // Under RxJava subscribeOn, createUploadTask and the key request start on taskScheduler,
        // while uploadToBS2 moves the upload itself to uploadScheduler through its own
        // subscribeOn.
        return createUploadTask(reqId, filePath).subscribeOn(taskScheduler).flatMap(new Func1<UploadTask, Observable<UploadTask>>() {
            @Override
            public Observable<UploadTask> call(UploadTask uploadTask) {
                // Fills remote name, bucket and authorization from a freshly requested key; an
                // error here ends the pipeline with onError.
                return applyUploadKey(reqId, uploadTask);
            }
        }).subscribeOn(taskScheduler).flatMap(new Func1<UploadTask, Observable<UploadTask>>() {
            @Override
            public Observable<UploadTask> call(UploadTask uploadTask) {
                // Blocking PUT with up to two attempts, each of which may also fall back to the
                // proxy inside the private uploadFile.
                return uploadToBS2(reqId, uploadTask);
            }
        }).subscribeOn(uploadScheduler).map(new Func1<UploadTask, String>() {
            @Override
            public String call(UploadTask uploadTask) {
                BaseLog.i(TAG, "Task finished, reqId=" + reqId + ",url=" + uploadTask.getDownloadUrl());
                // The URL is derived from the remote name and bucket that applyUploadKey stored on
                // the task.
                return uploadTask.getDownloadUrl();
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // Marks the start for the result statistics when the caller subscribes.
                uploadResultStat.setBegin();
            }
        }).lift(new OperatorDoOnEach<String>(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                // The task is removed only on completion; after onError it stays in uploadTasks
                // for the next call with this path.
                uploadTasks.remove(reqId);
            }

            @Override
            public void onError(Throwable e) {
                // The current speed value is reported together with the outcome.
                uploadResultStat.reportFailure(e.toString(), filePath, getMaxUpBytesPerSec());
            }

            @Override
            public void onNext(String downloadUrl) {
                uploadResultStat.reportSuccess(filePath, downloadUrl, getMaxUpBytesPerSec());
            }
        }));
    }

    /**
     * Same flow as uploadFile, but the remote name comes from applyOSSUploadName and the bytes go
     * through OSSWrapper into the caller's bucket; the returned URL is built from that bucket and
     * the configured endpoint.
     */
    public Observable<String> uploadFile2(final String filePath, final String bucket) {
        final FileUploadResultStat uploadResultStat = new FileUploadResultStat();
        final String reqId = StringUtils.stringToMd5(filePath);
        return createUploadTask(reqId, filePath).subscribeOn(taskScheduler).flatMap(new Func1<UploadTask, Observable<UploadTask>>() {
            @Override
            public Observable<UploadTask> call(UploadTask uploadTask) {
                return applyOSSUploadName(reqId, uploadTask);
            }
        }).subscribeOn(taskScheduler).flatMap(new Func1<UploadTask, Observable<UploadTask>>() {
            @Override
            public Observable<UploadTask> call(UploadTask uploadTask) {
                // The bucket comes from the caller here rather than from the task, whose
                // bucketName applyOSSUploadName blanks.
                return uploadToOSS(reqId, bucket, uploadTask);
            }
        }).subscribeOn(uploadScheduler).map(new Func1<UploadTask, String>() {
            @Override
            public String call(UploadTask uploadTask) {
                BaseLog.i(TAG, "Task finished, reqId=" + reqId + ",url=" + uploadTask.getOSSDownloadUrl(bucket));
                return uploadTask.getOSSDownloadUrl(bucket);
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                uploadResultStat.setBegin();
            }
        }).lift(new OperatorDoOnEach<String>(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                // As in uploadFile, a failed task stays cached under reqId.
                uploadTasks.remove(reqId);
            }

            @Override
            public void onError(Throwable e) {
                uploadResultStat.reportFailure(e.toString(), filePath, getMaxUpBytesPerSec());
            }

            @Override
            public void onNext(String downloadUrl) {
                uploadResultStat.reportSuccess(filePath, downloadUrl, getMaxUpBytesPerSec());
            }
        }));
    }

    /**
     * 下载文件
     *
     * @param url 文件网络地址
     * @return 返回一个可以订阅该下载事件的Observable对象， 该Observable会在订阅事件后，自动运行并下载文件到本地
     * 下载成功后onNext():下载文件本地路径 onComplete()
     */
    public Observable<String> downloadFile(final String url, final String savePath) {
        // An existing file at savePath counts as success without checking its contents. A failure
        // of the synchronous download, thrown or reported to its listener, reaches onError.
        final String reqId = StringUtils.stringToMd5(url);
        // Nothing runs until subscription; the work then runs on uploadScheduler, so such
        // downloads wait behind uploads on the same single thread.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    File saveFile = new File(savePath);
                    if (saveFile.exists()) {
                        BaseLog.w(TAG, String.format("download file, file Already existed, reqId=%s, [%s] to [%s] completed", reqId, url, savePath));
                    } else {
                        // downloadToFile blocks this thread until the transfer finishes; its
                        // DownloadTask is not added to downloadTasks, so isDownloading and
                        // cancelDownload do not see it.
                        downloadToFile(reqId, url, savePath);
                        BaseLog.i(TAG, String.format("download file,reqId=%s, [%s] to [%s] completed", reqId, url, savePath));
                    }
                    // savePath is emitted in both branches, so subscribers cannot tell a fresh
                    // download from a file that was already there.
                    subscriber.onNext(savePath);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    e.printStackTrace();
                    BaseLog.e(TAG, String.format("download file,reqId=%s, [%s] to [%s] failed", reqId, url, savePath), e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(uploadScheduler);
    }

    /**
     * True while a task for this URL's reqId is registered; DownloadSync.download removes it in
     * its finally block, after the listener has been called or its callback posted.
     */
    @Override
    public boolean isDownloading(String url) {
        String reqId = StringUtils.stringToMd5(url);
        synchronized (downloadTasks) {
            return downloadTasks.get(reqId) != null;
        }
    }

    /**
     * An existing file ends the call at once with onSucceed on the caller's thread. Otherwise the
     * task is registered, replacing any previous entry for the same URL without cancelling it, and
     * runs on an AsyncTask with callbacks posted to the main thread.
     */
    @Override
    public void downloadFile(String url, String savePath, IDownloadListener listener) {
        String reqId = StringUtils.stringToMd5(url);
        BaseLog.i(TAG, String.format("downloadFile url: %s, preferredLocalPath: %s", url, savePath));
        File saveFile = new File(savePath);
        if (saveFile.exists()) {
            BaseLog.i(TAG, "File existed");
            listener.onSucceed(url, saveFile);
            return;
        }
        DownloadTask task = new DownloadTask(reqId, url, savePath, listener);
        synchronized (downloadTasks) {
            downloadTasks.put(reqId, task);
        }
        task.enqueue();
    }

    /**
     * No save path is given, so DownloadTask writes to the app cache directory under reqId plus
     * ".part" and has no separate destination to rename into.
     */
    @Override
    public void downloadFile(String url, IDownloadListener listener) {
        String reqId = StringUtils.stringToMd5(url);
        BaseLog.i(TAG, "downloadFile task url: " + url);
        DownloadTask task = new DownloadTask(reqId, url, null, listener);
        synchronized (downloadTasks) {
            downloadTasks.put(reqId, task);
        }
        task.enqueue();
    }

    /**
     * Blocks the caller and calls the listener directly on its thread. If another download of the
     * URL is registered, it first waits for that one and reuses its file when possible.
     */
    @Override
    public void syncDownloadFile(String url, IDownloadListener listener) throws IOException {
        String reqId = StringUtils.stringToMd5(url);
        final DownloadTask lastTask = getDownloadingTask(reqId);
        if (lastTask != null) { // 已经在下载中
            BaseLog.i(TAG, "is Downloading:" + url);
            DownloadTask lastDownloadingTask = lastTask;
            DownloadTask currentTask;
            // Polls every 500 ms until no task is registered for reqId, remembering the newest
            // task object seen in case the entry is replaced while waiting.
            do { // 轮询 sleep 500ms，等待下载成功
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // sleep clears the interrupt status when it throws and it is not restored
                    // here, so an interrupt only shortens one wait and polling goes on.
                    e.printStackTrace();
                }
                currentTask = getDownloadingTask(reqId);
                if (currentTask != null && lastDownloadingTask != currentTask) {
                    lastDownloadingTask = currentTask;
                }
            } while (currentTask != null);
            // Reuse needs a task that ran through execute(), since isSyncTaskSucceed reads only
            // downloadSync; an enqueued task never qualifies. The .part file still exists
            // afterwards only for tasks without a save path, because tasks with one rename it
            // away, so those lead to a fresh download.
            if (lastDownloadingTask != null && lastDownloadingTask.tempFilePath != null && lastDownloadingTask.isSyncTaskSucceed()) {
                File file = new File(lastDownloadingTask.tempFilePath);
                if (file.exists()) {
                    listener.onSucceed(url, file);
                    return;
                }
            }
        }
        //没有在下载中，或上次的任务失败了，需要重新下载
        BaseLog.i(TAG, "syncDownloadFile url: " + url);
        DownloadTask task;
        // Creation and registration happen under the lock, so isDownloading sees the task before
        // the transfer starts.
        synchronized (downloadTasks) {
            task = new DownloadTask(reqId, url, null, listener);
            downloadTasks.put(reqId, task);
        }
        // posted=false runs the transfer on this thread with direct listener calls; an IOException
        // reaches the caller after the listener has been told of the failure.
        task.execute(false);
    }

    /**
     * Sets the cancel flag of the running DownloadSync and drops the entry at once. The transfer
     * stops at its next chunk or loop turn and ends in onFailed, since there is no separate cancel
     * callback.
     */
    @Override
    public void cancelDownload(String url) {
        String reqId = StringUtils.stringToMd5(url);
        synchronized (downloadTasks) {
            DownloadTask task = downloadTasks.get(reqId);
            if (task != null) {
                task.cancel();
                downloadTasks.remove(reqId);
            }
        }
    }

    /**
     * Locked read, so the polling loop in syncDownloadFile sees changes made by other threads.
     */
    private DownloadTask getDownloadingTask(String reqId) {
        synchronized (downloadTasks) {
            return downloadTasks.get(reqId);
        }
    }

    /**
     * Starts on uploadScheduler. A task already marked successful passes straight through;
     * otherwise the PUT runs and status moves from RUNNING to SUCCESS or FAILED.
     */
    private Observable<UploadTask> uploadToBS2(final String reqId, final UploadTask task) {
        return Observable.create(new Observable.OnSubscribe<UploadTask>() {
            @Override
            public void call(Subscriber<? super UploadTask> subscriber) {
                if (task.isOk()) {
                    subscriber.onNext(task);
                    subscriber.onCompleted();
                    return;
                }
                try {
                    BaseLog.d(TAG, String.format("Begin uploadFile, reqId=%s, failed times=%d", reqId, task.retryCounts));
                    task.status = TaskStatus.STATUS_RUNNING;
                    uploadFile(reqId, task.localFullPath, task.uniqueRemoteName, task.bucketName, task.authorization);
                    task.status = TaskStatus.STATUS_SUCCESS;
                    task.errorMsg = "";
                    subscriber.onNext(task);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    task.retryCounts++;
                    if (task.retryCounts < MAX_UPLOAD_RETRY_TIMES) { //文件上传失败，最多尝试两次
                        BaseLog.w(TAG, String.format("Upload error, msg=\"%s\", failed times=%d, retry...", task.errorMsg, task.retryCounts));
                        // Retries by calling this same method again with the same subscriber on
                        // the same thread, so the whole attempt, including the proxy fallback, is
                        // repeated.
                        call(subscriber);
                    } else {
                        BaseLog.e(TAG, String.format("Task failed, msg=\"%s\", failed times=%d, stop trying", task.errorMsg, task.retryCounts));
                        task.status = TaskStatus.STATUS_FAILED;
                        task.errorMsg = e.toString();
                        subscriber.onError(e);
                    }
                }
            }
        }).subscribeOn(uploadScheduler);
    }

    /**
     * Hands the file to OSSWrapper and turns its callbacks into Observable events; this path has
     * no retry, and progress reports are ignored.
     */
    private Observable<UploadTask> uploadToOSS(final String reqId, final String bucket, final UploadTask task) {
        return Observable.create(new Observable.OnSubscribe<UploadTask>() {
            @Override
            public void call(Subscriber<? super UploadTask> subscriber) {
                if (task.isOk()) {
                    subscriber.onNext(task);
                    subscriber.onCompleted();
                    return;
                }
                BaseLog.d(TAG, String.format("Begin uploadFile, reqId=%s, failed times=%d", reqId, task.retryCounts));
                task.status = TaskStatus.STATUS_RUNNING;
                OSSWrapper.getInstance().upload(task.uniqueRemoteName, task.localFullPath, bucket, new OSSCallback() {
                    @Override
                    public void OnSuccess() {
                        task.status = TaskStatus.STATUS_SUCCESS;
                        task.errorMsg = "";
                        subscriber.onNext(task);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void OnError(Throwable e) {
                        task.status = TaskStatus.STATUS_FAILED;
                        if (e != null)
                            task.errorMsg = e.toString();
                        subscriber.onError(e);
                    }

                    @Override
                    public void OnProgress(int progress) {

                    }
                });
            }
        }).subscribeOn(uploadScheduler);
    }

    /**
     * Concatenates the buffer source and the server source and takes the first non-null key. The
     * buffer source always completes without emitting, so the key comes from the server; if the
     * server sends an empty list, first() fails with NoSuchElementException, which reaches
     * applyUploadKey's error handler.
     */
    private Observable<UploadKey> getAuthKey(String ext) {
        return Observable.concat(getAuthKeyFromBuffer(ext), getAuthKeyFromServer(ext)).first(new Func1<UploadKey, Boolean>() {
            @Override
            public Boolean call(UploadKey uploadKey) {
                return uploadKey != null;
            }
        });
    }

    /**
     * Same scheme as getAuthKey, for the names used by the OSS path.
     */
    private Observable<UploadName> getOSSUploadName(String ext) {
        return Observable.concat(getOSSUploadFromBuffer(ext), getOSSUploadFromServer(ext)).first(new Func1<UploadName, Boolean>() {
            @Override
            public Boolean call(UploadName uploadName) {
                return uploadName != null;
            }
        });
    }

    /**
     * 当前资源key队列
     */
    private LinkedList<UploadKey> getKeysOfExt(String ext) {
        // Returns the queue for an extension, creating and storing an empty one on first use.
        LinkedList<UploadKey> keys = bufferKeys.get(ext);
        if (keys == null) {
            keys = new LinkedList<>();
            bufferKeys.put(ext, keys);
        }
        return keys;
    }

    private LinkedList<UploadName> getNamesOfExt(String ext) {
        LinkedList<UploadName> names = ossBufferNames.get(ext);
        if (names == null) {
            names = new LinkedList<>();
            ossBufferNames.put(ext, names);
        }
        return names;
    }

    /**
     * 上传文件
     *
     * @param reqId      请求ID
     * @param fullPath   文件全路径
     * @param remoteName 远程文件名称
     * @param bucketName 存储的bucket
     * @throws IOException 上传出现异常
     */
    private boolean uploadFile(String reqId, String fullPath, String remoteName, String bucketName, String authorization) throws IOException {
        // The host comes from the bucket; a null or empty remote name leaves the URI at the host
        // root.
        String uri = "https://" + BS2Helper.getUploadRealHost(bucketName) + "/";
        if (remoteName != null && !remoteName.isEmpty()) {
            uri += remoteName;
        }

        File file = new File(fullPath);
        // The length is read only for the log messages; the body reports its own length when it is
        // sent.
        long len = file.length();
        // PUT with a GMT Date header and the authorization string from the key; the body streams
        // the file when the request is written.
        Request request = new Request.Builder().url(uri)
                .addHeader("Date", date2GMT(new Date()))
                .addHeader("Authorization", authorization)
                .put(createBody(MediaType.parse("*/*"), file))
                .build();

        // HttpFactory picks the client for this reqId and request.
        OkHttpClient client = HttpFactory.tryGetExistClient(reqId, request);

        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                String msg = "uploadFile Failure, fileLength=" + len + ",filePath=" + fullPath + ", reqId=" + reqId + ",http code: " + response.code();
                BaseLog.e(TAG, msg);
                AppLogUploadManager.shareInstance().errorLog(TAG, msg + "--" + uri, response.code());
                // Thrown inside the try, so the catch below also handles non-2xx replies.
                throw new IOException("Unexpected code: " + response.code());
            }
            BaseLog.i(TAG, "uploadFile Completed, fileLength=" + len + ",filePath=" + fullPath + ",reqId=" + reqId);
            return true;
        } catch (IOException e) {
            String msg = "uploadFile Exception, go to try proxy, fileLength=" + len + ",filePath=" + fullPath + ", reqId=" + reqId + ": ";
            BaseLog.e(TAG, msg, e);
            AppLogUploadManager.shareInstance().errorLog(TAG, msg + "--" + uri, 0);
            // 请求出现 IO 异常或返回失败码时，都走代理重试
            Response response = HttpProxyFactory.proxy(request);
            // Any 2xx reply from the proxy counts as success.
            if (response != null && response.isSuccessful()) {
                return true;
            }
            // -1 marks that the proxy returned no response. Example: a proxy 500 after an original
            // "Unexpected code: 403" gives "Proxy upload err: 500 last err:Unexpected code: 403".
            int code = (response != null) ? response.code() : -1;
            String errmsg = e.getMessage();
            errmsg = String.format("Proxy upload err: %d last err:%s", code, errmsg);
            AppLogUploadManager.shareInstance().errorLog(TAG, msg + "--" + uri, 0);
            throw new IOException(errmsg);
        }
    }

    /**
     * 格式化日期
     */
    private String date2GMT(Date date) {
        // Locale.US gives English day and month names whatever the device language, and the zone
        // is fixed to GMT, the form HTTP Date headers use; a new formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return format.format(date);
    }


    /**
     * 保存下载文件
     *
     * @throws IOException
     */

    private void downloadToFile(final String reqId, final String url, final String savePath) throws IOException {

        // One-slot array so the anonymous listener can hand its failure back, since captured
        // locals must be effectively final; execute(false) is synchronous, so the slot is filled
        // before the check below.
        final Throwable[] failure = {null};
        new DownloadTask(reqId, url, savePath, new IDownloadListener() {
            @Override
            public void onSucceed(String url, File file) {

            }

            @Override
            public void onFailed(String url, Throwable throwable) {
                failure[0] = throwable;
            }

            @Override
            public void onProgress(String url, long downloaded, long total) {

            }
        }).execute(false);
        if (failure[0] != null) {
            // The listener's Throwable becomes the cause, so Observable subscribers receive an
            // IOException; an IOException thrown by execute itself skips this and propagates
            // directly.
            throw new IOException(failure[0]);
        }

    }

    /**
     * 将文件转换为 RequestBody
     */
    private RequestBody createBody(final MediaType contentType, final File file) {
        // A null file fails before any request is built.
        if (file == null) {
            throw new NullPointerException("content == null");
        }
        // The file is opened only when OkHttp writes the body, so each write, including a repeated
        // one, streams a fresh copy.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    // writeAll returns the bytes copied, which are compared with file.length()
                    // read at that moment, so a file that changes size while being sent fails the
                    // write.
                    long writed = sink.writeAll(source);

                    if (writed != contentLength()) {
                        throw new IOException("write file error, size is not right.");
                    }

                    sink.flush();
                } finally {
                    // Closes the source even when the copy or the size check throws.
                    Util.closeQuietly(source);
                }
            }

            @Override
            public long contentLength() {
                return file.length();
            }
        };
    }

    /**
     * Params:
     * reqId - 请求ID
     * task - 传文件task
     */
    private Observable<UploadTask> applyOSSUploadName(final String reqId, final UploadTask task) {
        // Runs on the subscribing thread. Takes one name from the server, stores it as the remote
        // name and blanks bucket and authorization, which the OSS path does not use; a missing
        // name or a request error ends with onError.
        return Observable.create(new Observable.OnSubscribe<UploadTask>() {
            @Override
            public void call(final Subscriber<? super UploadTask> subscriber) {
                if (task.isOk()) {
                    subscriber.onNext(task);
                    subscriber.onCompleted();
                    return;
                }
                BaseLog.d(TAG, String.format("applyUploadKey,reqId=%s", reqId));

                getOSSUploadName(IoUtils.getFileExtension(task.localFullPath)).subscribe(new Action1<UploadName>() {
                    @Override
                    public void call(UploadName uploadName) {
                        if (uploadName != null) {
                            task.uniqueRemoteName = uploadName.getFileName();
                            task.bucketName = "";
                            task.authorization = "";
                            BaseLog.d(TAG, String.format("applyUploadKey, reqId=%s, key=\"%s\", remote name=\"%s\"", reqId, "Authorization", uploadName.getFileName()));
                            subscriber.onNext(task);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable("applyUploadKey, Got a null key?"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        BaseLog.e(TAG, String.format("applyUploadKey, failed, error=\"%s\"", e.toString()), e);
                        subscriber.onError(e);
                    }
                });
            }
        });
    }

    /**
     * Same as applyOSSUploadName, but copies remote name, bucket and authorization from an
     * UploadKey for the PUT path.
     */
    private Observable<UploadTask> applyUploadKey(final String reqId, final UploadTask task) {
        return Observable.create(new Observable.OnSubscribe<UploadTask>() {
            @Override
            public void call(final Subscriber<? super UploadTask> subscriber) {
                if (task.isOk()) {
                    subscriber.onNext(task);
                    subscriber.onCompleted();
                    return;
                }
                BaseLog.d(TAG, String.format("applyUploadKey,reqId=%s", reqId));
                getAuthKey(IoUtils.getFileExtension(task.localFullPath)).subscribe(new Action1<UploadKey>() {
                    @Override
                    public void call(UploadKey uploadKey) {
                        if (uploadKey != null) {
                            task.uniqueRemoteName = uploadKey.getFileName();
                            task.bucketName = uploadKey.getBucketName();
                            task.authorization = uploadKey.getAuthorization();
                            BaseLog.d(TAG, String.format("applyUploadKey, reqId=%s, remote name=\"%s\"", reqId, uploadKey.getFileName()));
                            subscriber.onNext(task);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable("applyUploadKey, Got a null key?"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        BaseLog.e(TAG, String.format("applyUploadKey, failed, error=\"%s\"", e.toString()), e);
                        subscriber.onError(e);
                    }
                });
            }
        });
    }

    /**
     * Returns the cached task for reqId or creates and registers one, so repeat calls continue
     * from the earlier state; the check and put are not atomic and rely on being subscribed on the
     * single-threaded taskScheduler.
     */
    private Observable<UploadTask> createUploadTask(final String reqId, final String fileLocalPath) {
        return Observable.create(new Observable.OnSubscribe<UploadTask>() {
            @Override
            public void call(Subscriber<? super UploadTask> subscriber) {
                BaseLog.i(TAG, String.format("Create uploadFile task, reqId=%s,localPath=\"%s\"", reqId, fileLocalPath));
                UploadTask task = uploadTasks.get(reqId);
                if (task == null) {
                    task = new UploadTask(reqId, fileLocalPath);
                    uploadTasks.put(task.taskId, task);
                } else {
                    BaseLog.i(TAG, String.format("Task(%s) exist,status:%s", reqId, task.status));
                }
                subscriber.onNext(task);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Drains every buffered key for the extension and completes without emitting, so getAuthKey
     * falls through to the server on each call.
     */
    private Observable<UploadKey> getAuthKeyFromBuffer(final String ext) {
        return Observable.create(new Observable.OnSubscribe<UploadKey>() {
            @Override
            public void call(Subscriber<? super UploadKey> subscriber) {
                final LinkedList<UploadKey> keys = getKeysOfExt(ext);
                synchronized (keys) {
                    // 清空缓存的key，不复用
                    while (!keys.isEmpty()) {
                        keys.poll();
                    }
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 向服务器申请多个上传码，第一个直接使用，其余的缓存起来。
     *
     * @param ext 文件扩展名
     */
    private Observable<UploadKey> getAuthKeyFromServer(final String ext) {
        // Requests 5 keys with up to 3 retries. Example: 5 keys arrive, the first is emitted and
        // the other 4 are appended to the buffer; an empty list completes with no item.
        return Observable.create(new Observable.OnSubscribe<UploadKey>() {
            @Override
            public void call(final Subscriber<? super UploadKey> subscriber) {
                BS2AuthService.applyUploadAuth(ext, UPLOAD_KEY_BUFFER_SIZE).retry(MAX_APPLY_UPKEY_RETRY_TIMES).subscribe(new Action1<List<UploadKey>>() {
                    @Override
                    public void call(List<UploadKey> keys) {
                        UploadKey key = null;
                        if (!keys.isEmpty()) {
                            key = keys.get(0);
                            final LinkedList<UploadKey> buffer = getKeysOfExt(ext);
                            synchronized (buffer) {
                                for (int i = 1; i < keys.size(); i++) {
                                    buffer.add(keys.get(i));
                                }
                            }
                        }
                        if (key != null) {
                            subscriber.onNext(key);
                        }
                        subscriber.onCompleted();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        BaseLog.e(TAG, "getAuthKeyFromServer failed, ext: " + ext, e);
                        subscriber.onError(e);
                    }
                });
            }
        });
    }

    /**
     * Like getAuthKeyFromBuffer: drains the names for the extension and emits nothing.
     */
    private Observable<UploadName> getOSSUploadFromBuffer(final String ext) {
        return Observable.create(new Observable.OnSubscribe<UploadName>() {
            @Override
            public void call(Subscriber<? super UploadName> subscriber) {
                final LinkedList<UploadName> names = getNamesOfExt(ext);
                synchronized (names) {
                    // 清空缓存的文件名，不复用
                    while (!names.isEmpty()) {
                        names.poll();
                    }
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Requests 5 names with up to 3 retries, emits the first and buffers the rest; an empty list
     * completes with no item.
     */
    private Observable<UploadName> getOSSUploadFromServer(final String ext) {
        return Observable.create(new Observable.OnSubscribe<UploadName>() {
            @Override
            public void call(final Subscriber<? super UploadName> subscriber) {
                BS2AuthService.applyOSSUpload(ext, UPLOAD_KEY_BUFFER_SIZE).retry(MAX_APPLY_UPKEY_RETRY_TIMES).subscribe(new Action1<List<UploadName>>() {
                    @Override
                    public void call(List<UploadName> names) {
                        UploadName name = null;
                        if (!names.isEmpty()) {
                            name = names.get(0);
                            final LinkedList<UploadName> buffer = getNamesOfExt(ext);
                            synchronized (buffer) {
                                for (int i = 1; i < names.size(); i++) {
                                    buffer.add(names.get(i));
                                }
                            }
                        }
                        if (name != null) {
                            subscriber.onNext(name);
                        }
                        subscriber.onCompleted();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        BaseLog.e(TAG, "getOSSUploadFromServer failed, ext: " + ext, e);
                        subscriber.onError(e);
                    }
                });
            }
        });
    }


    /**
     * Current speed value, reported with each upload result.
     */
    public int getMaxUpBytesPerSec() {
        return maxUpBytesPerSec.get();
    }

    /**
     * Tasks start WAITING, are set RUNNING during an attempt and end SUCCESS or FAILED; an upload
     * counts as done only in SUCCESS.
     */
    private enum TaskStatus {
        STATUS_WAITING,
        STATUS_RUNNING,
        STATUS_SUCCESS,
        STATUS_FAILED,
    }

    /**
     * State shared by both task kinds. retryCounts accumulates across calls for an UploadTask but
     * is reset at the start of each download pass.
     */
    private class Task {
        protected String taskId;
        protected String errorMsg;
        protected TaskStatus status;
        protected int retryCounts = 0;

        public Task(String reqId) {
            taskId = reqId;
            status = TaskStatus.STATUS_WAITING;
        }
    }

    /**
     * One download's URL, paths, listener and progress; it runs either blocking through execute or
     * on an AsyncTask through enqueue.
     */
    private class DownloadTask extends Task {
        /**
         * redirectCounts is checked before following a redirect, so at most two redirects are
         * followed in one DownloadSync.download.
         */
        private static final int MAX_REDIRECT_COUNTS = 2; // 最大重定向次数
        /**
         * download(boolean) returns kRetryMax as soon as retryCounts reaches 1, so a non-2xx reply
         * or short body ends a pass without a second request.
         */
        private static final int MAX_RETRY_TIMES = 1;
        /**
         * Location header of the last redirect; currentUrl is the address the next request goes
         * to.
         */
        String locationUrl;
        String currentUrl;

        final FileDownloadResultStat stat = new FileDownloadResultStat();
        final String url;
        final String preferredLocalPath;
        final IDownloadListener listener;
        /**
         * Bytes are written here before the move into place; the file is deleted before each
         * request and on every failure.
         */
        final private File tempFile;
        final String tempFilePath;
        private long downloadedSize;
        private long fileSize;
        /**
         * True when no save path was given and the .part file in the cache directory is the result
         * itself.
         */
        final private boolean temp;

        /**
         * enqueue sets downloadAsync and execute sets downloadSync; each holds its own
         * DownloadSync with its own cancel flag.
         */
        DownloadAsync downloadAsync;
        DownloadSync downloadSync;

        int redirectCounts = 0;

        public DownloadTask(String reqId, String url, String localPath, IDownloadListener listener) {
            super(reqId);
            this.url = url;
            this.listener = listener;
            this.preferredLocalPath = localPath;
            // Example: a save path of dir/a.mp3 writes to dir/a.mp3.part; an empty path writes to
            // the cache directory under reqId plus ".part".
            if (StringUtils.isEmpty(localPath)) {
                tempFilePath = CommonHelper.getAppCacheDirPath() + "/" + reqId + ".part";
                temp = true;
            } else {
                tempFilePath = localPath + ".part";
                temp = false;
            }
            tempFile = new File(tempFilePath);
        }

        //同步下载
        public void execute(boolean posted) throws IOException {
            // Runs on the calling thread; posted decides whether callbacks go through the main
            // handler. Each call makes a new DownloadSync, which isSyncTaskSucceed then reads.
            downloadSync = new DownloadSync(posted);
            downloadSync.download();
        }

        //异步下载
        public void enqueue() {
            downloadAsync = new DownloadAsync(); // AsyncTask 只能 execute 一次
            downloadAsync.execute();
        }

        /**
         * Sets the cancel flag of whichever runner exists; the return value is always false.
         */
        public boolean cancel() {
            if (downloadAsync != null) {
                downloadAsync.cancel();
            }
            if (downloadSync != null) {
                downloadSync.cancel();
            }
            return false;
        }

        /**
         * True only when the last execute() run ended in kSucceed; enqueued runs are not tracked
         * here.
         */
        public boolean isSyncTaskSucceed() {
            if (downloadSync != null) {
                return downloadSync.mResult == DownloadSync.kSucceed;
            }
            return false;
        }

        /**
         * Reports the failure, deletes the partial file, marks the task FAILED and calls onFailed
         * directly or through the main handler.
         */
        private void fireDownloadFailed(boolean posted, final Throwable e) {
            BaseLog.e(TAG, "Download failed, url: " + url, e);
            stat.reportFailure(e == null ? null : e.getMessage(), url);
            IoUtils.delete(tempFile);
            status = TaskStatus.STATUS_FAILED;
            if (posted) {
                handler.post(new Runnable() {
                    public void run() {
                        listener.onFailed(url, e);
                    }
                });
            } else {
                listener.onFailed(url, e);
            }
            BaseLog.e(TAG, "Download failed, End");
        }

        private void fireDownloadSucceed(boolean posted) {
            BaseLog.i(TAG, "Download complete, url: " + url + ", fileSize: " + (fileSize / 1024) + "KB");
            // realFile() is null for downloads without a save path. The destination is deleted
            // before the rename, and if IoUtils.delete reports failure the download is reported as
            // failed.
            File destFile = realFile();
            // 在删除和重命名操作之间可能会存在线程安全问题。
            if (!IoUtils.delete(destFile)) {
                // 删除失败
                fireDownloadFailed(posted, new IOException("file exists and can not be deleted, path: " + preferredLocalPath));
                return;
            }
            // Without a save path the .part file itself is the destination.
            if (destFile == null) {
                destFile = tempFile;
            }
            // Statistics and status are updated before the listener is called or its callback
            // posted.
            if (IoUtils.rename(tempFile, destFile)) {
                stat.reportSuccess(url, destFile.getAbsolutePath());
                status = TaskStatus.STATUS_SUCCESS;
                if (posted) {
                    final File file = destFile;
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onSucceed(url, file);
                        }
                    });
                } else {
                    listener.onSucceed(url, destFile);
                }
                BaseLog.i(TAG, "Download complete, End");
            } else {
                // 重命名到保存位置失败
                fireDownloadFailed(posted, new IOException("Can not rename downloaded file to " + preferredLocalPath));
            }
        }

        private void fireDownloadProgress(boolean posted) {
            if (posted) {
                handler.post(new Runnable() {
                    public void run() {
                        listener.onProgress(url, downloadedSize, fileSize);
                    }
                });
            } else {
                listener.onProgress(url, downloadedSize, fileSize);
            }
        }

        /**
         * 获取目标文件，在重命名阶段使用
         *
         * @return 不存在时返回null
         */
        private File realFile() {
            return temp ? null : new File(preferredLocalPath);
        }

        /**
         * Runs a DownloadSync with posted=true on the AsyncTask background thread, so progress and
         * result callbacks are posted to the main thread.
         */
        private class DownloadAsync extends AsyncTask<Void, Void, Void> {
            private final DownloadSync ds;

            public DownloadAsync() {
                ds = new DownloadSync(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ds.download();
                } catch (IOException e) {
                    // An IOException reaching here was already reported to the listener by
                    // handlerResult before being rethrown, so only logging remains.
                    BaseLog.e(TAG, "download error", e);
                }
                return null;
            }

            /**
             * AsyncTask calls this on the main thread after cancellation; it sets the same flag
             * again, which has no further effect.
             */
            @Override
            protected void onCancelled() {
                super.onCancelled();
                ds.cancel();
            }

            /**
             * Sets the flag first so the read loop stops at its next chunk, then cancel(true)
             * marks the AsyncTask cancelled and interrupts its thread.
             */
            public void cancel() {
                ds.cancel();
                super.cancel(true);
            }
        }

        /**
         * Drives one download: a direct pass, a proxy pass when needed, then one result code
         * passed to handlerResult, which notifies the listener.
         */
        private class DownloadSync {

            /**
             * Result codes of the download helpers; 0 in mResult means no result yet.
             */
            private static final byte kRetry = 1;
            private static final byte kSucceed = 2;
            private static final byte kException = 3;
            private static final byte kFailed = 4;
            private static final byte kRetryMax = 5;
            private static final byte kCanceled = 6;
            private static final byte kCreatedFileFailed = 7;
            private static final byte kRedirect = 8;

            /**
             * Checked at each loop turn and between chunks; once set it is never cleared, so a
             * cancelled runner stays cancelled.
             */
            private AtomicBoolean cancelled = new AtomicBoolean(false);
            /**
             * Last code given to handlerResult, read by isSyncTaskSucceed.
             */
            private byte mResult = 0; // 上次下载结果
            private final boolean posted;

            public DownloadSync(boolean posted) {
                this.posted = posted;
            }

            public void download() throws IOException {
                stat.setBegin();
                // Redirect state is reset once here, not per pass, so the proxy pass starts from
                // wherever the direct pass was redirected and with its count.
                redirectCounts = 0;
                currentUrl = url;
                // When proxy use is enabled up front, the first pass already uses it and there is
                // no second pass.
                boolean proxi = TestingHelper.isAllowProxy(); //是否启用代理
                try {
                    try {
                        IoUtils.mkdirs(tempFile);
                        byte result = download(proxi);
                        // Cancelled, succeeded and temp-file failure are final and skip the proxy
                        // pass.
                        if (result == kCanceled) {
                            handlerResult(result);
                            return; //取消直接返回
                        }
                        if (result == kSucceed) { //下载成功了，直接返回
                            handlerResult(result);
                            return;
                        }
                        if (result == kCreatedFileFailed) { //临时文件创建失败，跳过代理
                            handlerResult(result);
                            return;
                        }
                        // kFailed and kRetryMax lead to one proxy pass unless the first pass was
                        // already proxied. Example: a direct pass gets 404 and returns kRetryMax,
                        // and the proxy pass's result is the one reported.
                        if (proxi) { //原生网络模式失败，再试试代理模式。
                            handlerResult(result);
                            return;
                        } else {
                            BaseLog.w(TAG, "download try to proxy");
                            proxi = true;
                        }
                        result = download(proxi);
                        handlerResult(result);
                        return;
                    } catch (IOException e) {
                        //原生网络模式出错了，再试试代理模式。
                        BaseLog.e(TAG, "download exception: " + e);
                        // A direct pass that threw gets one proxy pass; if that throws too,
                        // kException is reported and the proxy's exception is rethrown.
                        if (!proxi) {
                            try {
                                byte result = download(true);
                                handlerResult(result);
                                return;
                            } catch (IOException e1) {
                                BaseLog.e(TAG, "download proxy exception: " + e1);
                                handlerResult(kException);
                                throw e1;
                            }
                        }
                        // Already in proxy mode: report kException and rethrow the original
                        // exception.
                        handlerResult(kException);
                        throw e;
                    }
                } finally {
                    // Runs on every exit, after the listener has been called or its callback
                    // posted, so isDownloading turns false only once a result is out.
                    synchronized (downloadTasks) {
                        downloadTasks.remove(taskId);
                    }
                }
            }

            /**
             * One pass in direct or proxy mode, looping over redirects until a final code, an
             * exception or cancellation.
             */
            private byte download(boolean proxi) throws IOException {
                // Reset per pass, so the proxy pass gets its own retry budget.
                retryCounts = 0;
                while (!cancelled.get()) {
                    status = TaskStatus.STATUS_RUNNING;
                    fileSize = 0;
                    downloadedSize = 0;
                    // Each loop turn starts from an empty file, so a redirected request never
                    // appends to earlier bytes.
                    IoUtils.delete(tempFile);
                    // createNewFile returns false if the file still exists after the delete, which
                    // ends the pass with kCreatedFileFailed.
                    if (!tempFile.createNewFile()) {
                        return kCreatedFileFailed;
                    }
                    Request request = new Request.Builder().url(currentUrl).build();
                    OkHttpClient client;
                    if (!proxi) { //非代理模式
                        client = HttpFactory.tryGetExistClient(taskId, request);
                    } else { //走代理模式
                        // Proxy mode rewrites the request and builds a client for it through
                        // HttpProxyFactory.
                        HttpProxyFactory factory = HttpProxyFactory.create(request, taskId);
                        request = factory.proxyRequest();
                        client = factory.proxyClient(request);
                    }

                    if (client == null) {
                        // A missing client becomes an IOException, which DownloadSync.download
                        // handles like a failed network pass.
                        throw new IOException("download io exception , client is null, proxy: " + proxi);
                    }
                    byte ret = download(client, request);
                    // With MAX_RETRY_TIMES at 1, the first kRetry of a pass returns kRetryMax.
                    if (kRetry == ret) {
                        retryCounts++;
                        if (retryCounts >= MAX_RETRY_TIMES) {
                            BaseLog.i(TAG, "download retry count is max");
                            return kRetryMax;
                        }
                        continue;
                    } else if (kSucceed == ret) {
                        return kSucceed;
                    } else if (kException == ret) {
                        // A network error inside the transfer is turned back into an exception so
                        // the caller can try the proxy.
                        throw new IOException("download io exception , proxy: " + proxi);
                    } else if (kFailed == ret) { //直接返回失败，
                        return ret;
                    } else if (kRedirect == ret) {
                        BaseLog.i(TAG, "TO Redirect download locationUrl: " + locationUrl);
                        if (StringUtils.isEmpty(locationUrl)) {
                            return kFailed;
                        }

                        // Example: A redirects to B (count 1), B redirects to C (count 2), and a
                        // further redirect from C returns kFailed.
                        if (redirectCounts >= MAX_REDIRECT_COUNTS) {
                            BaseLog.w(TAG, "TO Redirect count is max");
                            return kFailed;
                        }
                        // The loop then requests the new URL into a fresh temp file.
                        currentUrl = locationUrl;
                        redirectCounts++;
                    }
                }
                // Reached only when the cancel flag is seen at the top of the loop.
                return kCanceled;
            }

            private void handlerResult(byte result) {
                // Stored before firing, so isSyncTaskSucceed already sees kSucceed when the
                // listener runs. kRetry and kRedirect fall to the default branch, but
                // download(boolean) never returns them.
                mResult = result;
                switch (mResult) {
                    case kSucceed:
                        fireDownloadSucceed(posted);
                        break;
                    case kException:
                        fireDownloadFailed(posted, new Exception(tempFilePath + " exception,  Url: " + url));
                        break;
                    case kFailed:
                        fireDownloadFailed(posted, new Exception(tempFilePath + " failure,  Url: " + url));
                        break;
                    case kRetryMax:
                        fireDownloadFailed(posted, new Exception(tempFilePath + " max retry time,  Url: " + url));
                        break;
                    case kCanceled:
                        fireDownloadFailed(posted, new Exception(tempFilePath + " canceled,  Url: " + url));
                        break;
                    case kCreatedFileFailed:
                        fireDownloadFailed(posted, new Exception(tempFilePath + " already exists, Url: " + url));
                        break;
                    default: // do nothing;
                }
            }

            /**
             * 开始下载，返回 kSucceed、kRetry、kFailed、kRedirect 或 kException
             */
            private byte download(OkHttpClient client, Request request) {
                // Early returns below still run the finally block, which closes whatever was
                // opened.
                if (client == null) {
                    return kFailed;
                } else if (request == null) {
                    return kFailed;
                }
                Response response = null;
                FileOutputStream fileOutput = null;
                InputStream httpInput = null;
                byte result = kFailed;
                try {
                    response = client.newCall(request).execute();
                    // Seen only when the client does not follow redirects itself; the target is
                    // kept in locationUrl for the calling loop.
                    if (response.isRedirect()) { // 重定向url
                        locationUrl = response.header("Location");
                        return kRedirect;
                    } else {
                        if (!response.isSuccessful()) {
                            // Any non-2xx reply counts as retryable.
                            return kRetry;
                        }
                        // Cancelled before the body is read: returns the initial kFailed.
                        if (cancelled.get()) {
                            return result;
                        }
                        // OkHttp reports -1 when the length is unknown.
                        fileSize = response.body().contentLength();

                        BaseLog.i(TAG, " download url: " + url + ", to file size: " + fileSize + " bytes");
                        httpInput = response.body().byteStream();
                        fileOutput = new FileOutputStream(tempFile);
                        final byte[] segment = new byte[SEGMENT_SIZE];
                        int len;
                        // From here on, a body that ends short of the expected size yields kRetry.
                        result = kRetry;
                        while ((len = httpInput.read(segment)) != -1) {
                            fileOutput.write(segment, 0, len);
                            downloadedSize += len;
                            // One progress callback per chunk; with posted=true each one is a
                            // Runnable queued on the main thread.
                            fireDownloadProgress(posted);
                            if (cancelled.get()) {
                                result = kFailed;
                                break;
                            }
                        }
                        fileOutput.flush();
                        // An unknown (-1) or zero length is replaced by the bytes actually read,
                        // which then counts as complete unless cancelled. If the header says 10240
                        // and 8192 bytes arrive, the result is kRetry, or kFailed if cancelled.
                        if (result != kFailed && (fileSize == 0 || fileSize == -1)) {
                            fileSize = downloadedSize;
                        }
                        return fileSize == downloadedSize ? kSucceed : result;
                    }
                } catch (IOException ie) {
                    // Any I/O error during the call or the copy becomes kException, which the
                    // calling loop turns into an IOException.
                    result = kException;
                } finally {
                    try {
                        if (fileOutput != null) {
                            fileOutput.close();
                        }
                        if (httpInput != null) {
                            httpInput.close();
                        }
                        if (response != null) {
                            response.close();
                        }
                    } catch (IOException fe) {
                        BaseLog.e(TAG, "close error", fe);
                    }
                }
                return result;
            }


            /**
             * Only sets the flag; the running loop notices it at the next chunk or loop turn.
             */
            public void cancel() {
                cancelled.set(true);
            }
        }
    }

    /**
     * Upload state shared by both upload paths; remote name, bucket and authorization are filled
     * in by applyUploadKey or applyOSSUploadName.
     */
    private class UploadTask extends Task {
        private String uniqueRemoteName;
        private String bucketName;
        private String authorization;
        private String localFullPath;

        public UploadTask(String reqId, String localPath) {
            super(reqId);
            this.localFullPath = localPath;
            // An empty path marks the task successful at once, so every upload step passes it
            // through unchanged.
            if (StringUtils.isEmpty(localPath)) {
                status = TaskStatus.STATUS_SUCCESS;
            } else {
                status = TaskStatus.STATUS_WAITING;
            }
        }

        /**
         * Equal when both task ids are non-null and equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof UploadTask) {
                UploadTask task = (UploadTask) o;
                return taskId != null && task.taskId != null && taskId.equals(task.taskId);
            }
            return false;
        }

        public String getDownloadUrl() {
            return BS2Helper.getDownloadUrl(this.uniqueRemoteName, bucketName);
        }

        public String getOSSDownloadUrl(String bucket) {
            // Puts the bucket as a subdomain in front of the configured endpoint and appends the
            // remote name.
            return "https://" + bucket + "." + BaseModelHelper.getBizConfigs().getEndPoint() + "/" + this.uniqueRemoteName;
        }

        /**
         * Each upload step uses this to skip work that has already succeeded.
         */
        public boolean isOk() {
            return status == TaskStatus.STATUS_SUCCESS;
        }
    }
}

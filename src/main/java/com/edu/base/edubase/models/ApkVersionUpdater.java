/*
 * Downloads an APK through FileUpDownManager, checks its MD5 and starts installation, reporting to
 * UpdaterCallBack. Listener events are posted as Handler messages, so progress and results reach
 * the callback on the handler's thread, while onCancelUpdate runs on the thread that calls
 * cancelUpdate. setDownloadParam must come before startUpdate, since the URL and target path are
 * read from those fields. A cancel flag, cleared by startUpdate and set on cancel, success or
 * failure, makes the handler drop later messages.
 */
package com.edu.base.edubase.models;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.edu.base.base.utils.IoUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.R;
import com.edu.base.edubase.interfaces.IDownloader;
import com.edu.base.edubase.managers.FileUpDownManager;
import com.edu.base.edubase.views.CommonToast;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 实现apk下载功能，并回调下载进度
 */
public class ApkVersionUpdater {

    private static final String TAG = "TVersion:ApkVersionUpdater";
    /**
     * Message codes for msg.what; arg1 carries the percentage only for UpdateMsgDownloadProgress.
     */
    private static final int UpdateMsgDownloadProgress  = 1;
    private static final int UpdateMsgDownloadDone  = 2;
    private static final int UpdateMsgDownloadFail = 3;

    private final UpdaterCallBack callback;
    /**
     * Handler's no-argument constructor binds to the Looper of the constructing thread, so the
     * updater must be created on a thread that has one, such as the main thread.
     */
    private final ApkHandler handler = new ApkHandler(this);

    /**
     * Holds the updater weakly so queued messages do not keep it alive; messages that arrive after
     * it is collected are dropped.
     */
    private static class ApkHandler extends Handler {
        private final WeakReference<ApkVersionUpdater> mThis;
        public ApkHandler(ApkVersionUpdater updater) {
            mThis = new WeakReference<>(updater);
        }
        @Override
        public void handleMessage(Message msg) {
            ApkVersionUpdater updater = mThis.get();
            if (updater == null) {
                return;
            }
            updater.handleMessage(msg);
        }
    }

    private boolean bCancelUpdate = false;

    private String md5 = "";
    private String apkUrl = "";
    private String savePath = "";
    private String saveFileName = "";

    public interface UpdaterCallBack {
        void onCancelUpdate(int reason);
        void onPercentage(int progress);
        void onDownloadResult(boolean isOK);
        void onFileIntegrity(boolean isOK);
    }


    public ApkVersionUpdater(UpdaterCallBack callback) {
        this.callback = callback;
    }


    /**
     * 处理下载消息
     */
    private void handleMessage(Message msg) {
        if (bCancelUpdate) {
            BaseLog.w(TAG, "handleMessage, canceled");
            return;
        }

        switch (msg.what) {
            case UpdateMsgDownloadProgress:
                int progress = msg.arg1;
                // Raises 0% to 1% so the callback never sees 0; for example, 0 of 2048 bytes is
                // shown as 1.
                if (progress == 0)
                    progress = 1;
                callback.onPercentage(progress);
                break;
            case UpdateMsgDownloadDone:
                // Set before the callbacks, so any progress message still queued behind this one
                // is ignored.
                bCancelUpdate = true;
                callback.onDownloadResult(true);
                // onDownloadResult(true) is reported before verification. On a hash mismatch the
                // file is deleted and onFileIntegrity(false) follows; if the deletion fails, only
                // a toast is shown and onFileIntegrity is not called.
                if (checkMd5()) {
                    callback.onFileIntegrity(true);
                    // 安装文件
                    installApk();
                } else {
                    if(removeIncorrectFile()) {
                        callback.onFileIntegrity(false);
                    } else {
                        BaseLog.w(TAG, "remove file failure.");
                        CommonToast.showToast(R.string.delete_file_error, Toast.LENGTH_LONG);
                    }
                }

                break;
            case UpdateMsgDownloadFail:
                bCancelUpdate = true;
                callback.onDownloadResult(false);
                break;
            default:
                break;
        }
    }


    /**
     * 取消下载
     */
    public void cancelUpdate(int result) {
        BaseLog.i(TAG, "cancelUpdate: " + bCancelUpdate + ", code= " + result);
        // The flag is set first, so queued messages are dropped even before the download actually
        // stops.
        bCancelUpdate = true;
        FileUpDownManager.getInstance().cancelDownload(apkUrl);
        callback.onCancelUpdate(result);
    }


    /**
     * 启动下载
     */
    public boolean startUpdate() {
        BaseLog.i(TAG, "startUpdate, apk url = " + apkUrl);

        // Refuses a second download of the same URL and returns false; true only means the
        // download was requested, not that it finished.
        if (FileUpDownManager.getInstance().isDownloading(apkUrl)) {
            BaseLog.w(TAG,"startUpdate,The Url was downloading.");
            return false;
        }
        bCancelUpdate = false;
        // The same savePath/saveFileName join is used by checkMd5, removeIncorrectFile and
        // installApk, so all of them act on the one downloaded file.
        FileUpDownManager.getInstance().downloadFile(apkUrl,
                savePath + "/" + saveFileName,
                new IDownloader.IDownloadListener() {
                    @Override
                    public void onFailed(String url, Throwable e) {
                        BaseLog.e(TAG, "download apk failed, url: " + url, e);
                        handler.sendEmptyMessage(UpdateMsgDownloadFail);
                    }

                    @Override
                    public void onProgress(String url, long progress, long total) {
                        Message msg = Message.obtain();
                        msg.what = UpdateMsgDownloadProgress;
                        // The multiplication is done in long before the cast; for example, 512 of
                        // 2048 bytes gives 25, and a total of 0 reports 100.
                        msg.arg1 = total == 0? 100: (int)((progress * 100) / total);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSucceed(String url, File path) {
                        BaseLog.d(TAG, "download apk succeed, url: " + url);
                        handler.sendEmptyMessage(UpdateMsgDownloadDone);
                    }
                });

        return true;
    }

    public void setDownloadParam(String apkUrl, String savePath, String saveFileName, String md5) {
        this.apkUrl = apkUrl;
        this.savePath = savePath;
        this.saveFileName = saveFileName;
        this.md5 = md5;
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        String file = String.format("%s/%s", savePath, saveFileName);
        BaseLog.i(TAG, "installApk, filePath:" + file);
        BaseSharedObjects.INSTANCE.installApk(file);
    }

    private boolean checkMd5() {
        String md5File =  IoUtils.md5File(savePath + "/" + saveFileName);
        BaseLog.i(TAG, "checkMd5 this.md5 = " + md5 + " fileMd5 = " + md5File);

        // The comparison ignores case, and a null file hash counts as a mismatch.
        if(md5File != null && md5File.equalsIgnoreCase(md5)) {
            return true;
        }

        BaseLog.e(TAG, "checkMd5 error");

        return false;
    }

    private boolean removeIncorrectFile() {
        return IoUtils.removeFile(savePath + "/" + saveFileName);
    }
}

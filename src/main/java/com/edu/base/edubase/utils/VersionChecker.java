/*
 * Single enum instance that fetches the server's latest version info, decides whether to offer an
 * upgrade, and drives the confirm dialog and APK download. getVersionUpdateInfo yields the info
 * that showUpdateDialog takes, and showUpdateDialog replaces any earlier updater and wires its
 * progress and result callbacks into a new dialog. The fields mUpdater, mUpdateDialog and
 * mHasNewVersion are shared between those callbacks, the dialog buttons and the lifecycle hooks,
 * which cancel the download on logout or network loss.
 */
package com.edu.base.edubase.utils;

import android.app.Activity;
import android.widget.Toast;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.CommonApplication;
import com.edu.base.edubase.R;
import com.edu.base.edubase.commands.AppVersionCommand;
import com.edu.base.edubase.elklog.AppLogUploadManager;
import com.edu.base.edubase.interfaces.IManager;
import com.edu.base.edubase.models.ApkVersionUpdater;
import com.edu.base.edubase.services.VersionUpdateService;
import com.edu.base.edubase.views.CommonToast;
import com.edu.base.edubase.views.ConfirmUpdateDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * 应用版本检查
 */
public enum VersionChecker implements IManager {
    INSTANCE;

    private static final String TAG = "TVersion:VersionChecker";

    /**
     * Set when the user skips an offered version and cleared once a downloaded APK passes its
     * integrity check; read through hasNewVersion.
     */
    private boolean mHasNewVersion = false;
    private ApkVersionUpdater mUpdater = null;
    private ConfirmUpdateDialog mUpdateDialog = null;
    /**
     * Version code forced onto the app when a forced update is backed out of on the develop
     * branch, so any server versionId up to this value no longer counts as newer.
     */
    private final static int BIG_VERSION_CODE = 999999;

    /**
     * Holder for callers through its getter and setter; showUpdateDialog takes its info as a
     * parameter instead.
     */
    private VersionUpdateService.NewVersionInfo2 newVersionInfo2 = null;


    /**
     * Returns false without any UI when the info is null or not newer than the local version code;
     * otherwise builds a fresh updater and dialog, shows it and returns true.
     */
    public boolean showUpdateDialog(Activity ownerActivity, VersionUpdateService.NewVersionInfo2 versionInfo2) {
        if (versionInfo2 == null) {
            return false;
        }
        final CommonApplication application = BaseSharedObjects.INSTANCE.getApplication();
        BaseLog.i(TAG, "Local versionId = " + application.getVersionCode() + ", Server = " + versionInfo2);

        if (versionInfo2.versionId <= application.getVersionCode()) {//比较的是整数，仅数字
            return false;
        }

        // An earlier updater is cancelled with reason 1 and dropped before a new one is built.
        if (mUpdater != null) {
            mUpdater.cancelUpdate(1);
            mUpdater = null;
        }

        // Forced when the local code is below forceVerId: local 120, versionId 130, forceVerId 125
        // gives a forced update, while forceVerId 100 leaves it optional.
        boolean force = versionInfo2.forceVerId > application.getVersionCode();
        mUpdater = new ApkVersionUpdater(new ApkVersionUpdater.UpdaterCallBack() {
            @Override
            public void onPercentage(int percentage) {
                // Only values above 95 are logged; progress arriving while no dialog is visible is
                // dropped.
                if (percentage > 95) {
                    BaseLog.i(TAG, "Version downloading, percentage: " + percentage);
                }
                if (mUpdateDialog == null || !mUpdateDialog.isShowing()) {
                    return;
                }
                mUpdateDialog.setProgress(percentage);
            }

            @Override
            public void onDownloadResult(boolean downloadFinish) {
                BaseLog.i(TAG, "Version download result: " + downloadFinish);
                // Only a failed download is handled: an error toast and a dialog reset. A
                // successful result takes no action in this callback.
                if (!downloadFinish) {
                    CommonToast.showToast(R.string.update_error, Toast.LENGTH_LONG);
                    VersionChecker.this.resetDialog();
                }
            }

            @Override
            public void onFileIntegrity(boolean integrity) {
                BaseLog.i(TAG, "Version integrity=" + integrity);
                // A verified file clears the pending-version flag and closes the dialog; a corrupt
                // one shows an error and resets the dialog instead.
                if (integrity) {
                    mHasNewVersion = false;
                    closeDialog();
                } else {
                    CommonToast.showToast(R.string.apk_file_error, Toast.LENGTH_LONG);
                    resetDialog();
                }
            }

            @Deprecated
            @Override
            public void onCancelUpdate(int reason) {
                // Reason codes match those this class passes to cancelUpdate: 0 resets the dialog,
                // 1 closes it, and any other value is ignored.
                switch (reason) {
                    case 0:
                        resetDialog();
                        break;
                    case 1:
                        closeDialog();
                        break;
                }

            }
        });
        //dialog
        mUpdateDialog = new ConfirmUpdateDialog(ownerActivity);
        // The force value computed above is captured both here and by the click handler below, so
        // the dialog and its buttons agree on forced mode.
        mUpdateDialog.setForceUpdate(force);
        mUpdateDialog.setOwnerActivity(ownerActivity);
        mUpdateDialog.setClickListener(new ConfirmUpdateDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int userSelect) {
                switch (userSelect) {
                    case ConfirmUpdateDialog.UserSelect_A:
                        BaseLog.i(TAG, "Press startButton");

                        AppLogUploadManager.shareInstance().generateClickEvent("global", "UpgradeImmediately");

                        // Checked on every press; with no network the update is cancelled with
                        // reason 0 instead of starting.
                        if (NetworkHelper.isDisconnected(BaseSharedObjects.INSTANCE.getApplication())) {
                            CommonToast.showToast(R.string.net_disconnect, Toast.LENGTH_SHORT);
                            cancelUpdate(0);
                        } else {
                            // Saves into an apk folder under the app's external directory, naming
                            // the file appId-version-versionId, for example app-2.1.0-210.apk, and
                            // passes the md5 along with the URL.
                            mUpdater.setDownloadParam(versionInfo2.downloadUrl,
                                    CommonHelper.getAppExteranlDirPath() + File.separator + "apk",
                                    String.format("%s-%s-%d.apk", versionInfo2.appId, versionInfo2.version,
                                            versionInfo2.versionId),
                                    versionInfo2.md5);
                            // The progress view is shown before starting, so early onPercentage
                            // calls find a visible dialog to update.
                            mUpdateDialog.showProgressDlg();
                            mUpdater.startUpdate();
                        }
                        break;
                    case ConfirmUpdateDialog.UserSelect_B:
                        BaseLog.i(TAG, "Press cancelButton");

                        AppLogUploadManager.shareInstance().generateClickEvent("global", "CancelUpgrade");

                        // Declining a forced update cancels with reason 1 and quits the app with
                        // code -1000; declining an optional one just ignores it.
                        if (force) {
                            cancelUpdate(1);
                            BaseSharedObjects.INSTANCE.quitApplication(-1000);
                        } else {
                            ignoreUpdate();
                        }
                        break;
                    case ConfirmUpdateDialog.UserClickBack:
                        BaseLog.i(TAG, "Press backButton");
                        if (!force) {
                            ignoreUpdate();
                        } else {
                            // On a forced update, back does nothing except on the develop branch,
                            // where the local version code is raised to BIG_VERSION_CODE so the
                            // server version no longer counts as newer, and the update is ignored.
                            if (BaseSharedObjects.INSTANCE.isDevelopBranch()) {
                                BaseSharedObjects.INSTANCE.getApplication().setVersionCode(BIG_VERSION_CODE);
                                ignoreUpdate();
                            }
                        }
                        break;
                }
            }
        });
        mUpdateDialog.setMessage(versionInfo2.upgradeInfo);
        mUpdateDialog.setVersion(versionInfo2.version);

        mUpdateDialog.show();
        // Clears the shared can-show flag once a dialog is on screen.
        BaseSharedObjects.INSTANCE.setCanShowUpdateDialog(false);
        return true;
    }

    /**
     * Closes out the offer with reason 1 and records that a newer version is still pending.
     */
    private void ignoreUpdate() {
        cancelUpdate(1);
        mHasNewVersion = true;
    }

    private void resetDialog() {
        // Only a visible dialog is reset; otherwise a warning is logged.
        if (hasUpdateDialog()) {
            mUpdateDialog.resetUi();
        } else {
            BaseLog.w(TAG, "resetDialog,mUpdateDialog is null or hidden.");
        }
    }

    private void closeDialog() {
        if (hasUpdateDialog()) {
            // Dismiss failures are swallowed so the field is still cleared and the reset command
            // still posted.
            try {
                mUpdateDialog.dismiss();
            } catch (Exception e) {
            }
            mUpdateDialog = null;
            AppVersionCommand.post(AppVersionCommand.kReset);
        } else {
            BaseLog.w(TAG, "closeDialog,mUpdateDialog is null or hidden.");
            // A hidden dialog is dropped too, but no reset command is posted in this branch.
            mUpdateDialog = null;
        }
    }

    private void cancelUpdate(int reason) {
        // Exceptions from the updater are logged rather than thrown, because this runs from dialog
        // clicks and lifecycle hooks.
        try {
            if (mUpdater != null) {
                mUpdater.cancelUpdate(reason);
            }
        } catch (Exception e) {
            BaseLog.e(TAG, "cancelUpdate exception ", e);
        }
    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {
        // Logout uses reason 1, the close code; a network drop below uses reason 0, the reset
        // code.
        cancelUpdate(1);
    }

    @Override
    public void onNetworkDisconnected() {
        BaseLog.d(TAG, " Net disconnect");
        cancelUpdate(0);
    }

    @Override
    public void onNetworkConnected() {

    }

    public VersionUpdateService.NewVersionInfo2 getNewVersionInfo2() {
        return newVersionInfo2;
    }

    public void setNewVersionInfo2(VersionUpdateService.NewVersionInfo2 newVersionInfo2) {
        this.newVersionInfo2 = newVersionInfo2;
    }

    public Observable<VersionUpdateService.NewVersionInfo2> getVersionUpdateInfo() {
        // Each subscription runs a fresh check; with no network it errors at once without calling
        // the service.
        return Observable.create(new Observable.OnSubscribe<VersionUpdateService.NewVersionInfo2>() {
            @Override
            public void call(final Subscriber<? super VersionUpdateService.NewVersionInfo2> subscriber) {
                if (NetworkHelper.isDisconnected(BaseSharedObjects.INSTANCE.getApplication())) {
                    subscriber.onError(new Throwable("net disconnect"));
                } else {
                    // The service call gets 3000 ms; a timeout or any other error is forwarded to
                    // the subscriber, and a result is emitted as the single item before
                    // completion.
                    VersionUpdateService.getNewVersion2()
                            .timeout(3000, TimeUnit.MILLISECONDS)
                            .subscribe(new Action1<VersionUpdateService.NewVersionInfo2>() {
                                @Override
                                public void call(VersionUpdateService.NewVersionInfo2 newVersion) {
                                    subscriber.onNext(newVersion);
                                    subscriber.onCompleted();
                                }

                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    subscriber.onError(throwable);
                                }
                            });
                }
            }
        });
    }

    public boolean hasNewVersion() {
        return mHasNewVersion;
    }

    public boolean hasUpdateDialog() {
        // True only while a dialog exists and is on screen; the reset and close helpers use this
        // to decide whether to act.
        return mUpdateDialog != null && mUpdateDialog.isShowing();
    }
}

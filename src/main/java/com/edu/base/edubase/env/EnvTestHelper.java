/*
 * Probes the device for recording permission, a usable camera and writable external storage,
 * records each item's status in a shared static map, and folds the failures into a bit mask. The
 * three-argument check runs that probe, sends the result to the server unless the last accepted
 * result was the same, and opens a dialog when anything failed. The permission getters read
 * whatever the last probe left in the map, and permissionWarning offers a way to the system
 * settings screen.
 */
package com.edu.base.edubase.env;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.R;
import com.edu.base.edubase.managers.MiscManager;
import com.edu.base.edubase.models.EnvReporter;
import com.edu.base.edubase.models.Response;
import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.utils.ExternalStorageHelper;
import com.edu.base.edubase.views.CommonDialog;

import java.util.concurrent.ConcurrentHashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class EnvTestHelper {
  private static final String TAG = "TApp:EnvTestHelper";

  /**
   * SharedConfig key holding the last result the server accepted; report compares against it to
   * skip repeats.
   */
  static final String ENV_TEST_REPORT = "env_test_report";

  public static final String audio_mic = "audio.mic";

  public static final String camera_photo = "camera.photo";
  public static final String camera_picture = "camera.picture";

  /**
   * Status per probe from the latest check, where 0 means passed and anything else means failed;
   * check clears and refills it, and getEnv hands out this same instance.
   */
  private static ConcurrentHashMap<String, Integer> env = new ConcurrentHashMap<>();

  /**
   * These are bit positions, not masks: the bit set is 1 << value, so a missing mic sets 4.
   */
  public static final int kNoCamera = 0x00000000;
  public static final int kNoPicture = 0x00000001;
  public static final int kNoMic = 0x00000002;
  /**
   * 检测环境
   * @return 0检测通过，其他比特位为1表示有异常，按位或逻辑表示
   */
  public static int check(Context context) {
    BaseLog.i(TAG, "check");
    // Cleared first so keys from an earlier run never survive into this one.
    env.clear();
    int result = 0;

    if (AudioRecorder.isRecordPermission(context)) {
      env.put(audio_mic, 0);
    } else {
      // Example: mic denied and storage read-only give 1<<2 | 1<<1 = 6, while all passing gives 0.
      result |= 1 << kNoMic;
      env.put(audio_mic, 1);
    }

    // A holder whose methods do nothing and return null or false, so the camera probe runs with no
    // real view or surface behind it.
    SurfaceHolder holder = new SurfaceHolder() {

      @Override public void addCallback(Callback callback) {

      }

      @Override public void removeCallback(Callback callback) {

      }

      @Override public boolean isCreating() {
        return false;
      }

      @Override public void setType(int type) {

      }

      @Override public void setFixedSize(int width, int height) {

      }

      @Override public void setSizeFromLayout() {

      }

      @Override public void setFormat(int format) {

      }

      @Override public void setKeepScreenOn(boolean screenOn) {

      }

      @Override public Canvas lockCanvas() {
        return null;
      }

      @Override public Canvas lockCanvas(Rect rect) {
        return null;
      }

      @Override public void unlockCanvasAndPost(Canvas canvas) {

      }

      @Override public Surface getSurface() {
        return null;
      }

      @Override public Rect getSurfaceFrame() {
        return null;
      }
    };

    CameraHelper cameraHelper = new CameraHelper();
    int code = cameraHelper.init(holder);
    if (code == 0) {
      env.put(camera_photo, 0);
    } else {
      result |= 1 << kNoCamera;
      // Stores the init code itself rather than 1, so the map keeps the camera's own failure code.
      env.put(camera_photo, code);
    }
    // Released whatever init returned, so the probe does not keep the camera.
    cameraHelper.release();

    if (ExternalStorageHelper.isWritable()) {
      env.put(camera_picture, 0);
    } else {
      result |= 1 << kNoPicture;
      env.put(camera_picture, 1);
    }
    BaseLog.i(TAG, " Ok=" + result + ",value: " + env);
    return result;
  }

  public static boolean check(
      boolean show, Context context, EnvTestDialog.OnCheckListener checkListener) {
    // report runs on every call, pass or fail; the dialog is built from the same live map the
    // probe just filled.
    int result = check(context);
    report(result);
    if (result != 0) {
      new EnvTestDialog(context, show).config(getEnv()).setCheckListener(checkListener).show();
      return false;
    }
    return true;
  }

  public static boolean hasRecordAudioPermission() {
    boolean has = true;

    // Before any check has run the key is absent and the answer defaults to true.
    if (env.containsKey(audio_mic)) {
      has = env.get(audio_mic) == 0;
    }

    return has;
  }

  public static boolean hasCameraPhotoPermission() {
    boolean has = true;

    if (env.containsKey(camera_photo)) {
      has = env.get(camera_photo) == 0;
    }

    return has;
  }

  /**
   * 针对不同flag提示权限未获取的对话框
   *
   * @param context
   * @param flag 0表示相机；1表示相册；2表示录音
   */
  public static void permissionWarning(final Context context, int flag) {
    int subFlagResId = 0;
    // Flag values match kNoCamera, kNoPicture and kNoMic; any other value returns without showing
    // a dialog.
    if (flag == 0) {
      subFlagResId = R.string.camera_permission;
    } else if (1 == flag) {
      subFlagResId = R.string.picture_permission;
    } else if (2 == flag) {
      subFlagResId = R.string.mic_permission;
    } else {
      return;
    }

    BaseLog.i(TAG, "permissionWarning,flag:" + flag);

    String messageFormat = context.getString(R.string.access_permission_failed);
    final CommonDialog dialog = CommonDialog.createDialog(context);
    dialog.setText(String.format(messageFormat, context.getString(subFlagResId)))
        .setWrapContentWidth()
        .setLeftButtonText(R.string.more_help_button_text)
        .setLeftButtonAction(new CommonDialog.OnActionListener() {
          // Closes this dialog before opening the settings screen.
          @Override public void onAction(int button) {
            BaseLog.i(TAG, "permissionWarning, to open setting.");
            dialog.dismiss();
            EnvTestHelper.showMoreHelp(context);
          }
        })
        .setRightButtonText(R.string.dialog_i_got_it)
        .show();
  }

  public static boolean showMoreHelp(Context context) {
    // Any Throwable from startActivity, such as no activity to handle the intent, is logged and
    // turned into false.
    try {
      context.startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
      return true;
    } catch (Throwable e) {
      BaseLog.e(TAG, "showMoreHelp throwable: ", e);
    }
    return false;
  }

  public static void report(final int result) {
    // The default -1 can never equal a result, since results are non-negative, so the first call
    // always reports.
    if (SharedConfig.getInstance().getInt(ENV_TEST_REPORT, -1) == result) {
      // has report
      return;
    }

    final EnvReporter reporter = new EnvReporter(result, getEnv());

    MiscManager.getInstance()
        .envReport(reporter)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Response>() {
          @Override public void call(Response response) {
            BaseLog.i(TAG, "report success");
            // Saved only on success, so a failed upload is tried again the next time the same
            // result comes up.
            SharedConfig.getInstance().putInt(ENV_TEST_REPORT, result);
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            BaseLog.e(TAG, "report failure: ", throwable);
          }
        });
  }

  public static ConcurrentHashMap<String, Integer> getEnv() {
    // Returns the shared map itself, so callers see it change on the next check.
    return env;
  }
}

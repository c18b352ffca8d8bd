package com.edu.base.edubase.env;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.edu.base.base.utils.log.BaseLog;

/**
 * Opens the first camera onto a preview holder to find out whether the camera can be used.
 */
public class CameraHelper {
    private static final String TAG = "TApp:CameraHelper";

    private static final int kNoCamera = 1;
    private static final int kOpenFailed = 2;
    private static final int kPreviewFailed = 3;

    private Camera mCamera;

    /**
     * @return 0 when the camera opened, otherwise kNoCamera, kOpenFailed or kPreviewFailed
     */
    public int init(SurfaceHolder holder) {
        if (Camera.getNumberOfCameras() <= 0) {
            return kNoCamera;
        }
        try {
            mCamera = Camera.open(0);
        } catch (RuntimeException e) {
            BaseLog.e(TAG, "open camera failed", e);
        }
        if (mCamera == null) {
            return kOpenFailed;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            BaseLog.e(TAG, "camera preview failed", e);
            return kPreviewFailed;
        }
        return 0;
    }

    public void release() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
}

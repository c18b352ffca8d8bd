/*
 * Wraps a single boolean refresh flag so it can be passed as one value.
 */
package com.yy.android.tutor.biz.models;

public class RefreshCameraData {
    public boolean refresh;

    public RefreshCameraData(boolean refresh) {
        this.refresh = refresh;
    }
}

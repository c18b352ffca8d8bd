/*
 * Base activity that tracks a coarse UI lifecycle state for the IUiState queries and registers
 * itself with NotificationCenter only while resumed. It also manages an optional tinted
 * eye-protection overlay. When SharedConfig reports protected-eye mode, the overlay goes either
 * inside the content view (mbContentBk true, added from setContentView) or into a separate
 * non-touchable window (mbContentBk false, added from onCreate). The same flag later decides how
 * removeBkView detaches it.
 */
package com.yy.android.tutor.common.views.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.edu.base.base.utils.StringUtils;
import com.edu.base.edubase.interfaces.IUiState;
import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.notification.NotificationCenter;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

public abstract class BaseFragmentActivity extends RxFragmentActivity implements IUiState {

    /**
     * Bound to the main looper, so posted work runs on the UI thread even when it is posted from
     * another thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mUiState = kUiInit;

    private View mBkView;//护眼模式/蓝光过滤使用的背景view

    private String path = "";

    /**
     * Subclasses must settle this before onCreate and keep it unchanged while the overlay is
     * shown, because removeBkView reads it again to detach the view from the same place.
     */
    protected boolean mbContentBk = true;

    protected String getPath() {
        // A blank path falls back to the activity's class name relative to its package.
        if (StringUtils.isBlank(path)) {
            return getLocalClassName();
        } else {
            return path;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window overlay needs no content view, so it can be added here; the content-view
        // variant waits for setContentView.
        if (SharedConfig.getInstance().isProtectedEyeModel() && !mbContentBk) {
            showOrHideProtectView(true, 0);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after inflation, so android.R.id.content already holds the layout and the overlay
        // is appended on top of it.
        if (SharedConfig.getInstance().isProtectedEyeModel() && mbContentBk) {
            showOrHideProtectView(true, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationCenter.INSTANCE.addObserver(this);
        mUiState = kUiActive;
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotificationCenter.INSTANCE.removeObserver(this);
        // Only an active state is demoted, so a pause after finish keeps the destroyed state.
        if (mUiState == kUiActive) {
            mUiState = isFinishing() ? kUiDestroyed : kUiPaused;
        }
    }

    @Override
    protected void onDestroy() {
        // Removed synchronously before super.onDestroy, so a window overlay is detached while the
        // activity is still alive.
        removeBkView(true);
        super.onDestroy();
        NotificationCenter.INSTANCE.removeObserver(this);
        mUiState = kUiDestroyed;
    }

    @Override
    public void finish() {
        super.finish();
        NotificationCenter.INSTANCE.removeObserver(this);
        mUiState = kUiDestroyed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A destroyed state is never moved back by a later save.
        if (mUiState != kUiDestroyed) {
            mUiState = isFinishing() ? kUiDestroyed : kUiInstanceStateSaved;
        }
    }

    @Override
    public boolean isUiActive() {
        return (mUiState == kUiActive);
    }

    @Override
    public boolean isUiPaused() {
        return (mUiState > kUiActive);
    }

    @Override
    public boolean isUiInstanceStateSaved() {
        // kUiPaused already meets this bound, so a plain pause also reports the instance state as
        // saved.
        return (mUiState >= kUiPaused);
    }

    @Override
    public boolean isUiDestroyed() {
        return (mUiState == kUiDestroyed);
    }

    public boolean isLoginedActivity() {
        return true;
    }


    //专门用于管理护眼模式
    protected void showOrHideProtectView(boolean showOrHide, int colorAlpha) {
        if (showOrHide) {
            // An overlay that is already shown is kept, so repeated calls never stack views.
            if (mBkView != null) {
                return;
            }
            // Zero selects the default alpha of 30; any alpha is later clamped to 10..80 by
            // getBlueFilterColor.
            if (colorAlpha == 0) {
                colorAlpha = 30;
            }
            mBkView = new View(this);
            mBkView.setBackgroundColor(getBlueFilterColor(colorAlpha));
            if (mbContentBk) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER);
                ViewGroup top = (ViewGroup) getWindow().findViewById(android.R.id.content);
                top.addView(mBkView, params);
            } else {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                // Not focusable and not touchable, so input passes through the tinted window to
                // the activity; getWMStyle lets subclasses OR in extra flags.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                            getWMStyle(),
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP;
                wm.addView(mBkView, params);
            }
        } else {
            removeBkView(false);
        }
    }

    protected void removeBkView(boolean immediate) {
        if (mBkView != null) {
            if (mbContentBk) {
                ViewGroup top = (ViewGroup) getWindow().findViewById(android.R.id.content);
                top.removeView(mBkView);
            } else {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                // Immediate removal is used from onDestroy; the hide path uses the asynchronous
                // removeView.
                if (immediate) {
                    wm.removeViewImmediate(mBkView);
                } else {
                    wm.removeView(mBkView);
                }
            }
            mBkView = null;
        }
    }

    /**
     * 根据传入的透明度 提供获取相应的背景颜色值。
     **/
    int getBlueFilterColor(int alpha) {
        // Alpha is clamped to 10..80 and scaled to a base of 0.125..1, which raises opacity while
        // lowering each RGB channel linearly. For the default 30, base is 0.375, giving argb(67,
        // 128, 116, 37); at 80 the colour is argb(180, 10, 10, 0).
        if (alpha < 10) {
            alpha = 10;
        } else if (alpha > 80) {
            alpha = 80;
        }
        float base = alpha / ((float) 80);
        return Color.argb((int) (180 * base), (int) (200 - 190 * base), (int) (180 - 170 * base), (int) (60 - 60 *
            base));
    }

    /**
     * Extra WindowManager flags for the window overlay; the default 0 adds none.
     */
    protected int getWMStyle(){
        return 0;
    }

    protected void setPath(String path){
        this.path = path;
    }
}

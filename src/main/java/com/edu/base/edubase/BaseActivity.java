package com.edu.base.edubase;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.edu.base.base.utils.StringUtils;
import com.edu.base.edubase.interfaces.IUiState;
import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.notification.NotificationCenter;
import com.trello.rxlifecycle.components.RxActivity;

/**
 * The Activity twin of BaseFragmentActivity: it tracks a UI state for IUiState, listens to
 * NotificationCenter only while resumed and manages the eye-protection overlay in the content
 * view. Subclasses may hand themselves out as a click listener (onClick) and release their own
 * resources in destroy().
 */
public abstract class BaseActivity extends RxActivity implements IUiState, View.OnClickListener {

    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    // kUiInit, kUiActive, kUiPaused, kUiInstanceStateSaved or kUiDestroyed
    private int mUiState = kUiInit;

    private View mBkView;//护眼模式/蓝光过滤使用的背景view

    private String path = "";

    protected String getPath() {
        // A blank path falls back to the local class name.
        return StringUtils.isBlank(path) ? getLocalClassName() : path;
    }

    protected void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Added after the content so the overlay sits on top of it.
        if (SharedConfig.getInstance().isProtectedEyeModel()) {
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
        if (mUiState == kUiActive) {
            mUiState = isFinishing() ? kUiDestroyed : kUiPaused;
        }
    }

    @Override
    protected void onDestroy() {
        removeBkView();
        super.onDestroy();
        NotificationCenter.INSTANCE.removeObserver(this);
        mUiState = kUiDestroyed;
    }

    @Override
    public void finish() {
        super.finish();
        NotificationCenter.INSTANCE.removeObserver(this);
        // Set here so isUiDestroyed is already true before onDestroy runs.
        mUiState = kUiDestroyed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mUiState != kUiDestroyed) {
            mUiState = isFinishing() ? kUiDestroyed : kUiInstanceStateSaved;
        }
    }

    @Override
    public boolean isUiActive() {
        return mUiState == kUiActive;
    }

    @Override
    public boolean isUiPaused() {
        return mUiState > kUiActive;
    }

    @Override
    public boolean isUiInstanceStateSaved() {
        return mUiState >= kUiPaused;
    }

    @Override
    public boolean isUiDestroyed() {
        return mUiState == kUiDestroyed;
    }

    /**
     * True for screens that need a logged-in user; AppSharedObjects sends the user to login when
     * such a screen comes to the foreground without one.
     */
    public boolean isLoginedActivity() {
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Releases what a subclass holds (BrowserActivity: its WebView).
     */
    public void destroy() {
    }

    //专门用于管理护眼模式
    protected void showOrHideProtectView(boolean showOrHide, int colorAlpha) {
        if (!showOrHide) {
            removeBkView();
            return;
        }
        if (mBkView != null) {
            return;
        }
        // 0 selects the default strength of 30; the strength is clamped to 10..80.
        float base = Math.max(10, Math.min(80, colorAlpha == 0 ? 30 : colorAlpha)) / 80f;
        mBkView = new View(this);
        mBkView.setBackgroundColor(Color.argb((int) (180 * base), (int) (200 - 190 * base),
                (int) (180 - 170 * base), (int) (60 - 60 * base)));
        ViewGroup top = (ViewGroup) getWindow().findViewById(android.R.id.content);
        top.addView(mBkView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void removeBkView() {
        if (mBkView != null) {
            ViewGroup top = (ViewGroup) getWindow().findViewById(android.R.id.content);
            top.removeView(mBkView);
            mBkView = null;
        }
    }
}

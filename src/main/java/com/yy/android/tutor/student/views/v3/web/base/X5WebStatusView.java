/*
 * Overlay that covers the WebView while a page loads and shows a spinning loading icon with text,
 * an error icon with text, or nothing. The host calls updateWebStatus with one of the four STATUS
 * constants. A call that repeats the current status does nothing. STARTED and ERROR show the
 * overlay, and LOAD or FINISH hide it and make the given WebView visible.
 */
package com.yy.android.tutor.student.views.v3.web.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.base.base.utils.log.BaseLog;
import com.yy.android.tutor.stuonetoone.R;

/**
 * Tutor加载WEB页面的时候，的所有状态：包含 正在加载中，出问题了，加载完等等。
 */
public class X5WebStatusView extends RelativeLayout {

    /**
     * 状态：加载中
     */
    public static final int STATUS_LOAD = 0;
    /**
     * 状态：开始加载
     */
    public static final int STATUS_STARTED = 1;
    /**
     * 状态：错误
     */
    public static final int STATUS_ERROR = 2;
    /**
     * 状态：完成
     */
    public static final int STATUS_FINISH = 3;

    private static final Object LOG_TAG = "WebStatusView";
    /**
     * 加载中时图片的旋转动画
     */
    private Animation loadAnimation;
    /**
     * 当前（包含 正在加载中，出问题了，加载完等等）的状态
     */
    private int status = STATUS_LOAD;

    private ImageView statusImage;
    public TextView webStatusText;

    public X5WebStatusView(Context context) {
        super(context);
        initViews();
    }

    public X5WebStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public X5WebStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Every constructor runs this, so the child views and the rotate animation exist before any
     * updateWebStatus call.
     */
    private void initViews() {
        inflate(getContext(), R.layout.web_status_view, this);
        statusImage = (ImageView) findViewById(R.id.web_status_image);
        webStatusText = (TextView) findViewById(R.id.web_status_text);

        loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        // 设置线性插补器
        loadAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * 更新当前（包含 正在加载中，出问题了，加载完等等）的状态
     */
    public void updateWebStatus(WebView webView, int status) {
        BaseLog.i(LOG_TAG, "updateWebStatus() status = " + status + ",mCurrStatus=" + this.status);

        // status是否有改变先，如果没改变就不需要做任何处理。
        if (this.status == status) {
            // Example: status starts as STATUS_LOAD, so the first doLoadUrl call with STATUS_LOAD
            // returns here and leaves the overlay as it is.
            return;
        }
        this.status = status;

        if (status == STATUS_STARTED) {
            // 开始加载。这样可以方便看的到
            X5WebStatusView.this.setVisibility(View.VISIBLE);
            // 开始加载的时候，不可点击
            X5WebStatusView.this.setClickable(false);

            // Clears any earlier animation before the image is swapped and the rotation is started
            // again.
            statusImage.clearAnimation();
            statusImage.setImageResource(R.drawable.icon_replay_loading);
            statusImage.startAnimation(loadAnimation);
            webStatusText.setText(getContext().getString(R.string.web_loading_text));
        } else if (status == STATUS_ERROR) {
            // 出问题。这样可以方便看的到
            X5WebStatusView.this.setVisibility(View.VISIBLE);

            // 错误的时候，允许点击一下重新加载
            X5WebStatusView.this.setClickable(true);

            // Stops the loading rotation, so the failure icon is shown still.
            statusImage.clearAnimation();
            statusImage.setImageResource(R.drawable.load_state_failed_web);
            webStatusText.setText(getContext().getString(R.string.web_load_error));
        } else {
            // 正在加载中，或者加载完成 等 其他情况，
            // 那么直接 消失这个图和字，【展示】加载的View
            statusImage.setLayerType(View.LAYER_TYPE_NONE, null);
            // Only this branch makes the WebView visible again, which the fragment relies on after
            // hiding it in onPageStarted and onReceivedError.
            webView.setVisibility(View.VISIBLE);
            X5WebStatusView.this.setVisibility(View.GONE);
        }
    }

}

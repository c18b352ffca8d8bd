/*
 * Overlay that covers a web view while its page loads or after loading fails. It inflates a layout
 * holding an image and a text and loads a rotation animation once. updateWebStatus then switches
 * among a spinning loading icon, a failure image, or hiding itself and showing the web view.
 */
package com.yy.android.tutor.student.views.v3.activity;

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

public class WebStatusViewX5 extends RelativeLayout {

    private static final Object logTag = "WebStatusView";

    public static final int STATUS_LOAD = 0; //正在加载

    public static final int STATUS_STARTED = 1; //开始加载

    public static final int STATUS_ERROR = 2; //加载失败

    public static final int STATUS_FINISH = 3; //加载完成



    private Animation loadingAnimation;

    private ImageView statusImage;

    public TextView webStatusText;

    /**
     * Starts at STATUS_LOAD, so a first call with STATUS_LOAD returns early and leaves the
     * inflated layout as it is.
     */
    private int status = STATUS_LOAD;

    public WebStatusViewX5(Context context) {
        super(context);
        initView();
    }

    public WebStatusViewX5(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WebStatusViewX5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        inflate(getContext(), R.layout.web_status_view, this);

        statusImage = (ImageView) findViewById(R.id.web_status_image);
        webStatusText = (TextView) findViewById(R.id.web_status_text);

        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        // A linear interpolator makes the icon turn at a constant speed through each cycle.
        loadingAnimation.setInterpolator(new LinearInterpolator());

    }

    public void updateWebStatus(WebView webView, int status) {

        BaseLog.i(logTag, "updateWebStatus() status = " + status + ",mCurrStatus=" + this.status);
        // Repeated updates with the current status are ignored, so the loading animation isn't
        // restarted on every callback.
        if (this.status == status) {
            return;
        }

        this.status = status;
        if (status == STATUS_STARTED) {
            setVisibility(View.VISIBLE);
            setClickable(false);
            statusImage.clearAnimation();
            statusImage.setImageResource(R.drawable.icon_replay_loading);
            statusImage.startAnimation(loadingAnimation);
            webStatusText.setText(getContext().getString(R.string.web_loading_text));
        } else if (status == STATUS_ERROR) {
            setVisibility(View.VISIBLE);
            // Only the error state makes the overlay clickable, so taps on it are consumed there;
            // while loading they aren't.
            setClickable(true);
            // Stops the spin left over from the loading state so the failure image stays still.
            statusImage.clearAnimation();
            statusImage.setImageResource(R.drawable.load_state_failed_web);
            webStatusText.setText(getContext().getString(R.string.web_load_error));
        } else {
            statusImage.setLayerType(View.LAYER_TYPE_NONE, null);
            webView.setVisibility(View.VISIBLE);
            setVisibility(View.GONE);
        }
    }
}

package com.yy.android.tutor.common.views.controls;

import android.content.Context;
import android.util.AttributeSet;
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
 * An overlay placed over a WebView that shows either a rotating loading image or an error layout,
 * inflated from web_status_view in every constructor. Callers report page progress through
 * updateWebStatus, which switches the visible sub-layout and, on finish, hides itself and shows
 * the WebView. The last reported status is kept so repeated reports change nothing.
 */
public class WebStatusView extends RelativeLayout {

    private static final Object TAG = "WebStatusView";
    private ImageView statusImage;
    public TextView webStatusText;
    private Animation loadingAnimation;
    private RelativeLayout errorLayout;
    private RelativeLayout loadingLayout;
    /**
     * Starts as STATUS_LOAD, so a first call with STATUS_LOAD is ignored and the view keeps its
     * layout's initial look.
     */
    private int status = STATUS_LOAD;
    public static final int STATUS_LOAD = 0;//下载中
    public static final int STATUS_STARTED = 1;// 页面开始
    public static final int STATUS_ERROR = 2;// 页面失败
    public static final int STATUS_FINISH = 3;// 页面结束

    public WebStatusView(Context context) {
        super(context);
        initViews();
    }

    public WebStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WebStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.web_status_view, this);
        statusImage = (ImageView) findViewById(R.id.web_status_image);
        webStatusText = (TextView) findViewById(R.id.web_status_text);
        errorLayout = (RelativeLayout) findViewById(R.id.web_error_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        // A linear interpolator keeps the rotation speed constant, with no easing at each cycle
        // boundary.
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    public void updateWebStatus(WebView webView, int status) {
        BaseLog.i(TAG,"updateWebStatus() status = " + status + ",mCurrStatus="+this.status);
        // Repeated reports return early so the loading animation is not restarted for the same
        // state.
        if (this.status == status) {
            return;
        }
        this.status = status;
        switch (status) {
            case STATUS_STARTED:
                setVisibility(VISIBLE);
                // Not clickable while loading; STATUS_ERROR turns clicking on, so the error
                // overlay consumes touches instead of passing them through.
                setClickable(false);
                // Clearing before starting restarts the rotation from the beginning.
                statusImage.clearAnimation();
                statusImage.startAnimation(loadingAnimation);
                loadingLayout.setVisibility(VISIBLE);
                errorLayout.setVisibility(GONE);
                break;
            case STATUS_FINISH:
            // Any code other than STATUS_STARTED or STATUS_ERROR, including STATUS_LOAD, takes
            // this branch and hides the overlay. webView must be non-null here, though the other
            // branches never touch it.
            default:
                statusImage.setLayerType(LAYER_TYPE_NONE, null);
                webView.setVisibility(VISIBLE);
                setVisibility(GONE);
                break;
            case STATUS_ERROR:
                setVisibility(VISIBLE);
                setClickable(true);
                statusImage.clearAnimation();
                loadingLayout.setVisibility(GONE);
                errorLayout.setVisibility(VISIBLE);
                break;
        }
    }
}

/*
 * Fragment that hosts a WebView, loads a URL taken from its arguments (optionally with a Bearer
 * token) and shows loading, finished and error states in a WebStatusView. initViews reads the
 * arguments, configures the view through initWebView, starts the first load and builds a timeout
 * timer. From then on the WebViewClient callbacks drive the status view, the timer and an optional
 * WebViewListener. Pages can call into native code through two JavaScript interfaces; one of them
 * is this fragment's control method, which forwards parsed commands on RxBus. onDestroy cancels
 * the timer and tears the WebView down.
 */
package com.yy.android.tutor.common.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.edu.base.base.utils.RxBus;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.utils.CommonHelper;
import com.edu.base.edubase.utils.DefGSon;
import com.edu.base.edubase.utils.ExternalStorageHelper;
import com.yy.android.tutor.common.views.base.BaseFragment;
import com.yy.android.tutor.common.views.controls.WebControl;
import com.yy.android.tutor.common.views.controls.WebStatusView;
import com.yy.android.tutor.stuonetoone.R;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends BaseFragment implements WebObject {

    private static final String TAG = "WebViewFragment";

    /**
     * Timeout for a page load in milliseconds; when it runs out, the status view is switched to
     * the finished state.
     */
    public static final int DOWN_TIME = 6000; //单位 ms
    private String url;
    /**
     * Token from the arguments. A token fetched later in loadUrl is not stored here, so each
     * reload with needToken set fetches a new one.
     */
    private String token;

    /**
     * Appended to url after a '?' in doLoadUrl. For example, url "page" with query "a=1" loads
     * "page?a=1".
     */
    private String query;
    /**
     * The main web view
     */
    private WebView webView;

    private WebStatusView webStatusView;

    /**
     * Handle JavaScript status
     */
    private WebAppInterface webJs;
    /**
     * Check webView's loading status
     */
    private WebViewListener webViewListener;

    private CountDownTimer countDownTimer;

    /**
     * When true and the arguments carry no token, loadUrl fetches one before loading.
     */
    private boolean needToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_web_homepage, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        Bundle args = getArguments();
        webView = (WebView) view.findViewById(R.id.main_web_view);


        webJs = new WebAppInterface(getActivity());
        webJs.setWebViewListener(webViewListener);
        webStatusView = (WebStatusView) view.findViewById(R.id.root_web_status);

        // web_setting_tag defaults to true, so onWebSettings runs unless the caller turns it off.
        initWebView(args.getBoolean("web_setting_tag", true));

        this.url = args.getString("url_tag");
        this.token = args.getString("web_login_token");
        this.query = args.getString("query_tag");
        this.needToken = args.getBoolean("web_need_token", false);
        loadUrl();

        // Tapping the status view, for example after an error, repeats the whole load, including
        // any token fetch.
        webStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLog.e(TAG, "webStatusView clicked");
                loadUrl();
            }
        });

        //设定超时频率
        initCountDownTimer();
    }

    private void loadUrl() {
        // The token fetch is asynchronous. doLoadUrl runs in the main-thread callback and receives
        // a null token if the fetch failed.
        if (needToken && StringUtils.isEmpty(this.token)) {
            BaseLog.i(TAG, "go to get web token");
            WebLoginHelper.fetchWebToken(new WebLoginHelper.TokenCallback() {
                @Override
                public void onToken(String token) {
                    doLoadUrl(url, token, query);
                }
            });
        } else {
            doLoadUrl(url, this.token, query);
        }
    }

    /**
     * Builds the final URL locally: the parameter shadows the field, so the stored url never gains
     * the query. It then marks the status view as loading and adds an Authorization header only
     * when a token is present. An empty url loads nothing.
     */
    public void doLoadUrl(String url, String token, String query) {
        if (!StringUtils.isEmpty(url)) {
            if (!StringUtils.isEmpty(query)) {
                url += "?" + query;
            }
            BaseLog.i(TAG, "loadUrl: " + url);

            webStatusView.updateWebStatus(webView, WebStatusView.STATUS_LOAD);

            if (!StringUtils.isEmpty(token)) {
                Map<String, String> header = new HashMap<>();
                // For example, the token abc becomes the header value "Bearer abc".
                header.put("Authorization", String.format("Bearer %s", token));
                webView.loadUrl(url, header);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    private void initWebView(boolean isInitSettings) {
        webJs.setWebView(webView);
        WebSettings settings = webView.getSettings();

        // JavaScript must be on for the pages and for both injected interfaces to work.
        settings.setJavaScriptEnabled(true);

        settings.setDomStorageEnabled(true);

        //将与js交互的方法添加到webView中，以供js调用
        webView.addJavascriptInterface(webJs, WebJavaScript.JSNAME);

        //新增ui相关js接口
        webView.addJavascriptInterface(this, WebJavaScript.JSNAME_UI);

        // 移除系统默认注入的js接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true replaces the WebView's own alert. The page's script waits until
                // result is confirmed by the button or cancelled by a back press, so both paths
                // resolve it.
                new AlertDialog.Builder(getActivity())
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.accept),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Dial links go to the system dialer instead of loading in the view.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse(url));
                    startActivity(intent);
                    view.reload();
                    return true;
                }
                // 外部站点交给系统浏览器，不在带有原生接口的 WebView 中加载
                if (CommonHelper.openOutsideHostInBrowser(getActivity(), url, WebViewFragment.this.url)) {
                    return true;
                }
                // Any other link loads in this same view; returning true stops the WebView from
                // also handling it.
                view.loadUrl(url);
                return true;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
                if (webViewListener != null) {
                    webViewListener.onPageStarted(view, url, favicon);
                }
                webView.setVisibility(View.GONE);
                // 更新页面状态
                webStatusView.updateWebStatus(view, WebStatusView.STATUS_STARTED);
                // Starts the timeout for this load. onPageFinished and onReceivedError cancel it;
                // if neither arrives within DOWN_TIME, the timer marks the page finished.
                countDownTimer.start();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 加载完毕
                BaseLog.i(TAG, "onPageFinished() called....");
                if (webViewListener != null) {
                    // Reports the view's current URL rather than the url argument of the callback.
                    webViewListener.onPageFinished(view, view.getUrl());
                }

                // 更新状态
                webStatusView.updateWebStatus(view, WebStatusView.STATUS_FINISH);

                countDownTimer.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                BaseLog.e(TAG, "onReceivedError, code: " + errorCode + ", desc: " + description +
                        ",failingUrl: " + failingUrl);

                // 加载失败
                view.stopLoading();

                if (webViewListener != null) {
                    webViewListener.onReceivedError(view, errorCode, description, failingUrl);
                }

                // As in onPageStarted, the page is hidden. Here the error state is shown, and the
                // timeout is cancelled so that it cannot later overwrite the error with the
                // finished state.
                webView.setVisibility(View.GONE);
                // 更新状态
                webStatusView.updateWebStatus(view, WebStatusView.STATUS_ERROR);

                countDownTimer.cancel();

            }
        });

        // 监听返回按钮的事件，然后让页面自行返回
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled; key-up falls through to the false return. Back steps
                // through the page history while there is any, and once canGoBack is false the key
                // passes on to the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }

                }
                return false;
            }
        });

        if (isInitSettings) {
            onWebSettings(settings);
        }
    }

    /**
     * Protected hook with defaults for pages built for phones: a wide viewport scaled to fit the
     * screen, zoom turned off, and an app cache on external storage capped at 5242880 bytes, which
     * is 5 × 1024 × 1024, or 5 MiB.
     */
    protected void onWebSettings(WebSettings settings) {
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        //设置缓存路径
        settings.setAppCachePath(ExternalStorageHelper.WEB_CACHE_PATH_IN_SDCARD);
        //设置缓存大小
        settings.setAppCacheMaxSize(5242880L);
        //设置是否使用缓存
        settings.setAppCacheEnabled(true);

        settings.setBuiltInZoomControls(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    }

    /**
     * Called from page JavaScript through the interface registered under WebJavaScript.JSNAME_UI,
     * on a WebView background thread rather than the main thread. data is parsed as JSON into
     * WebControl.
     */
    @JavascriptInterface
    public void control(String data) {
        WebControl control = DefGSon.gson.fromJson(data, WebControl.class);
        BaseLog.i(TAG, "control: " + control);

        // 通过 RxBus 发送消息
        RxBus.getDefault().post(control);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer first keeps onFinish from updating the status view after the
        // fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        destroy();
        super.onDestroy();
    }


    public void destroy() {
        if (webView != null) {

            // Detaches the view from its layout before tearing it down. destroy() is wrapped so
            // that a failure there is only printed and onDestroy still reaches super.onDestroy().
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 设定超时 监控
     */
    private void initCountDownTimer() {

        // Runs for 6000 ms with a 2000 ms tick interval. The ticks only log; onFinish is the
        // timeout action.
        countDownTimer = new CountDownTimer(DOWN_TIME, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 每2000毫秒回调一次
                BaseLog.d(TAG, "countDownTimer OnTick: millisUntilFinished = " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // 完成时的回调
                BaseLog.d(TAG, "countDownTimer onFinish...");
                // Marks the load finished even though the page has not reported it, so the status
                // view stops waiting after DOWN_TIME.
                webStatusView.updateWebStatus(webView, WebStatusView.STATUS_FINISH);
            }
        };
    }

    // 监听web的打开状态
    public void setWebViewListener(WebViewListener webViewListener) {
        // Read by the WebViewClient callbacks each time they run, whereas webJs keeps only the
        // listener it was given in initViews.
        this.webViewListener = webViewListener;
    }

}

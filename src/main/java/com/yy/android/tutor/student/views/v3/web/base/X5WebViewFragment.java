/*
 * Hosts a web page inside a fragment. onCreateView reads the url, the title and two flags from the
 * arguments, wires the JavaScript bridge, the clients and the settings, and loads the url once the
 * WebView has a nonzero size. The WebViewClient drives an X5WebStatusView through started,
 * finished and error states and forwards the same events to an optional WebViewListener. A 6 s
 * CountDownTimer shows the page anyway if neither finish nor error arrives. Network images stay
 * blocked until a page finishes, a tap on the status view or the network error view reloads the
 * same url, and onDestroy cancels the timer before tearing the WebView down.
 */
package com.yy.android.tutor.student.views.v3.web.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.utils.CommonHelper;
import com.edu.base.edubase.utils.ExternalStorageHelper;
import com.yy.android.tutor.common.views.WebObject;
import com.yy.android.tutor.common.views.base.BaseFragment;
import com.yy.android.tutor.common.views.controls.NetworkErrorView;
import com.yy.android.tutor.common.views.controls.TitleBar;
import com.yy.android.tutor.stuonetoone.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 浏览页 Fragment。继承于 {@link BaseFragment}。
 */
public class X5WebViewFragment extends BaseFragment implements WebObject, NetworkErrorCallback {

    /**
     * Page address read from the "url_tag" argument; handleUrl may change it before the first
     * load, and every reload uses its current value.
     */
    protected String url;
    /**
     * Milliseconds the loading overlay may stay up before the timer hides it and shows the
     * WebView.
     */
    public static final int DOWN_TIME = 6000;

    private static final String TAG = "X5WebViewFragment";
    protected WebAppInterface webJs;
    public X5WebView webView;
    private TitleBar titleBar;
    private X5WebStatusView webStatusView;
    /**
     * Both flags are overwritten from the arguments in initViews; with needProgress false, the
     * overlay, the timer and the hiding of the WebView are all skipped.
     */
    private boolean needTitle = false;
    private boolean needProgress = true;
    private NetworkErrorView mNetworkErrorView;
    private String title;
    /**
     * Created at the end of initViews; onPageStarted starts it, and a finish or an error cancels
     * it.
     */
    private CountDownTimer countDownTimer;
    private View fakeStatusBar;
    /**
     * The WebViewClient callbacks read this field each time they run, but initJs hands it to webJs
     * only once, so the bridge sees it only if it was set before onCreateView.
     */
    protected WebViewListener webViewListener;

    /**
     * Inflates the layout and does all setup in initViews, so getWebView and setTitle only work
     * after this has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_x5web, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        BaseLog.i(TAG, "initView");
        Bundle args = this.getArguments();
        webView = (X5WebView) rootView.findViewById(R.id.main_web_view);
        webStatusView = (X5WebStatusView) rootView.findViewById(R.id.root_web_status);
        mNetworkErrorView = (NetworkErrorView) rootView.findViewById(R.id.net_work_error_view);
        fakeStatusBar = rootView.findViewById(R.id.fake_status_bar);
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        // A listener given through setTitleLeftClickListener before the views exist is applied
        // here; otherwise the back arrow steps back in history, or finishes the activity when
        // there is none.
        if (titleLeftClickListener == null) {
            titleBar.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        } else {
            titleBar.setLeftOnClickListener(titleLeftClickListener);
        }

        // initJs and removeJs need webView already found, and url must be read and passed through
        // handleUrl before loadUrl runs.
        initJs();
        // 为了安全性 去掉 可能有风险的 Javascript 接口，防止有注入风险的事情
        removeJs();
        initWebView();
        // 加载URL
        url = args.getString("url_tag");
        // Subclass hook: it runs after url is read and before any load, so an override can rewrite
        // url.
        handleUrl();
        // 加载标题
        title = args.getString("title_name");
        // 加载 need Title的参数。
        needTitle = args.getBoolean("need_title", false);
        // 加载 need Progress的参数。
        needProgress = args.getBoolean("need_progress", true);

        // Without a title, both the title bar and the fake status bar are hidden; with one, an
        // empty title leaves the bar's title unchanged.
        if (!needTitle) {
            titleBar.setVisibility(View.GONE);
            fakeStatusBar.setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(title)) {
                titleBar.setTitle(title);
            }
        }

        // WebView 有宽高之后再加载URL
        if (webView.getHeight() > 0 && webView.getWidth() > 0) {
            loadUrl();
        } else {
            // While the WebView is still 0 wide or 0 high, loading waits for the first layout pass
            // that gives both sides above 0; the listener then removes itself so that later
            // layouts do not reload.
            ViewTreeObserver vto = webView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = webView.getHeight();
                    int width = webView.getWidth();
                    if (height > 0 && width > 0) {
                        BaseLog.i(TAG, "onGlobalLayout WebView W:" + width + " H:" + height);
                        loadUrl();
                        webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        // The overlay is clickable only in the error state, so a tap here reloads the same url
        // after a failure.
        webStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLog.e(TAG, "webStatusView clicked");
                loadUrl();
            }
        });

        // 倒计时计时器
        initCountDownTimer();
    }

    /**
     * 真正的去加载页面
     */
    public void doLoadUrl(String url) {
        // Nothing loads when url is empty, and unlike loadUrl this runs on the calling thread.
        // With progress on, STATUS_LOAD hides an error or finished overlay and shows the WebView;
        // onPageStarted then brings the overlay back as STARTED.
        if (!StringUtils.isEmpty(url)) {
            BaseLog.i(TAG, "loadUrl: " + url);
            if (needProgress) {
                webStatusView.updateWebStatus(webView, X5WebStatusView.STATUS_LOAD);
            }
            webView.loadUrl(url);
        }
    }

    private View.OnClickListener titleLeftClickListener;

    /**
     * Works before the views exist, when initViews picks the listener up, and after, when it goes
     * to the title bar at once.
     */
    public void setTitleLeftClickListener(View.OnClickListener listener) {
        titleLeftClickListener = listener;
        if (titleBar != null) {
            titleBar.setLeftOnClickListener(titleLeftClickListener);
        }
    }

    /**
     * 初始化webview、js、Activity间交互接口对象
     */
    protected void initJs() {
        // The bridge gets this fragment as its NetworkErrorCallback and is exposed to page scripts
        // under BaseWebJs.WEBVIEWAPP; webView must already be set.
        webJs = new WebAppInterface(getActivity(), this);
        webJs.setWebViewListener(webViewListener);
        webJs.setWebView(webView);
        webView.addJavascriptInterface(webJs, BaseWebJs.WEBVIEWAPP);
    }

    /**
     * 为了安全性 去掉 可能有风险的 Javascript 接口，防止有注入风险的事情
     */
    private void removeJs() {
        // Drops these names from the objects that scripts can see; it runs after initJs and leaves
        // the WEBVIEWAPP bridge in place.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * 初始化WebView。
     */
    protected void initWebView() {
        // 先屏蔽网络图片，等到onPageFinished后再加载图片
        webView.getSettings().setBlockNetworkImage(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Needs an attached activity. The script's alert stays pending until the button
                // calls result.confirm() or the back key cancels the dialog. Returning true tells
                // the WebView the alert is handled here.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setPositiveButton(getResources().getString(R.string.accept),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                builder.show();

                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsBeforeUnload(webView, url, message, jsResult);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The request overload is used from Lollipop on; below that the default handling
                // applies unchanged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return super.shouldInterceptRequest(view, request);
                }
                // A url equal to the fixed address below is answered from a bundled asset, and
                // .png and .jpg urls are fetched through Glide's disk cache. Everything else, and
                // any failure on the image path, falls through to the default so the WebView loads
                // it itself.
                String url = request.getUrl().toString();
                // When the request's url equals this address, the bundled asset
                // js/appointment_index.js is returned. On IOException, null lets the WebView fetch
                // the request itself.
                if ("http://m.app.example/s/0.2.2/js/index.05767ecf.js".equals(url)) {
                    try {
                        Log.e(TAG, url);
                        return new WebResourceResponse("*", "UTF-8", getContext().getAssets().open("js/appointment_index.js"));
                    } catch (IOException e) {
                        Log.e(TAG, " index   " + e.toString());
                        return null;
                    }
                } else if (url.endsWith(".png") || url.endsWith(".jpg")) {
                    try {
                        // The blocking get() is allowed because this callback runs off the UI
                        // thread, and Integer.MIN_VALUE for both sides asks Glide for the original
                        // size.
                        Bitmap bitmap = Glide.with(getContext()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        // Re-encodes at quality 100 in the format that the url's extension names,
                        // since the response needs bytes, not a Bitmap.
                        if (url.endsWith(".png")) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                        } else {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                        }
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(output.toByteArray());
                        return new WebResourceResponse("image/jpg", "UTF-8", inputStream);

                    } catch (Exception e) {
                        // Any error, including a failed or interrupted Glide fetch, drops to the
                        // default handling below.
                        Log.e(TAG, e.toString());
                    }

                }


                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                BaseLog.i(TAG, "shouldOverrideUrlLoading() called.... , url = " + url);
                // A tel: link goes to the dialer instead of being loaded by the WebView.
                if (url.startsWith("tel:")) {
                    // 点击打电话
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    view.reload(); // 重新加载页面
                    return true; // 表明我们已经处理了点击事件
                }

                // 外部站点交给系统浏览器，不在带有原生接口的 WebView 中加载
                if (CommonHelper.openOutsideHostInBrowser(getActivity(), url, X5WebViewFragment.this.url)) {
                    return true;
                }

                // 本站的其他链接直接在当前 WebView 中加载
                view.loadUrl(url);
                // Loading the link here and returning true keeps other same-site links inside this
                // WebView, together with its bridge.
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // The listener is told first; then, with progress on, the WebView is hidden, the
                // overlay shows STARTED and the 6 s timer starts.
                if (webViewListener != null) {
                    webViewListener.onPageStarted(webView, url, favicon);
                }

                if (needProgress) {
                    X5WebViewFragment.this.webView.setVisibility(View.GONE);
                    webStatusView.updateWebStatus(webView, X5WebStatusView.STATUS_STARTED);
                    countDownTimer.start();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // html加载完成之后，再加载图片资源
                // 打开网络图片
                X5WebViewFragment.this.webView.getSettings().setBlockNetworkImage(false);
                // 自动加载图片
                if (!X5WebViewFragment.this.webView.getSettings().getLoadsImagesAutomatically()) {
                    X5WebViewFragment.this.webView.getSettings().setLoadsImagesAutomatically(true);
                }
                if (webViewListener != null) {
                    // Passes the WebView's current url rather than the callback's url argument.
                    webViewListener.onPageFinished(webView, webView.getUrl());
                }

                // FINISH hides the overlay and shows the WebView, and cancelling the timer stops a
                // later onFinish from doing the same again.
                if (needProgress) {
                    webStatusView.updateWebStatus(webView, X5WebStatusView.STATUS_FINISH);
                    countDownTimer.cancel();
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                BaseLog.e(TAG, "onReceivedError, code: " + errorCode + ", desc: " + description + ",failingUrl: " + failingUrl);

                // 停止访问。
                webView.stopLoading();

                if (webViewListener != null) {
                    webViewListener.onReceivedError(webView, errorCode, description, failingUrl);
                }
                // With progress on, the error overlay replaces the WebView and becomes clickable
                // for a reload; the timer is cancelled so it cannot hide the error after 6 s.
                if (needProgress) {
                    X5WebViewFragment.this.webView.setVisibility(View.GONE);
                    webStatusView.updateWebStatus(webView, X5WebStatusView.STATUS_ERROR);
                    countDownTimer.cancel();
                }
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按下返回键时，WebView 能后退就后退
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                // Returning false when there is no history lets the back key reach the activity.
                return false;
            }
        });

        final WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are set before onWebSettings, so a subclass override can
        // still change them.
        webSettings.setJavaScriptEnabled(true);

        // 启用 DOM Storage
        webSettings.setDomStorageEnabled(true);

        this.onWebSettings(webSettings);
    }

    /**
     * 可以被子类重写，对 WebView的基础设置(setting)进行修改
     */
    protected void onWebSettings(WebSettings webSettings) {
        // Default settings: a wide viewport fitted to the screen, every zoom control off, and an
        // app cache of 1024*1024*5 = 5,242,880 bytes under the external storage path.
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webSettings.setAppCachePath(ExternalStorageHelper.WEB_CACHE_PATH_IN_SDCARD);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 5);
        webSettings.setAppCacheEnabled(true);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so that its onFinish cannot update views after teardown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        destroy();
        super.onDestroy();
    }

    /**
     * The WebView is detached from its parent before stopLoading, the clearing calls and
     * destroy(). A failure in destroy() is caught and printed, so onDestroy still reaches
     * super.onDestroy.
     */
    public void destroy() {
        if (webView != null) {
            //把这个webView从父容器中移除
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            //停掉所有正在加载的内容
            webView.stopLoading();
            //关闭页面的javascript
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                //主动destroy的处理
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 无网络错误的相关处理。
     */
    @Override
    public void onNetworkError() {
        //清理掉所有cookie
        CookieManager.getInstance().removeAllCookie();
        // Cookies are cleared on the calling thread. The view work is posted with runOnUiThread so
        // it runs on the UI thread whichever thread reports the error, and a reload loads url
        // again and hides the error view.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //加载错误
                mNetworkErrorView.setVisibility(View.VISIBLE);
                mNetworkErrorView.setReloadListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadUrl();
                        //去掉错误的view
                        mNetworkErrorView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void initCountDownTimer() {
        final long countDownInterval = 2000;
        // Counts DOWN_TIME = 6000 ms, with ticks every 2000 ms that only log. If neither finish
        // nor error arrives within 6 s, onFinish sets FINISH, which shows the WebView even while
        // the page is still loading.
        countDownTimer = new CountDownTimer(DOWN_TIME, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                BaseLog.d(TAG, "countDownTimer OnTick: millisUntilFinished = " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                BaseLog.d(TAG, "countDownTimer onFinish...");
                // 超时后隐藏加载状态，展示WebView
                webStatusView.updateWebStatus(webView, X5WebStatusView.STATUS_FINISH);
            }
        };
    }

    /**
     * 加载url
     */
    private void loadUrl() {
        // Posts doLoadUrl for the current url; when already on the UI thread, as from the layout
        // listener and the click handlers, runOnUiThread runs it at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doLoadUrl(url);
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    protected void handleUrl() {

    }

    /**
     * Needs the views from onCreateView, since titleBar is only assigned there; it sets the title
     * even while the bar is hidden.
     */
    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }
}

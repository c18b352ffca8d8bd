/*
 * Hosts one web page in a WebView. onCreate sets up the layout, builds the JavaScript bridge
 * object and configures the view, then reads url_tag, web_login_token, query_tag and
 * web_need_token from the launching Intent and loads the page. loadUrl chooses the token, and
 * doLoadUrl prefixes HOSTS, appends the query and sends any token as a Bearer Authorization
 * header. The WebViewClient callbacks drive the status view and the log upload timing. Back
 * presses walk the WebView history before the activity closes. Subclasses can override
 * createJsInterface, onWebSettings, doLoadUrl and onWebPageFinished.
 */
package com.yy.android.tutor.student.views.v3.web.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseActivity;
import com.edu.base.edubase.elklog.AppLogUploadManager;
import com.edu.base.edubase.utils.CommonHelper;
import com.edu.base.edubase.utils.ExternalStorageHelper;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.common.views.WebJavaScript;
import com.yy.android.tutor.common.views.WebObject;
import com.yy.android.tutor.common.views.controls.NetworkErrorView;
import com.yy.android.tutor.common.views.controls.TitleBar;
import com.yy.android.tutor.student.views.v3.activity.WebAppInterfaceX5;
import com.yy.android.tutor.student.views.v3.activity.WebJavaScriptX5;
import com.yy.android.tutor.student.views.v3.activity.WebStatusViewX5;
import com.yy.android.tutor.student.views.v3.activity.WebViewListener;
import com.yy.android.tutor.student.views.v3.web.base.X5WebView;
import com.yy.android.tutor.stuonetoone.R;

import java.util.HashMap;
import java.util.Map;

public class BaseWebActivity extends BaseActivity implements WebObject {

    private static final String TAG = "BaseWebActivity";

    /**
     * Base address that doLoadUrl puts in front of every relative url; it is also passed to
     * openOutsideHostInBrowser. Being static final, it is read once when the class is initialised,
     * so later config changes do not reach it.
     */
    protected static final String HOSTS = AppSharedObjects.INSTANCE.getCurrentConfig().getWebUrl();
    private NetworkErrorView mNetworkErrorView;
    protected X5WebView webView;
    protected WebJavaScriptX5 webJs;

    private WebViewListener webViewListener;
    private WebStatusViewX5 webStatusView;
    protected String url;
    private String query;
    /**
     * When true and the Intent carried no web_login_token, loadUrl falls back to the session's UDB
     * token.
     */
    private boolean needToken;
    private String token;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_web_activity);
        // findViewById
        webView = (X5WebView) findViewById(R.id.main_web_view);
        titleBar = (TitleBar) findViewById(R.id.title_bar);

        // Must run before initWebView, which hands the WebView to webJs and registers webJs under
        // JSNAME. Because url, token and query are read further down, an override of
        // createJsInterface cannot see them yet.
        webJs = createJsInterface();

        Intent intent = getIntent();
        // Defaults to true. When the extra is false, initWebView skips onWebSettings and the view
        // keeps its default viewport, zoom and cache settings.
        boolean webSettingTag = intent.getBooleanExtra("web_setting_tag", true);
        initWebView(webSettingTag);

        // The client callbacks and doLoadUrl both call updateWebStatus on this field. It is
        // assigned here, before loadUrl below starts any load.
        webStatusView = (WebStatusViewX5) findViewById(R.id.loading);
        mNetworkErrorView = (NetworkErrorView) findViewById(R.id.net_work_error_view);

        url = intent.getStringExtra("url_tag");
        token = intent.getStringExtra("web_login_token");
        query = intent.getStringExtra("query_tag");
        needToken = intent.getBooleanExtra("web_need_token", false);

        loadUrl();

        // A tap retries through loadUrl rather than WebView.reload, so the token choice and the
        // Authorization header are applied again.
        webStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLog.d(TAG, "webStatusView clicked");
                loadUrl();
            }
        });
        // Behaves like onBackPressed, but also hides the soft keyboard before the activity
        // finishes.
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    hideSoftKeyboard();
                    finish();
                }
            }
        });
    }

    protected void getUrl() {
        Intent i = getIntent();
        url = i.getStringExtra("WEBURL");
    }

    @Override
    protected void onDestroy() {

        // Teardown order: detach the WebView from its parent, remove the three bridge names added
        // in initWebView, stop loading, disable JavaScript and clear history, then destroy it.
        // destroy is wrapped in a Throwable catch, so a failure there only prints a stack trace.
        super.onDestroy();
        if (webView != null) {

            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.removeJavascriptInterface(WebJavaScript.JSNAME);
            webView.removeJavascriptInterface(WebJavaScript.JSNAME_UI);
            webView.removeJavascriptInterface("webViewApp");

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
     * 隐藏输入法键盘
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus can be null when nothing has focus. In that case there is no window
        // token and nothing is hidden.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Registers webJs under JSNAME and this activity under both JSNAME_UI and webViewApp; in this
     * class the activity's bridged method is postMsg. It then installs the chrome client, the page
     * client and the back-key handler, and applies onWebSettings only when webSettingTag is true.
     */
    private void initWebView(boolean webSettingTag) {
        webJs.setWebView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.addJavascriptInterface(webJs, WebJavaScript.JSNAME);
        webView.addJavascriptInterface(this, WebJavaScript.JSNAME_UI);
        webView.addJavascriptInterface(this, "webViewApp");

        // 移除系统默认注入的接口，防止漏洞
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, final String message,
                                     final JsResult result) {
                // While the activity is finishing, no dialog is shown, and returning false leaves
                // the alert to the WebView's default handling.
                if (isFinishing()) {
                    return false;
                }
                new AlertDialog.Builder(BaseWebActivity.this)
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

                // Returning true tells the WebView this alert is handled here. The page script
                // stays blocked until the dialog calls confirm or cancel on the JsResult.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            // 本站链接在当前WebView内加载，外部站点交给系统浏览器，tel: 链接交给拨号界面
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from navigating to the tel: URL itself. The
                // reload then refreshes the current page in this view.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    BaseWebActivity.this.startActivity(intent);
                    view.reload();
                    return true;
                }
                // A true result means the helper took the URL, judged against HOSTS, so this view
                // must not load it.
                if (CommonHelper.openOutsideHostInBrowser(BaseWebActivity.this, url, HOSTS)) {
                    return true;
                }

                // Any other link is loaded explicitly. Such navigations go through loadUrl without
                // the Authorization header that doLoadUrl adds.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (null != webViewListener) {
                    webViewListener.onPageStarted(view, url, favicon);
                }
                webStatusView.updateWebStatus(view, WebStatusViewX5.STATUS_STARTED);
                // Records a navigation start time. startPageFinishStrategy in onPageFinished, or
                // stopPageFinishStrategy in onReceivedError, follows it.
                AppLogUploadManager.shareInstance().setNavStartTime();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (null != webViewListener) {
                    // The listener is given view.getUrl(), not the callback's url parameter.
                    // startPageFinishStrategy below gets the parameter.
                    webViewListener.onPageFinished(view, view.getUrl());

                }
                // The subclass hook runs after the listener and before the status view switches to
                // STATUS_FINISH.
                onWebPageFinished();
                webStatusView.updateWebStatus(view, WebStatusViewX5.STATUS_FINISH);

                AppLogUploadManager.shareInstance().startPageFinishStrategy(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                BaseLog.e(TAG, "onReceivedError, code: " + errorCode + ", desc: " + description + ",failingUrl: " + failingUrl);
                // Loading is stopped and the status view shows STATUS_ERROR, so a tap on it
                // retries through loadUrl. The page-finish strategy is then stopped instead of
                // started.
                view.stopLoading();
                if (null != webViewListener) {
                    webViewListener.onReceivedError(view, errorCode, description, failingUrl);
                }
                webStatusView.updateWebStatus(view, WebStatusViewX5.STATUS_ERROR);

                // 上报H5加载失败，只保留url的路径部分
                AppLogUploadManager.shareInstance().generateStaticsLog("loadh5", "loadh5", 0, 0, errorCode).setMsg(AppLogUploadManager.pathUrl(failingUrl));
                AppLogUploadManager.shareInstance().stopPageFinishStrategy();
            }

        });

        // 按返回键时网页可回退则回退
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Consumes a back-key press only when the WebView has history to go back to. Any
                // other key, action or case returns false and passes on.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // 按返回键的时候对当前页面判断
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }

        });
        if (webSettingTag) {
            onWebSettings(settings);
        }
    }

    /**
     * Default settings hook, applied only when web_setting_tag is not false. It turns on wide
     * viewport with overview mode, disables zoom entirely and enables the application cache under
     * WEB_CACHE_PATH_IN_SDCARD.
     */
    protected void onWebSettings(WebSettings settings) {
        // 基本设置
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 尽量优先渲染
        // 网页自适应屏幕大小----必须使用，否则现在网页无法正常显示
        settings.setUseWideViewPort(true);
        // 网页自适应屏幕大小----必须使用，否则现在网页无法正常显示
        settings.setLoadWithOverviewMode(true);
        // 是否可以缩放，默认true
        settings.setSupportZoom(false);
        // 设置内置的缩放控件。 若为false, 则该WebView不可缩放, 这个不管设置什么都不能缩放。默认false
        settings.setBuiltInZoomControls(false);
        // 隐藏原生的缩放控件
        settings.setDisplayZoomControls(false);
        // 其他设置
        settings.setAppCachePath(ExternalStorageHelper.WEB_CACHE_PATH_IN_SDCARD);
        // 1024 * 1024 * 5 = 5,242,880 bytes, which caps the application cache at 5 MB.
        settings.setAppCacheMaxSize(1024 * 1024 * 5);
        settings.setAppCacheEnabled(true);// 开启 Application Caches 功能
        // 设置内置缩放控件
        settings.setBuiltInZoomControls(false);
        // 设置缩放等级
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    }

    /**
     *
     * 返回事件
     */
    @Override
    public void onBackPressed() {
        // Same history walk as the title bar button, but the keyboard is not hidden before super
        // closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    private void loadUrl(){
        // runOnUiThread keeps the WebView calls on the main thread. Both callers, onCreate and the
        // status view click, are already on it, so the Runnable runs at once.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The session's UDB token is used only when web_need_token is true and
                // StringUtils.isEmpty(token) holds. In every other case the passed token goes
                // through, even if it is empty.
                if (needToken && StringUtils.isEmpty(token)) {
                    doLoadUrl(url,Session.INSTANCE().getUDBToken(),query);
                } else {
                    doLoadUrl(url,token,query);
                }
            }
        });
    }
    protected void doLoadUrl(String url, String token, String query){
        // When url is empty, nothing loads and the status view is left as it was.
        if (!StringUtils.isEmpty(url)) {

            // HOSTS and url are joined as-is, with no separator added. For example, url "a/b" with
            // query "x=1" becomes HOSTS + "a/b?x=1".
            String realUrl = HOSTS + url;
            if (!StringUtils.isEmpty(query))
                realUrl += "?" + query;

            BaseLog.i(TAG, "loadUrl: " + realUrl);
            webStatusView.updateWebStatus(webView, WebStatusViewX5.STATUS_LOAD);

            // A token such as "abc" is sent as the header "Authorization: Bearer abc". An empty
            // token sends no header at all.
            if (!StringUtils.isEmpty(token)) {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Authorization", String.format("Bearer %s",token));
                webView.loadUrl(realUrl, extraHeaders);
            } else {
                webView.loadUrl(realUrl);
            }
        }
    }

    protected WebJavaScriptX5 createJsInterface(){
        BaseLog.i(TAG, "createJsInterface");

        // The returned object is registered under JSNAME; subclasses override this to supply a
        // different bridge.
        return new WebAppInterfaceX5(this);
    }

    // 供页面JS调用，记录消息
    @JavascriptInterface
    public void postMsg(String msg) {

        // Page scripts can reach this method through either JSNAME_UI or webViewApp, since this
        // activity is registered under both names. The message is only logged, at info level.
        BaseLog.i(TAG, msg);
    }

    /**
     * Empty hook that runs on every finished page; subclasses override it to react to page loads.
     */
    protected void onWebPageFinished(){

    }


}

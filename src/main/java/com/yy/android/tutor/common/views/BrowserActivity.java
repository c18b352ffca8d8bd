/*
 * Activity that shows a web page in a WebView, with a title bar, a loading/error status overlay
 * and a full-screen video container. onCreate reads the URL, token, query and flags from the
 * intent, sets up the WebView and its two JavaScript bridges, then calls loadUrl. loadUrl fetches
 * a web token first when one is required and missing, and doLoadUrl sends the request with a
 * Bearer header when a token is present. Page-lifecycle callbacks drive the status overlay, an
 * optional WebViewListener and, after the user has agreed, the app log uploader. onDestroy removes
 * the bridges and tears the WebView down.
 */
package com.yy.android.tutor.common.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseActivity;
import com.edu.base.edubase.elklog.AppLogUploadManager;
import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.utils.CommonHelper;
import com.edu.base.edubase.utils.DefGSon;
import com.edu.base.edubase.utils.ExternalStorageHelper;
import com.edu.base.edubase.views.CommonToast;
import com.yy.android.tutor.common.views.controls.TitleBar;
import com.yy.android.tutor.common.views.controls.WebControl;
import com.yy.android.tutor.common.views.controls.WebStatusView;
import com.yy.android.tutor.stuonetoone.R;

import java.util.HashMap;
import java.util.Map;

public class BrowserActivity extends BaseActivity implements WebObject {
  private static final String TAG = "TApp:Web:BrowserActivity";

  protected WebView webView;
  private WebStatusView webStatusView;
  protected WebJavaScript webJs;

  private WebViewListener webViewListener;
  private FrameLayout flVideoContainer;
  protected TitleBar titleBar;
  /**
   * Read only once, in initWebView during onCreate; changing it later does not turn JavaScript on
   * or off for the existing settings.
   */
  protected boolean mEnableJS = false;

  /**
   * url, token and query hold the last values passed to doLoadUrl; loadUrl reloads from them and
   * onPageFinished compares against them.
   */
  private String url;
  private String token;
  private boolean needToken;
  private String query;
  private String mTitle;

  /**
   * Overridable factory for the bridge exposed as WebJavaScript.JSNAME; onCreate calls it before
   * initWebView, which hands it the WebView.
   */
  protected WebJavaScript createJsInterface() {
    BaseLog.i(TAG, "createJsInterface");
    return new WebAppInterface(this);
  }

  /**
   * Subclasses that need JavaScript set mEnableJS before calling this. The left title button
   * walks the web history (onClick), the right one closes, a tap on the error overlay reloads.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.browser_activity);
    titleBar = (TitleBar) findViewById(R.id.title_bar);
    webView = (WebView) findViewById(R.id.main_web_view);
    webStatusView = (WebStatusView) findViewById(R.id.root_web_status);
    flVideoContainer = (FrameLayout) findViewById(R.id.video_container);

    Intent intent = getIntent();
    url = intent.getStringExtra("url_tag");
    token = intent.getStringExtra("web_login_token");
    query = intent.getStringExtra("query_tag");
    needToken = intent.getBooleanExtra("web_need_token", false);

    // The bridge must exist before initWebView, because initWebView first calls webJs.setWebView.
    webJs = createJsInterface();
    // The extra defaults to true, so onWebSettings is applied unless the caller passes false.
    initWebView(intent.getBooleanExtra("web_setting_tag", true));
    webView.addJavascriptInterface(webJs, WebJavaScript.JSNAME);
    // The activity itself is the UI bridge, so page scripts can reach control().
    webView.addJavascriptInterface(this, WebJavaScript.JSNAME_UI);

    titleBar.setLeftOnClickListener(this);
    titleBar.setRightOnClickListener(new CloseListener(this));
    webStatusView.setOnClickListener(new ReloadListener(this));
    loadUrl();
  }

  /**
   * BaseActivity.onDestroy does not release the WebView, so destroy() is called here.
   */
  @Override
  protected void onDestroy() {
    if (webView != null) {
      webView.removeJavascriptInterface(WebJavaScript.JSNAME);
      webView.removeJavascriptInterface(WebJavaScript.JSNAME_UI);
    }
    destroy();
    super.onDestroy();
  }

  /**
   * Fetches a web token only when the intent asked for one and none is held. The callback then
   * loads with that token, and doLoadUrl stores it, so a later retry skips the fetch unless the
   * token was empty.
   */
  void loadUrl() {
    if (needToken && StringUtils.isEmpty(token)) {
      BaseLog.i(TAG, "go to get web token");
      WebLoginHelper.fetchWebToken(new WebLoginHelper.TokenCallback() {
        @Override
        public void onToken(String token) {
          doLoadUrl(url, token, query);
        }
      });
    } else {
      doLoadUrl(url, token, query);
    }
  }

  public void doLoadUrl(String url, String token, String query) {
    // An empty URL does nothing, and the status overlay stays as it was.
    if (StringUtils.isEmpty(url)) return;
    // Kept so that a tap on the error overlay (loadUrl) reloads the page a subclass loaded.
    this.url = url;
    this.token = token;
    this.query = query;
    // Only the local copy gets the query; the field keeps the bare URL. A url "u" with query "a=1"
    // loads "u?a=1".
    if (!StringUtils.isEmpty(query)) {
      url += "?" + query;
    }
    BaseLog.i(TAG, "loadUrl: " + url);
    // Shows the loading state before the request; onPageStarted, onPageFinished and
    // onReceivedError move it on from there.
    webStatusView.updateWebStatus(webView, WebStatusView.STATUS_LOAD);
    if (!StringUtils.isEmpty(token)) {
      Map<String, String> extraHeaders = new HashMap<>();
      // The header value is "Bearer <token>"; without a token the page loads with no extra
      // headers.
      extraHeaders.put("Authorization", String.format("Bearer %s", token));
      webView.loadUrl(url, extraHeaders);
    } else {
      webView.loadUrl(url);
    }
  }

  /**
   * webJs must already exist, since the listener is passed to it as well; calling this before
   * onCreate throws.
   */
  public void setWebViewListener(WebViewListener webViewListener) {
    this.webViewListener = webViewListener;
    webJs.setWebViewListener(webViewListener);
  }

  /**
   * Applies a title-bar command decoded from page JavaScript, and ignores any control value it
   * does not know. control() posts it through mHandler.
   */
  public void controlWeb(WebControl control) {
    BaseLog.i(TAG, "controlWeb: " + control);
    switch (control.control) {
      case WebControl.CShowTitleLeft:
        titleBar.setLeftVisible(true);
        break;
      case WebControl.CHideTitleLeft:
        titleBar.setLeftVisible(false);
        break;
      case WebControl.CChangeTitleLeftText:
        titleBar.setLeftText(control.content);
        break;
      case WebControl.CShowTitleRight:
        titleBar.setRightVisible(true);
        break;
      case WebControl.CHideTitleRight:
        titleBar.setRightVisible(false);
        break;
      case WebControl.CChangeTitleRightText:
        titleBar.setRightText(control.content);
        break;
    }
  }

  /**
   * Dialing counts as possible only when a TelephonyManager exists and the SIM state is ready.
   */
  private boolean isTelephonyEnabled() {
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
  }

  /**
   * Must run after webJs is created. JavaScript follows mEnableJS, while DOM storage and file
   * access are on. onWebSettings runs last, so it can override the wide-viewport, overview and
   * zoom values set here.
   */
  private void initWebView(boolean applyWebSettings) {
    webJs.setWebView(webView);
    WebSettings webSettings = webView.getSettings();

    webSettings.setJavaScriptEnabled(mEnableJS);
    webSettings.setDomStorageEnabled(true);
    webSettings.setSavePassword(false);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setSupportZoom(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

    webView.setWebChromeClient(new WebChromeClient() {
      // Moves the page's full-screen view into flVideoContainer and hides the page and the title
      // bar. fullScreen() switches based on the current orientation, so entering from portrait
      // requests landscape.
      @Override
      public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        fullScreen();
        webView.setVisibility(View.GONE);
        titleBar.setVisibility(View.GONE);
        flVideoContainer.setVisibility(View.VISIBLE);
        flVideoContainer.addView(view);
        super.onShowCustomView(view, customViewCallback);
      }

      // Calling fullScreen() again switches from whatever the orientation is now, so a show from
      // portrait followed by a hide requests portrait and shows the system bars again.
      @Override
      public void onHideCustomView() {
        fullScreen();
        webView.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        flVideoContainer.setVisibility(View.GONE);
        flVideoContainer.removeAllViews();
        super.onHideCustomView();
      }

      @Override
      public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        // While finishing, returning false leaves the alert to the WebView. Otherwise the dialog
        // must confirm or cancel the JsResult, or the page's script stays blocked waiting for it.
        if (isFinishing()) return false;
        new AlertDialog.Builder(BrowserActivity.this).setMessage(message)
            .setPositiveButton(getResources().getString(R.string.accept),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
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
        // tel: links open the dialer instead of loading. Without a ready SIM, a dialog shows the
        // number, which is the text after the four-character "tel:" prefix.
        if (url.startsWith("tel:")) {
          if (!isTelephonyEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
            builder.setMessage(String.format("设备不支持拨打电话（%s)", url.substring(4)));
            builder.show();
            view.reload();
            return true;
          }
          try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
          } catch (Throwable e) {
            // If the dialer can't be started, a toast is shown and the reload is skipped.
            BaseLog.e(TAG, "call phone failed, phoneNumber: " + url, e);
            CommonToast.makeText(R.string.telephone_to_failed, Toast.LENGTH_SHORT).show();
            return true;
          }
          view.reload();
          return true;
        }

        // 外部站点交给系统浏览器，不在带有原生接口的 WebView 中加载（子类可能直接加载页面，以当前页面的站点为准）
        String page = view.getUrl();
        // When the WebView has no current page yet (null), the host check is skipped and the link
        // loads here.
        if (page != null && CommonHelper.openOutsideHostInBrowser(BrowserActivity.this, url, page)) {
          return true;
        }

        // 用本WebView加载访问url
        view.loadUrl(url);
        // Loading explicitly and returning true keeps every other link inside this WebView.
        return true;
      };

      @Override
      public void onPageStarted(WebView webView, String pageUrl, Bitmap favicon) {
        super.onPageStarted(webView, pageUrl, favicon);
        if (webViewListener != null){
          webViewListener.onPageStarted(webView, pageUrl, favicon);
        }
        webStatusView.updateWebStatus(webView, WebStatusView.STATUS_STARTED);
        // Navigation timing is recorded for log upload only when isAgreeConceal is true.
        if (SharedConfig.getInstance().isAgreeConceal()) {
          AppLogUploadManager.shareInstance().setNavStartTime();
        }
      }

      @Override
      public void onPageFinished(WebView webView, String pageUrl) {
        if (webViewListener != null){
          // The listener gets the WebView's current URL rather than the callback's pageUrl.
          webViewListener.onPageFinished(webView, webView.getUrl());
        }

        onWebPageFinished();

        webStatusView.updateWebStatus(webView, WebStatusView.STATUS_FINISH);
        // The stored title is used only when the finished page is exactly the one doLoadUrl
        // requested, that is url, plus "?" and the query when there is one; any other page shows
        // its document title.
        if (!TextUtils.isEmpty(mTitle) && pageUrl.equals(StringUtils.isEmpty(query) ? url : url + "?" + query)) {
          onWebTitle(mTitle);
        } else {
          onWebTitle(webView.getTitle());
        }
        if (SharedConfig.getInstance().isAgreeConceal()) {
          AppLogUploadManager.shareInstance().startPageFinishStrategy(pageUrl);
        }
      };

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        BaseLog.e(TAG, "onReceivedError, code: " + errorCode + ", desc: " + description + ",failingUrl: " + failingUrl);
        // Loading stops and the overlay switches to its error state; tapping it calls loadUrl to
        // retry.
        view.stopLoading();
        if (webViewListener != null){
          webViewListener.onReceivedError(view, errorCode, description, failingUrl);
        }
        webStatusView.updateWebStatus(view, WebStatusView.STATUS_ERROR);
        if (SharedConfig.getInstance().isAgreeConceal()) {
          // The failing URL is reduced by pathUrl before it becomes the log message, and the
          // page-finish strategy started in onPageFinished is stopped.
          AppLogUploadManager.shareInstance().generateStaticsLog("loadh5", "loadh5", 0, 0, errorCode).setMsg(
                  AppLogUploadManager.pathUrl(failingUrl));
          AppLogUploadManager.shareInstance().stopPageFinishStrategy();
        }
      }
    });
    webView.setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN){
          // The back key walks the web history while it can; otherwise returning false lets the
          // activity handle the key.
          if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
          }
        }
        return false;
      }
    });
    if (applyWebSettings) onWebSettings(webSettings);
  }

  private void fullScreen() {
    View decorView = getWindow().getDecorView();
    int uiOptions = decorView.getSystemUiVisibility();
    // Switches modes: in portrait it hides the status and navigation bars and requests landscape;
    // otherwise it shows them again and requests portrait.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      uiOptions = uiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_IMMERSIVE;
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      uiOptions = uiOptions & ~View.SYSTEM_UI_FLAG_FULLSCREEN & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          & ~View.SYSTEM_UI_FLAG_IMMERSIVE;
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    decorView.setSystemUiVisibility(uiOptions);
  }

  /**
   * Hook for subclasses, called on every page finish before the status overlay and title are
   * updated.
   */
  protected void onWebPageFinished() {
  }

  /**
   * By default the title goes into the title bar; override this to send it elsewhere.
   */
  protected void onWebTitle(String title) {
    titleBar.setTitle(title);
  }

  /**
   * Turns zoom off, overriding setSupportZoom(true) from initWebView. It also turns on an
   * application cache of 5 * 1024 * 1024 = 5,242,880 bytes in the external web cache path.
   */
  protected void onWebSettings(WebSettings webSettings) {
    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);

    webSettings.setSupportZoom(false);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setDisplayZoomControls(false);

    webSettings.setAppCachePath(ExternalStorageHelper.WEB_CACHE_PATH_IN_SDCARD);
    webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
    webSettings.setAppCacheEnabled(true);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
  }

  /**
   * Left title button: goes back in the web history, and finishes the activity when there is none.
   */
  @Override
  public void onClick(View v) {
    if(webView.canGoBack()){
      webView.goBack();
    }else{
      finish();
    }
  }

  /**
   * Takes the WebView out of its parent before stopping, clearing and destroying it. The destroy
   * call is caught so that a failing teardown does not stop onDestroy from reaching
   * super.onDestroy.
   */
  @Override
  public void destroy() {
    if (webView != null){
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
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  @JavascriptInterface
  public void control(String control) {
    // The JSON is parsed on the bridge's calling thread. The title-bar change is posted through
    // mHandler because controlWeb touches views.
    final WebControl webControl = DefGSon.gson.fromJson(control, WebControl.class);
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        controlWeb(webControl);
      }
    });
  }

  /**
   * Right title button: closes the activity even when there is web history to go back through.
   */
  private static class CloseListener implements View.OnClickListener {
    final BrowserActivity activity;

    CloseListener(BrowserActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      activity.finish();
    }
  }

  private static class ReloadListener implements View.OnClickListener {
    final BrowserActivity activity;

    ReloadListener(BrowserActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      BaseLog.d(TAG, "webStatusView clicked");
      // Retries through loadUrl, so a missing token is fetched again before the page reloads.
      activity.loadUrl();
    }
  }
}

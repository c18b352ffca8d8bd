/*
 * Base activity for screens hosting a V2WebViewFragment. onCreate sets the shared layout, reads
 * the WEBURL extra into url and then calls the initView hook, which subclasses fill in to create
 * the fragment and pager. Back presses go through the fragment's page history before the default
 * behaviour. initWebFragmentListener wires page-load events to AppLogUploadManager statistics and
 * forwards page finishes to the overridable onPageFinished.
 */
package com.yy.android.tutor.student.views.v3.web.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.webkit.WebView;

import com.edu.base.edubase.elklog.AppLogUploadManager;
import com.edu.base.edubase.views.SwipeControllableViewPager;
import com.yy.android.tutor.common.views.base.BaseFragmentActivity;
import com.yy.android.tutor.student.views.v3.web.base.WebViewListener;
import com.yy.android.tutor.student.views.v3.web.v2.V2WebViewFragment;
import com.yy.android.tutor.stuonetoone.R;

public class BaseV2WebFragmentActivity extends BaseFragmentActivity {

    /**
     * One slot per tab; TABS_COUNT is 1, so the only valid index is HOME_PAGE_TAB, 0.
     */
    protected Fragment[] mFragmentList = new Fragment[TABS_COUNT];

    protected FragmentPagerAdapter mFragmentPagerAdapter;

    protected SwipeControllableViewPager mViewPager;

    protected static final int TABS_COUNT = 1;
    protected static final int HOME_PAGE_TAB = 0;

    protected V2WebViewFragment v2WebViewFragment;


    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedtest_activity);

        // getUrl runs first so url is already set when initView builds the views; a missing extra
        // leaves it null.
        getUrl();
        initView();

    }

    @Override
    public void onBackPressed() {
        // The null checks cover a fragment or web view that doesn't exist yet, in which case the
        // press goes to super.
        if (v2WebViewFragment != null && v2WebViewFragment.getWebView() != null && v2WebViewFragment.getWebView().canGoBack()) {
            v2WebViewFragment.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected void getUrl() {
        Intent it = getIntent();
        url = it.getStringExtra("WEBURL");
    }


    protected void initView() {
    }


    /**
     * v2WebViewFragment must be assigned before this is called.
     */
    protected void initWebFragmentListener() {
        v2WebViewFragment.setWebViewListener(new WebViewListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                AppLogUploadManager.shareInstance().startPageFinishStrategy(url);
                BaseV2WebFragmentActivity.this.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors reach only the statistics: a loadh5 record is made with the error code
                // and the pathUrl of the failing URL, and the page-finish strategy is stopped;
                // nothing is forwarded to the activity.
                AppLogUploadManager.shareInstance().generateStaticsLog("loadh5", "loadh5", 0l, 0l, errorCode).setMsg(AppLogUploadManager.pathUrl(failingUrl));
                AppLogUploadManager.shareInstance().stopPageFinishStrategy();//H5页面加载错误
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AppLogUploadManager.shareInstance().setNavStartTime();//记录网页的开始加载时间
            }
        });
    }

    public void onPageFinished(WebView view, String url) {
    }


}

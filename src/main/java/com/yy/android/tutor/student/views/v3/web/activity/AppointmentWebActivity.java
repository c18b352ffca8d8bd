/*
 * Shows the visitor web page to someone who isn't logged in and registers their phone number with
 * a backend. onCreate reads the mobile, area code and token extras, turns script on, and loads the
 * configured web URL plus "/visitor?" and the SourceUrlBuilder query. It then posts either addCase
 * or addCasePrep through Retrofit and RxJava, and the nested listeners only log the outcome. Back
 * presses walk the page history first, the title's left button follows that history after each
 * page load, and destruction logs out the visitor session.
 */
package com.yy.android.tutor.student.views.v3.web.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.http.RxServiceBuilder;
import com.edu.base.edubase.models.Response;
import com.google.gson.annotations.SerializedName;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.common.util.ChannelCode;
import com.yy.android.tutor.common.util.SourceUrlBuilder;
import com.yy.android.tutor.common.views.BrowserActivity;
import com.yy.android.tutor.student.views.LoginDispatchActivity;
import com.yy.android.tutor.student.views.SettingActivity;
import com.yy.android.tutor.stuonetoone.R;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.functions.Action1;

public class AppointmentWebActivity extends BrowserActivity {
    private static final String TAG = "AppointmentWebActivity";
    /**
     * Filled from the intent in onCreate and read again by the nested loggers when a request ends;
     * getStringExtra gives null for a missing extra, replacing the empty default.
     */
    String mobile = "";
    private String tempMobile = ""; // 暂时存放 手机号
    String areaCode = "";
    private String token = null;
    private String mUrl = "";

    private void showVisitorPage() {

        // Rebuilt from scratch on each call: the configured web URL, the fixed "/visitor?" path,
        // then the query SourceUrlBuilder makes from mobile, area code and token.
        mUrl = AppSharedObjects.INSTANCE.getCurrentConfig().getWebUrl() + "/visitor?";
        mUrl += SourceUrlBuilder.buildSourceUrl(mobile, areaCode, token);
        BaseLog.i(TAG, mUrl);
        webView.loadUrl(mUrl);
    }

    @Override
    protected void onWebPageFinished() {
        super.onWebPageFinished();

        // The back arrow appears only while the page has history to go back to, matching what
        // onBackPressed does with that history.
        if (webView.canGoBack()) {// H5 canGoBack 返回true
            titleBar.setLeftVisible(true);
        } else {
            titleBar.setLeftVisible(false);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each branch clears the opposite flag first, so the two flags never apply together.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT://竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//显示状态栏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);//设置不全屏

                break;
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);//消除不全屏的设置
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Page history takes priority; only at its start is the press handed to the application's
        // runDualBackPressedExit, and super.onBackPressed is never called, so this activity isn't
        // finished here.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            AppSharedObjects.INSTANCE.getApplication().runDualBackPressedExit();
        }
    }

    /**
     * The extras come from the login screen: a token only after an SMS or automatic login, which
     * registers the lead with addCase; without one it is registered with addCasePrep. The right
     * title button leads to settings or to login (gotoLoginDispatchPage).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        areaCode = intent.getStringExtra("saveareacode");
        token = intent.getStringExtra("token");
        // Set before super.onCreate so it already holds true while the base class's onCreate runs;
        // titleBar and webView are used only after that call.
        mEnableJS = true;
        super.onCreate(savedInstanceState);

        titleBar.setRightText(getString(R.string.appointment_title_right));
        titleBar.setRightVisible(true);
        titleBar.setRightOnClickListener(new RightButtonClickListener(this));
        // The page loads whichever registration call follows, and neither request's outcome
        // changes what is shown.
        showVisitorPage();
        // A token that StringUtils.isEmpty rejects picks addCasePrep; otherwise the token goes out
        // as addCase's ticket.
        if (!StringUtils.isEmpty(token)) {
            addCase(token).subscribe(new AddCaseResultLogger(this), new AddCaseErrorLogger(this));
        } else {
            addCasePrep().subscribe(new AddCasePrepResultLogger(this), new AddCasePrepErrorLogger(this));
        }
    }

    @Override
    public boolean isLoginedActivity() {
        return false;
    }

    /**
     * Leaving the visitor page ends the visitor's login.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because Session.INSTANCE() may return null, in which case visitorLogout is
        // skipped.
        if (Session.INSTANCE() != null) {
            Session.INSTANCE().visitorLogout();
        }
    }

    @Override
    public void finish() {
        super.finish();

    }

    final void gotoLoginDispatchPage() {
        // Both mobile and token must be non-empty to open settings with the token, which leaves
        // this page on the stack; otherwise the login dispatch screen opens and this activity
        // finishes.
        if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(token)) {
            Intent intent = new Intent(this, SettingActivity.class);
            intent.putExtra("token", token);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginDispatchActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private Observable<Response> addCase(String ticket) {
        // A new service is built per call. The phone is area code and mobile joined with no
        // separator, so "86" and "5550100" give "865550100", and a null part appears as the text
        // null. The channel code must parse as a decimal integer, or Integer.valueOf throws
        // NumberFormatException before any request is made.
        IService service = new RxServiceBuilder().build(IService.class);
        return service.addCase(new AddCaseRequest(areaCode + mobile, Integer.valueOf(ChannelCode.getChannelCode()), ticket));
    }

    private Observable<Response> addCasePrep() {
        IService service = new RxServiceBuilder().build(IService.class);
        return service.addCasePrep(new CasePrepRequest(areaCode + mobile, Integer.valueOf(ChannelCode.getChannelCode())));
    }


    private interface IService {
        @POST("/api/v2/case/addCase")
        Observable<Response> addCase(@Body AddCaseRequest request);

        @POST("/api/v2/case/addCasePrep")
        Observable<Response> addCasePrep(@Body CasePrepRequest request);
    }


    /**
     * Body for addCase; written by Gson it looks like
     * {"phone":"865550100","source":3,"ticket":...}.
     */
    private static class AddCaseRequest {
        @SerializedName("phone")
        String phone;
        @SerializedName("source")
        int source;

        @SerializedName("ticket")
        String ticket;

        public AddCaseRequest(String phone, int source, String ticket) {
            this.phone = phone;
            this.source = source;
            this.ticket = ticket;
        }
    }


    /**
     * Body for addCasePrep: the same phone and source keys as AddCaseRequest, with no ticket.
     */
    private static class CasePrepRequest {
        @SerializedName("phone")
        String phone;
        @SerializedName("source")
        int source;

        public CasePrepRequest(String phone, int source) {
            this.phone = phone;
            this.source = source;
        }
    }

    /**
     * Click handler that forwards to gotoLoginDispatchPage on the held activity.
     */
    static class RightButtonClickListener
        implements View.OnClickListener
    {
        final AppointmentWebActivity activity;

        RightButtonClickListener(AppointmentWebActivity appointmentwebactivity)
        {
            activity = appointmentwebactivity;
        }

        @Override
        public void onClick(View view)
        {
            activity.gotoLoginDispatchPage();
        }
    }

    /**
     * Raw Action1, so call receives Object and casts it to Response. The four logger classes share
     * this shape, and each reads the activity's area code and mobile when it logs rather than when
     * the request was sent.
     */
    static class AddCaseResultLogger
        implements Action1
    {
        final AppointmentWebActivity activity;

        public void logAddCaseResult(Response response)
        {
            BaseLog.i(TAG, "addCase:" + response.getMsg() + " Mobile:" + activity.areaCode + activity.mobile);
        }

        AddCaseResultLogger(AppointmentWebActivity appointmentwebactivity)
        {
            activity = appointmentwebactivity;
        }

        @Override
        public void call(Object o) {
            logAddCaseResult((Response) o);
        }
    }

    /**
     * Error counterpart: the error callback hands it a Throwable, which it logs together with the
     * joined phone.
     */
    static class AddCaseErrorLogger
        implements Action1
    {
        final AppointmentWebActivity activity;

        public void logAddCaseError(Throwable throwable)
        {
            BaseLog.e(TAG, String.format("addCase failed, mobile: %s", activity.areaCode + activity.mobile), throwable);
        }

        AddCaseErrorLogger(AppointmentWebActivity appointmentwebactivity)
        {
            activity = appointmentwebactivity;
        }

        @Override
        public void call(Object o) {
            logAddCaseError((Throwable) o);
        }
    }

    static class AddCasePrepResultLogger
        implements Action1
    {
        final AppointmentWebActivity activity;

        public void logAddCasePrepResult(Response response)
        {
            BaseLog.i(TAG, "addCasePrep:" + response.getMsg() + " Mobile:" + activity.areaCode + activity.mobile);
        }

        AddCasePrepResultLogger(AppointmentWebActivity appointmentwebactivity)
        {
            activity = appointmentwebactivity;
        }

        @Override
        public void call(Object o) {
            logAddCasePrepResult((Response) o);
        }
    }

    static class AddCasePrepErrorLogger
        implements Action1
    {
        final AppointmentWebActivity activity;

        public void logAddCasePrepError(Throwable throwable)
        {
            BaseLog.e(TAG, String.format("addCasePrep failed, mobile: %s", activity.areaCode + activity.mobile), throwable);
        }

        AddCasePrepErrorLogger(AppointmentWebActivity appointmentwebactivity)
        {
            activity = appointmentwebactivity;
        }

        @Override
        public void call(Object o) {
            logAddCasePrepError((Throwable) o);
        }
    }
}

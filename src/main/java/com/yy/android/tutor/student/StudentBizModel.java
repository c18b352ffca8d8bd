/*
 * Student-app hooks for BizModel navigation. Only the login hooks launch anything: they open
 * LoginDispatchActivity through the application object. The main and setting hooks just report
 * true and start no activity.
 */
package com.yy.android.tutor.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.CommonApplication;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.common.BizModel;
import com.yy.android.tutor.student.views.LoginDispatchActivity;

public class StudentBizModel extends BizModel {
	private static final String TAG = "TApp:StudentBizModel";

	@Override
	public boolean startMainActivity(Context context) {
		return true;
	}
	
    @Override
    public boolean startLoginActivity(Context context) {
        // Defaults to clearing the task and to no automatic login.
        return startLoginActivityCheckLogin(context, true, false);
    }

    @Override
    public boolean startLoginActivityCheckLogin(final Context context, boolean finishCurrentActivity, boolean checkPasswd) {
    	final CommonApplication app = AppSharedObjects.INSTANCE.getApplication();
    
        // 跳转
        Intent intent = new Intent(context, LoginDispatchActivity.class);
        // checkPasswd is passed on as the "auto_login" boolean extra.
        intent.putExtra("auto_login", checkPasswd);
        if(finishCurrentActivity){
        	// NEW_TASK is needed because the intent starts from the application rather than an
        	// activity. CLEAR_TASK also removes every activity already in the task, so back cannot
        	// return to them.
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }else{
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The context argument only names the package for the intent; the launch itself goes
        // through the application.
        app.startActivity(intent);
        return true;
    }

    @Override
    public boolean startSettingActivity(Context context) {
        return true;
    }
    


    private void switchToMainActivity(final Activity activity) {
        BaseLog.i(TAG , "switchToMainActivity");

        startMainActivity(activity);

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread. The activity is finished 500 ms after
        // startMainActivity returns.
        new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				activity.finish();
			}}, 500);
    }

    
}

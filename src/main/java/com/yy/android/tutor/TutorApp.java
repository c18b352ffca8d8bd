package com.yy.android.tutor;

import com.edu.base.edubase.CommonApplication;
import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.notification.NotificationBuilder;
import com.edu.base.edubase.notification.NotificationManager;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.student.StudentBizModel;
import com.yy.android.tutor.student.views.LoginDispatchActivity;
import com.yy.android.tutor.stuonetoone.R;

/**
 * The application. Services that need the user's consent start in initDeferredServices, at once
 * when consent is already stored, otherwise when the login screen has it.
 */
public class TutorApp extends CommonApplication {

	private static final String LAUNCH_TIME_KEY = "AppLaunchTime";

	@Override
	public void onCreate() {
		// CommonApplication.onCreate reads the official mode for the log level.
		setOfficialMode(AppFlags.IS_OFFICIAL);
		super.onCreate();
		// Also names the SharedConfig store that initFirst opens.
		setAppId("k12_onetoone");
		initServerConfigs(R.raw.serverconfig);
		AppSharedObjects.INSTANCE.initFirst(this);
		AppSharedObjects.INSTANCE.setNotificationManager(new NotificationManager(new NotificationBuilder(this), LoginDispatchActivity.class));
		AppSharedObjects.INSTANCE.setBizModel(new StudentBizModel());

		SharedConfig config = SharedConfig.getInstance();
		config.putInt(LAUNCH_TIME_KEY, config.getInt(LAUNCH_TIME_KEY, 0) + 1);
		if (config.isAgreeConceal()) {
			initDeferredServices();
		}
	}

	/**
	 * Safe to call again: initSecond runs its setup once per process.
	 */
	public void initDeferredServices() {
		AppSharedObjects.INSTANCE.initSecond();
	}
}

/*
 * Single app-wide instance that sets up logging and the app's managers, then relays lifecycle,
 * login and network events to them and to BaseSharedObjects. Setup has two steps: initFirst
 * configures logging and registers this object with BaseSharedObjects, then initSecond creates the
 * session and managers once. The manager fields are null until initSecond, so the login, logout
 * and network callbacks need it to have run. mBizModel is set from outside through setBizModel,
 * and onKickOff and the foreground check need it set. Most getters just forward to
 * BaseSharedObjects.
 */
package com.yy.android.tutor.common;

import android.app.Activity;
import android.content.res.Resources;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.edu.base.base.models.DeviceInfo;
import com.edu.base.base.models.NetWorkInfo;
import com.edu.base.base.utils.RxBus;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.base.utils.logreport.EduProjectLogTask;
import com.edu.base.edubase.BaseActivity;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.CommonApplication;
import com.edu.base.edubase.Construction;
import com.edu.base.edubase.callbacks.LoginCallback;
import com.edu.base.edubase.elklog.AppLogUploadManager;
import com.edu.base.edubase.interfaces.ISharedObjects;
import com.edu.base.edubase.managers.FileUpDownManager;
import com.edu.base.edubase.managers.MiscManager;
import com.edu.base.edubase.models.DiagnosticsResult;
import com.edu.base.edubase.models.KickoffEvent;
import com.edu.base.edubase.models.ServerConfig;
import com.edu.base.edubase.models.SharedConfig;
import com.edu.base.edubase.models.UrlForward;
import com.edu.base.edubase.models.User;
import com.edu.base.edubase.notification.INotificationManager;
import com.edu.base.edubase.utils.ExternalStorageHelper;
import com.edu.base.edubase.utils.VersionChecker;
import com.edu.base.edubase.views.CommonToast;
import com.yy.android.tutor.AppFlags;
import com.yy.android.tutor.biz.models.AgreementManager;
import com.yy.android.tutor.biz.models.LaunchData;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.biz.models.UserManager;
import com.yy.android.tutor.common.views.base.BaseFragmentActivity;
import com.yy.android.tutor.stuonetoone.R;

import java.io.File;
import java.util.List;

public enum AppSharedObjects implements ISharedObjects {
	
	INSTANCE;

	// 日志标签
	private static final String TAG = "TApp:SharedObjects";
	Construction construction = new Construction(TAG);

	/* 客户端杂项接口框架类 */
	private MiscManager mMiscManager = null;
	// 会话对象
	private Session mSession = null;
	// 文件管理接口
	private FileUpDownManager mFileUpDownManager = null;
	// 用户管理接口
	private UserManager mUserManager = null;

	private AgreementManager mAgreementManager;

	private BizModel mBizModel;

	public void initFirst(CommonApplication app) {
		if (app == null) {
			// A null application fails at once, before any logging or registration is set up.
			throw new IllegalArgumentException("app is null.");
		}

		AppLogUploadManager.setLogStore("yy-100edu-client-one2one");

		// Logs go to a fixed subfolder of the app's external files directory.
		BaseLog.setLogPath(ExternalStorageHelper.getAppExternalFile(app)
				+ File.separator + "log" + File.separator + "onetooneXiaomi");

		// The official build flag chooses the PROD environment for project logs; any other build
		// reports as TEST.
		if (AppFlags.IS_OFFICIAL) {
			EduProjectLogTask.setEnvironment("PROD");
		} else {
			EduProjectLogTask.setEnvironment("TEST");
		}

		// This object is registered before the base initFirst call, so the base layer already
		// holds it while it initialises.
		BaseSharedObjects.INSTANCE.setSharedObjects(this);
		BaseSharedObjects.INSTANCE.initFirst(app);
	}

	public void initSecond() {

		// A non-null session marks initSecond as done, so a second call returns without replacing
		// the session or managers.
		if (mSession != null) {
			return;
		}

		// 生成会话
		mSession = new Session();
		BaseSharedObjects.INSTANCE.initSecond("k12_onetoone", mSession);
		BaseSharedObjects.INSTANCE.setDevelopBranch(false);

		// This uses the application that initFirst handed to BaseSharedObjects, so initFirst must
		// come first.
		mAgreementManager = new AgreementManager(
				BaseSharedObjects.INSTANCE.getApplication());

		// 客户端杂项接口框架类创建
		mMiscManager = MiscManager.getInstance();
		mFileUpDownManager = FileUpDownManager.getInstance();
		// 用户管理接口
		mUserManager = new UserManager();
		BaseLog.i(TAG, "==== init End====");
		uploadLaunch();
	}

	private void uploadLaunch() {
		// If no launch time was ever stored, the value 0 is logged. The statistic goes under
		// "global"/"launch" with both numeric fields 0 and the LaunchData text as its message.
		int launchTime = SharedConfig.getInstance().getInt("AppLaunchTime", 0);
		AppLogUploadManager.shareInstance()
				.generateStaticsLog("global",
				"launch", 0L, 0L)
				.setMsg(new LaunchData(launchTime).toString());
	}

	/**
	 * APP的反初始化，执行登出清理。
	 */
	public void unInit() {
		BaseLog.i(TAG, "==== unInit Begin====");
		// Because unInit only runs onLogout, it has the same need for initSecond to have run.
		onLogout();
	}

	/**
	 * 程序退出。
	 */
	public void quitApplication(int restCode) {
		BaseLog.i(TAG, "quitApplication, code: " + restCode);
		BaseSharedObjects.INSTANCE.quitApplication(restCode);
	}

	/**
	 * kick off事件处理入口
	 */
	public void onKickOff(KickoffEvent event) {
		BaseLog.i(TAG,
				"onKickOff, reason=" + event.getReason() + ",code="
						+ event.getCode());
		// The event is posted first so subscribers see it before the session is logged out. After
		// that, the login screen opens through mBizModel (null until setBizModel) and a toast
		// explains the kick-off.
		RxBus.getDefault().post(event);
		// kick off时，先清理session，再跳转到登录页面
		Session.INSTANCE().logout("KickOff");
		mBizModel.startLoginActivity(BaseSharedObjects.INSTANCE.getApplication());
		CommonToast.makeText(
				R.string.login_kick_off,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 判断一个Activity是否可以被进程恢复。
	 *
	 * @return true 能够恢复；false 不能恢复
	 */
	@Override
	public boolean canRestoreFromMemActivity(String activityName) {
		// Matching is by substring, so fully qualified or longer names match too. For example,
		// "a.b.ProfileSettingActivity" returns true because it contains "SettingActivity", while
		// "a.b.LoginActivity" returns false. A null name throws.
		if (activityName.indexOf("MainActivity") != -1) {
			return true;
		} else if (activityName.indexOf("WrongTitleActivity") != -1) {
			return true;
		} else if (activityName.indexOf("SettingActivity") != -1) {
			return true;
		} else if (activityName.indexOf("HomeworkDetailActivity") != -1) {
			return true;
		}

		return false;
	}

	/**
	 * 当角色切换回到前台，需要检查账号的状态，并决定是否需要重新登录。
	 */
	@Override
	public void onEnterForgroundActivity(Activity activity) {

		// This acts only after initSecond and only while the session is logged out. Activities of
		// other types, or ones reporting false from isLoginedActivity, are left alone.
		if (mSession != null
				&& mSession.getLoginState() == LoginCallback.LoginState.UnLogin) {
			if (activity instanceof BaseActivity) {
				BaseActivity baseActivity = (BaseActivity) activity;
				if (baseActivity.isLoginedActivity()) {
					// 已登录情况下的Activity，对于未登录进行重新登录
					getBizModel()
							.startLoginActivityCheckLogin(baseActivity, true, false);
				}
			} else if (activity instanceof BaseFragmentActivity) {
				if (((BaseFragmentActivity) activity).isLoginedActivity()) {
					getBizModel().startLoginActivityCheckLogin(activity, true, false);
				}
			}
		}
	}

	/**
	 * 当角色切换进入后台时被调用。
	 */
	@Override
	public void onEnterBackgroundActivity(Activity activity) {
	}

	/**
	 * 登录成功，正式进入到APP
	 */
	@Override
	public void onLogin() {
		// getCurrentUser is read three times, so a current user must exist before onLogin is
		// called.
		BaseLog.i(TAG, String.format("onLogin, userid: %d, role: %s, nick = %s",
						this.getCurrentUser().getUid(), this
								.getCurrentUser().getRole(),
						this.getCurrentUser().getDisplayName())
				);
		// Each app manager is notified before the base layer.
		mMiscManager.onLogin();
		mUserManager.onLogin();
		mAgreementManager.onLogin();
		BaseSharedObjects.INSTANCE.onLogin();
	}

	/**
	 * 退出APP进入到登录页面
	 */
	@Override
	public void onLogout() {
		BaseLog.i(TAG, "onLogout");

		// createInstance must come before getInstance, because CookieSyncManager.getInstance
		// throws if no instance exists. Clearing every web cookie stops a later user from
		// inheriting the earlier one's web login.
		CookieSyncManager.createInstance(BaseSharedObjects.INSTANCE.getApplication());
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeAllCookie();
		VersionChecker.INSTANCE.onLogout();

		// As in onLogin, the managers go first and the base layer last.
		mUserManager.onLogout();
		mMiscManager.onLogout();
		mAgreementManager.onLogout();
		BaseSharedObjects.INSTANCE.onLogout();
	}

	@Override
	public void onNetworkConnected() {
		BaseLog.i(TAG, "onNetworkConnected");
		// 所有的接口，调用自己对应的onNetworkConnected接口
		mMiscManager.onNetworkConnected();
		// The session field is used directly here, so network events that arrive before initSecond
		// would throw.
		mSession.onNetworkConnected();
		mUserManager.onNetworkConnected();
		mAgreementManager.onNetworkConnected();
		AppLogUploadManager.shareInstance().onNetworkConnected();
	}

	@Override
	public void onNetworkDisconnected() {
		BaseLog.i(TAG, "onNetworkDisconnected");
		// 所有的接口，调用自己对应的onNetworkDisconnected接口
		mMiscManager.onNetworkDisconnected();
		mSession.onNetworkDisconnected();
		mUserManager.onNetworkDisconnected();
		mAgreementManager.onNetworkDisconnected();
		AppLogUploadManager.shareInstance().onNetworkDisconnected();
	}

    @Override
    public void onUncaughtExceptionHandler() {

    }

    /**
     * From here on, each accessor either returns a field set in initSecond or setBizModel (null
     * before then) or forwards to BaseSharedObjects.
     */
    public int getActivitySize() {
        return BaseSharedObjects.INSTANCE.getActivitySize();
    }

    public AgreementManager getAgreementManager() {
        return mAgreementManager;
    }

    public CommonApplication getApplication() {
        return BaseSharedObjects.INSTANCE.getApplication();
    }

    public BizModel getBizModel() {
        return mBizModel;
    }

    public final int getColor(int colorId) {
        return BaseSharedObjects.INSTANCE.getColor(colorId);
    }

    public Activity getCurrentActivity() {
        return BaseSharedObjects.INSTANCE.getCurrentActivity();
    }

    public ServerConfig getCurrentConfig() {
        return BaseSharedObjects.INSTANCE.getCurrentConfig();
    }

    public User getCurrentUser() {
        return BaseSharedObjects.INSTANCE.getCurrentUser();
    }

    public DeviceInfo getDeviceInfo() {
        return BaseSharedObjects.INSTANCE.getDeviceInfo();
    }

    public DiagnosticsResult getDiagnostics() {
        return BaseSharedObjects.INSTANCE.getDiagnostics();
    }

    public FileUpDownManager getFileUpDownManager() {
        return mFileUpDownManager;
    }

    public UrlForward getFirstViewStrategy() {
        return BaseSharedObjects.INSTANCE.getFirstViewStrategy();
    }

    public long getMyUid() {
        return BaseSharedObjects.INSTANCE.getMyUid();
    }

    public NetWorkInfo getNetWorkInfo() {
        return BaseSharedObjects.INSTANCE.getNetWorkInfo();
    }

    public INotificationManager getNotification() {
        return BaseSharedObjects.INSTANCE.getNotification();
    }

    public Resources getResources() {
        return BaseSharedObjects.INSTANCE.getResources();
    }

    public List<ServerConfig> getServerConfigs() {
        return BaseSharedObjects.INSTANCE.getServerConfigs();
    }

    public Session getSession() {
        return mSession;
    }

    public final String getString(int stringId) {
        return BaseSharedObjects.INSTANCE.getString(stringId);
    }

    public UserManager getUserManager() {
        return mUserManager;
    }

    public boolean isGoToClass() {
        return BaseSharedObjects.INSTANCE.isGoToClass();
    }

    public void refreshDeviceInfo() {
        BaseSharedObjects.INSTANCE.refreshDeviceInfo();
    }

    public void restart() {
        BaseSharedObjects.INSTANCE.restart();
    }

    /**
     * This must be called before a kick-off or a foreground check that needs a login, since both
     * call the stored model.
     */
    public void setBizModel(BizModel biz) {
        mBizModel = biz;
    }

    public void setFirstViewStrategy(UrlForward uf) {
        BaseSharedObjects.INSTANCE.setFirstViewStrategy(uf);
    }

    public void setGoToClass(boolean b) {
        BaseSharedObjects.INSTANCE.setGoToClass(b);
    }

    public void setNotificationManager(INotificationManager nm) {
        BaseSharedObjects.INSTANCE.setNotificationManager(nm);
    }

    public SharedConfig sharedConfig() {
        return BaseSharedObjects.INSTANCE.sharedConfig();
    }
}

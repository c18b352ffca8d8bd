/*
 * Application base that stores app-wide identity values and state flags, loads server configs from
 * a raw JSON resource and handles a two-press back exit. Most getters return fields that stay null
 * until their setter runs. Version code and name live in the BasicInfoManager singleton instead.
 * onCreate prepares logging and Joda time before subclasses add their own setup.
 */
package com.edu.base.edubase;

import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.Toast;

import com.edu.base.base.helper.ResHelper;
import com.edu.base.base.manager.BasicInfoManager;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.interfaces.IManager;
import com.edu.base.edubase.models.ServerConfig;
import com.edu.base.edubase.views.CommonToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

public class CommonApplication extends MultiDexApplication implements IManager {
	public static final String TAG = "TApp";
	public static final String LIFECYCLE_TAG = "TApp:LifeCycle";
	private List<ServerConfig> mServerConfigs;
	private long mLastBackPressedTime;

	private boolean mOfficialMode = true;
	private String mMarketChannel = "official";

	private boolean mInFront = false;
	private boolean mScreenOn = false;

	private String mAppId;
	private String mAppServiceId;
	private String mAppServiceKey;
	private String mAppServiceVersion;
	private String mYYSdkVersion;
	private String mRegisterAppId;

	/**
	 * Reads the raw resource as text and parses it with Gson into a list of ServerConfig,
	 * replacing any earlier list; getServerConfigs returns null until this runs.
	 */
	protected void initServerConfigs(int rawJsonResId) {
		String json = ResHelper.readRawTextFile(this, rawJsonResId);
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the List<ServerConfig> element type, which a
		// plain List.class would lose.
		Type type = new TypeToken<List<ServerConfig>>() {
		}.getType();
		mServerConfigs = gson.fromJson(json, type);
	}

	/**
	 * Quits only on a second press within 2000 ms: a press at 10000 stores the time and shows a
	 * toast, one at 11500 gives 1500 < 2000 and quits with code -2000, one at 12500 would toast
	 * again. The stored time starts at 0, so the first press always toasts.
	 */
	public void runDualBackPressedExit() {
		long now = System.currentTimeMillis();
		if (now - mLastBackPressedTime < 2000) {
			BaseLog.i(TAG, "pressed back to exit.");
			BaseSharedObjects.INSTANCE.quitApplication(-2000);
		} else {
			mLastBackPressedTime = now;
			CommonToast.makeText(R.string.double_click_exit, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate() {
		// Loads the AsyncTask class before super.onCreate; a failure is printed and startup goes
		// on.
		fixNoClassDefFoundError();
		super.onCreate();
		JodaTimeAndroid.init(this);
		// The log level uses mOfficialMode as it stands here: DEBUG when official (the default)
		// and VERBOSE otherwise. A later setOfficialMode call does not change it.
		BaseLog.setLogable(isOfficialMode() ? Log.DEBUG : Log.VERBOSE);
	}

	private void fixNoClassDefFoundError() {
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
	}

	public String getAppId() {
		return mAppId;
	}

	public String getAppServiceId() {
		return mAppServiceId;
	}

	public String getAppServiceKey() {
		return mAppServiceKey;
	}

	public String getAppServiceVersion() {
		return mAppServiceVersion;
	}

	public String getMarketChannel() {
		return mMarketChannel;
	}

	public String getPatchedVersionName() {
		return null;
	}

	public String getRegisterAppId() {
		return mRegisterAppId;
	}

	public List<ServerConfig> getServerConfigs() {
		return mServerConfigs;
	}

	/**
	 * Version code and name are read from and written to BasicInfoManager, not stored in this
	 * object.
	 */
	public int getVersionCode() {
		return BasicInfoManager.getInstance().getVersionCode();
	}

	public String getVersionName() {
		return BasicInfoManager.getInstance().getVersionName();
	}

	public String getYYSdkVersion() {
		return mYYSdkVersion;
	}

	public boolean isInFront() {
		return mInFront;
	}

	public boolean isOfficialMode() {
		return mOfficialMode;
	}

	public boolean isScreenOn() {
		return mScreenOn;
	}

	@Override
	public void onLogin() {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void onNetworkConnected() {
	}

	@Override
	public void onNetworkDisconnected() {
		// Only a lost connection gives user feedback; the other IManager hooks do nothing here.
		CommonToast.showLongToast(R.string.net_disconnect);
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public void setAppServiceId(String appServiceId) {
		mAppServiceId = appServiceId;
	}

	public void setAppServiceKey(String appServiceKey) {
		mAppServiceKey = appServiceKey;
	}

	public void setAppServiceVersion(String appServiceVersion) {
		mAppServiceVersion = appServiceVersion;
	}

	public void setInFront(boolean inFront) {
		mInFront = inFront;
	}

	public void setMarketChannel(String marketChannel) {
		mMarketChannel = marketChannel;
	}

	public void setOfficialMode(boolean officialMode) {
		mOfficialMode = officialMode;
	}

	public void setRegisterAppId(String registerAppId) {
		mRegisterAppId = registerAppId;
	}

	public void setScreenOn(boolean on) {
		mScreenOn = on;
	}

	public void setVersionCode(int versionCode) {
		BasicInfoManager.getInstance().setVersionCode(versionCode);
	}

	public void setYYSdkVersion(String yySdkVersion) {
		mYYSdkVersion = yySdkVersion;
	}

}

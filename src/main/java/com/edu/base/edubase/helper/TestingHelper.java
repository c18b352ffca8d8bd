/*
 * Holds test-only switches and values persisted through SharedConfig, each under its own key. In
 * official mode the console launcher does nothing, the server environment is forced to Production,
 * and the three call switches read as false whatever is stored; the uid, proxy and view-only
 * getters and every setter skip that check.
 */
package com.edu.base.edubase.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.models.ServerConfig;
import com.edu.base.edubase.models.SharedConfig;

/**
 * 测试辅助类，仅供测试功能使用
 */
public final class TestingHelper {
  private static final String TAG = "TestingHelper";

  private static final String ALLOW_VIEW_ONLY_USER_OP = "ALLOW_VIEW_ONLY_USER_OP";
  private static final String ALLOW_PROXY = "ALLOW_PROXY";
  private static final String AUTO_ACCEPT_CALL_ENABLED = "AUTO_ACCEPT_CALL_ENABLED";
  private static final String LAST_LOGINED_UID = "LAST_LOGINED_UID";
  private static final String MUTE_WHEN_CONNECTED = "MUTE_WHEN_CONNECTED";
  private static final String PREFERRED_CONFIG_NAME_KEY = "PREFERRED_CONFIG_NAME";
  private static final String TEST_CALLEE_ENABLED = "TEST_CALLEE_ENABLED";
  private static final String TEST_CALLEE_UID = "TEST_CALLEE_UID";

  public static void startTestingConsoleActivity(Activity context) {
    // The console activity is loaded by class name at run time; a missing class or failed start is
    // logged and swallowed.
    if (!BaseSharedObjects.INSTANCE.getApplication().isOfficialMode()) {
      try {
        Intent intent =
            new Intent(context, Class.forName("com.yy.android.tutor.biz.views.TestingConsoleActivity"));
        context.startActivity(intent);
      } catch (Exception e) {
        BaseLog.w(TAG, "startTestingConsoleActivity failed", e);
      }
    }
  }

  public static ServerConfig.Env getPreferredConfigEnv() {
    if (BaseSharedObjects.INSTANCE.getApplication().isOfficialMode()) {
      return ServerConfig.Env.Production;
    }

    SharedConfig sharedConfig = SharedConfig.getInstance();
    // A null or empty stored name falls back to Test; a name that matches no Env constant makes
    // valueOf throw IllegalArgumentException.
    String configEnvName = sharedConfig.getString(PREFERRED_CONFIG_NAME_KEY, null);
    ServerConfig.Env env = null;
    if (!TextUtils.isEmpty(configEnvName)) {
      env = ServerConfig.Env.valueOf(configEnvName);
    }

    if (env == null) {
      env = ServerConfig.Env.Test;
    }

    return env;
  }

  public static boolean isTestCalleeEnabled() {
    // The stored value is ignored in official mode, so this is false there even if it was set to
    // true.
    return !BaseSharedObjects.INSTANCE.getApplication().isOfficialMode()
        && SharedConfig.getInstance().getBool(TEST_CALLEE_ENABLED, false);
  }

  public static boolean isAutoAcceptCallEnabled() {
    return !BaseSharedObjects.INSTANCE.getApplication().isOfficialMode()
        && SharedConfig.getInstance().getBool(AUTO_ACCEPT_CALL_ENABLED, false);
  }

  public static boolean isMuteWhenConnected() {
    return !BaseSharedObjects.INSTANCE.getApplication().isOfficialMode()
        && SharedConfig.getInstance().getBool(MUTE_WHEN_CONNECTED, false);
  }

  public static long getLastLoginedUid() {
    // Returns 0 when nothing has been stored.
    return SharedConfig.getInstance().getLong(LAST_LOGINED_UID, 0);
  }

  public static long getTestCalleeUid() {
    return SharedConfig.getInstance().getLong(TEST_CALLEE_UID, 0);
  }

  public static boolean isAllowProxy() {
    // Not gated by official mode, unlike the call switches above.
    return SharedConfig.getInstance().getBool(ALLOW_PROXY, false);
  }

  public static boolean isAllowViewOnlyUserOp() {
    return SharedConfig.getInstance().getBool(ALLOW_VIEW_ONLY_USER_OP, false);
  }

  public static void setAllowProxyEnabled(boolean enabled) {
    // Setters write in any mode; in official mode the gated getters still ignore what they write.
    SharedConfig.getInstance().putBool(ALLOW_PROXY, enabled);
  }

  public static void setAllowViewOnlyUserOp(boolean allow) {
    SharedConfig.getInstance().putBool(ALLOW_VIEW_ONLY_USER_OP, allow);
  }

  public static void setAutoAcceptCallEnabled(boolean enabled) {
    SharedConfig.getInstance().putBool(AUTO_ACCEPT_CALL_ENABLED, enabled);
  }

  public static void setLastLoginedUid(long uid) {
    SharedConfig.getInstance().putLong(LAST_LOGINED_UID, uid);
  }

  public static void setMuteWhenConnected(boolean enabled) {
    SharedConfig.getInstance().putBool(MUTE_WHEN_CONNECTED, enabled);
  }

  public static void setPreferredServerConfig(ServerConfig.Env env) {
    // A null env stores null, which getPreferredConfigEnv reads back as Test.
    SharedConfig.getInstance().putString(PREFERRED_CONFIG_NAME_KEY, env == null ? null : env.toString());
  }

  public static void setTestCalleeEnabled(boolean enabled) {
    SharedConfig.getInstance().putBool(TEST_CALLEE_ENABLED, enabled);
  }

  public static void setTestCalleeUid(long uid) {
    SharedConfig.getInstance().putLong(TEST_CALLEE_UID, uid);
  }
}

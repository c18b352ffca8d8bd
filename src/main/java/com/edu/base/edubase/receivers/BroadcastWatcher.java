/*
 * Registers one BroadcastReceiver on the application that fans system broadcasts out to per-action
 * handlers, turning them into RxBus commands, phone-state observer calls and event logs.
 * startWatch adds every handler, each also adding its action to the receiver's IntentFilter, and
 * registers the receiver last; stopWatch unregisters it so a later startWatch builds a fresh one.
 * Connectivity and Wi-Fi signal handlers share one NetWorkInfo, which keeps the last known type,
 * state and RSSI across broadcasts and is exposed through getNetInfo.
 */
package com.edu.base.edubase.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.edu.base.base.models.NetWorkInfo;
import com.edu.base.base.utils.RxBus;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.CommonApplication;
import com.edu.base.edubase.callbacks.PhoneStateChangedCallback;
import com.edu.base.edubase.commands.HomeKeyPressedCommand;
import com.edu.base.edubase.commands.IncomingPhoneCallCommand;
import com.edu.base.edubase.commands.NetStateChangedCommand;
import com.edu.base.edubase.commands.ScreenCommand;
import com.edu.base.edubase.elklog.AppLogUploadManager;
import com.edu.base.edubase.notification.NotificationCenter;
import com.edu.base.edubase.utils.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class BroadcastWatcher {

    static final String TAG = "TApp:BroadcastWatcher";
    static final String TAG_NET = "TApp:TNet:BroadcastWatcher";
    static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private final CommonApplication mApp;
    /**
     * Shared last known network status; it survives stopWatch and startWatch, and the connectivity
     * handler posts this same object rather than a copy.
     */
    private final NetWorkInfo netInfo = new NetWorkInfo();
    /**
     * Non-null from startWatch until stopWatch; serves as the guard against registering twice.
     */
    private InnerReceiver mReceiver;

    public BroadcastWatcher(CommonApplication app) {
        mApp = app;
    }

    /**
     * Does nothing while a receiver is already registered. Every handler must be added before
     * registerReceiver, because the IntentFilter passed there is built from their actions as they
     * are added.
     */
    public void startWatch() {
        if (null == mReceiver) {
            mReceiver = new InnerReceiver();

            watchCloseSystemDialogs();

            // Only the ringing state is acted on here; watchPhoneAction adds a second handler for
            // this same action, and both run for each such broadcast, this one first.
            mReceiver.addEventHandler(new BroadcastEventHandler(TelephonyManager.ACTION_PHONE_STATE_CHANGED) {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                        BaseLog.d(TAG, "onIncomingCall");
                        RxBus.getDefault().post(new IncomingPhoneCallCommand());
                    }
                }
            });
            watchConnectivityAction();

            mReceiver.addEventHandler(new BroadcastEventHandler(Intent.ACTION_SCREEN_ON) {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BaseLog.i(TAG, "onScreenOn");
                    // The application's screen flag is set before the command is posted, so it
                    // already holds the new value when subscribers receive the command.
                    mApp.setScreenOn(true);
                    RxBus.getDefault().post(new ScreenCommand(ScreenCommand.On));
                }
            });

            mReceiver.addEventHandler(new BroadcastEventHandler(Intent.ACTION_SCREEN_OFF) {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mApp.setScreenOn(false);
                    BaseLog.i(TAG, "onScreenOff");
                    RxBus.getDefault().post(new ScreenCommand(ScreenCommand.Off));
                }
            });

            mReceiver.addEventHandler(new BroadcastEventHandler(Intent.ACTION_USER_PRESENT) {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BaseLog.i(TAG, "onUserPresent");
                    RxBus.getDefault().post(new ScreenCommand(ScreenCommand.Present));
                }
            });

            watchRssiChangedAction();
            watchPhoneAction();
            mApp.registerReceiver(mReceiver, mReceiver.intentFilter);
        }
    }

    /**
     * Adds two handlers. The phone-state one maps the call state to a PhoneStateChangedCallback
     * observer call plus an event log: idle to hang-up, off-hook to accepted, ringing to incoming
     * with an empty string. The outgoing-call one logs an outgoing event.
     */
    private void watchPhoneAction() {
        mReceiver.addEventHandler(new BroadcastEventHandler(TelephonyManager.ACTION_PHONE_STATE_CHANGED) {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                    BaseLog.i(TAG, "onReceive, outgoing call");
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // State is read from TelephonyManager at delivery rather than from the intent
                    // extras; a state outside the three cases does nothing.
                    int state = telephonyManager.getCallState();
                    BaseLog.i(TAG, "onReceive, incoming call state: " + state);
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            NotificationCenter.INSTANCE.getObserver(PhoneStateChangedCallback.class).onPhoneHangUp();
                            AppLogUploadManager.shareInstance().generateEventLog(AppLogUploadManager.ACTION_PHONE_HANGUP);
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            NotificationCenter.INSTANCE.getObserver(PhoneStateChangedCallback.class).onPhoneAcceptCall();
                            AppLogUploadManager.shareInstance().generateEventLog(AppLogUploadManager.ACTION_PHONE_OFFHOOK);
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            NotificationCenter.INSTANCE.getObserver(PhoneStateChangedCallback.class).onPhoneComingCall("");
                            AppLogUploadManager.shareInstance().generateEventLog(AppLogUploadManager.ACTION_PHONE_INCOMING);
                            break;
                    }
                }
            }
        });

        mReceiver.addEventHandler(new BroadcastEventHandler(Intent.ACTION_NEW_OUTGOING_CALL) {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                    BaseLog.i(TAG, "onReceive, outgoing call");
                    AppLogUploadManager.shareInstance().generateEventLog(AppLogUploadManager.ACTION_PHONE_OUTGOING);
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int state = telephonyManager.getCallState();
                    BaseLog.i(TAG, "onReceive, incoming call state: " + state);
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            NotificationCenter.INSTANCE.getObserver(PhoneStateChangedCallback.class).onPhoneHangUp();
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            NotificationCenter.INSTANCE.getObserver(PhoneStateChangedCallback.class).onPhoneAcceptCall();
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            NotificationCenter.INSTANCE.getObserver(PhoneStateChangedCallback.class).onPhoneComingCall("");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Every network update leaves through here, logged and then posted as a
     * NetStateChangedCommand.
     */
    private void postNetChanged(NetWorkInfo net) {
        BaseLog.i(TAG_NET, "NetWorkInfo: " + net);
        //发送网络改变的通知
        RxBus.getDefault().post(new NetStateChangedCommand(net));
    }

    /**
     * Clearing mReceiver lets startWatch register again; netInfo keeps its values.
     */
    public void stopWatch() {
        if (mReceiver != null) {
            mApp.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * The reason extra decides the outcome: "homekey" posts HomeKeyPressedCommand, "recentapps" is
     * only logged, and a missing or other reason is ignored.
     */
    private void watchCloseSystemDialogs() {
        mReceiver.addEventHandler(new BroadcastEventHandler(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        BaseLog.d(TAG, "on Home Pressed");
                        RxBus.getDefault().post(new HomeKeyPressedCommand());
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        BaseLog.d(TAG, "on Home Long Pressed");
                    }
                }
            }
        });
    }

    /**
     * 网络连通性检测
     */
    private void watchConnectivityAction() {
        mReceiver.addEventHandler(new BroadcastEventHandler(ConnectivityManager.CONNECTIVITY_ACTION) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The byte from NetworkHelper picks the mapping: 0 stays 0, 1 is resolved from the
                // telephony network type through NetWorkInfo.getNetworkType, and any other value
                // becomes 4.
                byte type = NetworkHelper.getNetType(mApp);
                int netType;
                if (type == 0) {
                    netType = 0;
                } else if (type == 1) {
                    TelephonyManager telephonyManager = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
                    netType = NetWorkInfo.getNetworkType(telephonyManager.getNetworkType());
                } else {
                    netType = 4;
                }
                // Posts only on a change of type, so repeated broadcasts with the same type stay
                // silent; state and rssi are left as they are.
                if (netInfo.type == netType) {
                    return;
                }

                netInfo.type = netType;
                postNetChanged(netInfo);
            }
        });

    }

    /**
     * 网络信号强度检测
     */
    private void watchRssiChangedAction() {
        mReceiver.addEventHandler(new BroadcastEventHandler(WifiManager.RSSI_CHANGED_ACTION) {
            // Time of the last post from this handler in milliseconds; starting at 0 makes the
            // first broadcast post.
            private long lastReport = 0;

            @Override
            public void onReceive(Context context, Intent intent) {
                long now = System.currentTimeMillis();

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) {
                    BaseLog.e(TAG_NET, "Get WIFI_SERVICE failed.");
                    return;
                }
                WifiInfo wifi = wifiManager.getConnectionInfo();
                if (wifi == null) {
                    BaseLog.e(TAG_NET, "Get WifiInfo failed.");
                    return;
                }
                // A fresh object per broadcast carries the previous type and state plus the new
                // RSSI, so the posts below send it rather than the watcher's netInfo.
                NetWorkInfo report = new NetWorkInfo();
                report.detail = wifi.toString();
                report.type = netInfo.type;
                report.state = netInfo.state;
                report.rssi = wifi.getRssi();
                // Throttled to one post per 30 seconds while the signal is at or above -70; below
                // -70 every broadcast posts. For example, with the last post 10 s ago, -65 is
                // skipped but -75 posts.
                if (now - lastReport > (1000 * 30) || report.rssi < -70) {
                    lastReport = now;
                    postNetChanged(report);
                }

                // 7: signal dropped to weak, 8: signal recovered
                if (report.rssi <= -70 && netInfo.rssi > -70) {
                    report.state = 7;
                } else if (report.rssi > -70 && netInfo.rssi <= -70) {
                    report.state = 8;
                }
                // State 7 or 8 is set only on the broadcast that crosses -70 and is then carried
                // forward, so a post here happens once per crossing. Going from -65 to -75 can
                // therefore post twice in one broadcast: once as a weak reading above, once for
                // the state change.
                if (report.state != netInfo.state) {
                    postNetChanged(report);
                }

                // Saving every field after the checks makes this reading the baseline for the next
                // broadcast's threshold comparison.
                netInfo.type = report.type;
                netInfo.state = report.state;
                netInfo.rssi = report.rssi;
                netInfo.detail = report.detail;
            }
        });
    }

    public NetWorkInfo getNetInfo() {
        return netInfo;
    }

    /**
     * Pairs one action string with its reaction; the constructor rejects a null or empty action,
     * so every handler can be matched.
     */
    private abstract static class BroadcastEventHandler {

        private final String action;

        public BroadcastEventHandler(String action) {
            if (TextUtils.isEmpty(action)) throw new IllegalArgumentException("action is null");

            this.action = action;
        }

        public abstract void onReceive(Context context, Intent intent);
    }


    /**
     * Routes each delivered broadcast to every handler whose action equals it, in the order added.
     */
    private class InnerReceiver extends BroadcastReceiver {

        public final IntentFilter intentFilter = new IntentFilter();

        private final List<BroadcastEventHandler> mHandlers = new ArrayList<>();

        public void addEventHandler(BroadcastEventHandler handler) {
            intentFilter.addAction(handler.action);

            // mHandlers is locked for adding and for dispatch alike.
            synchronized (mHandlers) {
                mHandlers.add(handler);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are dropped before any handler runs.
            if (TextUtils.isEmpty(action)) return;

            // The catch sits outside the loop, so a handler that throws stops the remaining
            // handlers for that broadcast; the error is logged instead of reaching the framework.
            try {
                synchronized (mHandlers) {
                    for (BroadcastEventHandler handler : mHandlers) {
                        if (StringUtils.areEqual(handler.action, action)) {
                            handler.onReceive(context, intent);
                        }
                    }
                }
            } catch (Throwable e) {
                BaseLog.e(TAG, "handle received action failed, action: " + action, e);
            }
        }
    }
}

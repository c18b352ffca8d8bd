package com.yy.android.hydra;

import android.content.Context;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.base.utils.log.EduLog;
import com.google.gson.Gson;
import com.renvaza.Code;
import com.renvaza.Hydra;
import com.renvaza.Token;
import com.yy.android.hydra.data.KickOffData;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The one layer over com.renvaza.Hydra: starts it, logs a uid in and out, and passes its login
 * results, state and kick-offs on to the listeners.
 */
public class HydraManager implements Hydra.Delegate {
    private static final String TAG = "HydraManager";
    private static final HydraManager instance = new HydraManager();

    private final Set<HydraListener> listeners = new CopyOnWriteArraySet<>();
    private final Gson gson = new Gson();

    public static HydraManager getInstance() {
        return instance;
    }

    /**
     * Loads the library, writes Hydra's own log as *Hydra.log in logDir and starts Hydra with no
     * user.
     */
    public void init(String logDir, Context context) {
        final EduLog hydraLog = new EduLog();
        hydraLog.setLogPath(logDir);
        hydraLog.setLogSuffix("Hydra.log");
        Hydra.loadLib(context);
        Hydra.setLogger(new Hydra.Logger() {
            @Override
            public void log(int level, String message) {
                hydraLog.println(level, TAG, message);
            }
        });
        Hydra.addDelegate(this);
        BaseLog.i(TAG, "init: " + Hydra.init(context, 0, "") + ", state: " + Hydra.getState());
    }

    public void addListener(HydraListener listener) {
        listeners.add(listener);
    }

    /**
     * The account layer hands over only the uid, so the uid is the login token too.
     */
    public void login(long uid) {
        BaseLog.i(TAG, "login uid: " + uid + ", testTag: " + HydraDebug.getTestTag());
        Hydra.login(uid, new Token(String.valueOf(uid).getBytes()), new Hydra.Completion() {
            @Override
            public void onSuccess() {
                for (HydraListener l : listeners) {
                    l.onLogin(200, "");
                }
            }

            @Override
            public void onFailed(Code code) {
                BaseLog.w(TAG, "login failed: " + code.getCode() + " " + code.getMessage());
                for (HydraListener l : listeners) {
                    l.onLogin(code.getCode(), code.getMessage());
                }
            }
        });
    }

    public void logout() {
        Hydra.logout();
    }

    @Override
    public void onStateChanged(Hydra.State oldState, Hydra.State newState) {
        BaseLog.i(TAG, "state: " + oldState + " -> " + newState);
        if (oldState == Hydra.State.LogedIn) {
            for (HydraListener l : listeners) {
                l.onLogout();
            }
        }
    }

    @Override
    public void onConnectionChanged(Hydra.ConnectionState state) {
        BaseLog.i(TAG, "connection: " + state);
    }

    /**
     * message is the kick-off's JSON, read into KickOffData.
     */
    @Override
    public void onKickoff(int cause, String message) {
        BaseLog.i(TAG, "kick-off " + cause + ": " + message);
        KickOffData data = gson.fromJson(message, KickOffData.class);
        for (HydraListener l : listeners) {
            l.onKickOff(data);
        }
    }

    @Override
    public void onTokenEvent(long expiredAt, int eventCode, String message) {
        for (HydraListener l : listeners) {
            l.onTokenEvent(eventCode, message);
        }
    }
}

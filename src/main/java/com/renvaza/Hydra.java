/*
 * Static entry point that forwards SDK calls to the native library through HydraJNIProxy and
 * routes native callbacks to app code. Native methods need the library loaded, so loadLib runs
 * before init or initWithTest. The first init call of either kind registers the shared
 * HydraDelegateHolders with native code before initializing and the shared HydraListenerHolders
 * after it, and later calls reuse those registrations. Listeners, subscriptions and rpc are
 * reached through the singleton from hydra(), while state, login and token calls are static.
 */
package com.renvaza;

import android.content.Context;
import android.util.Log;

import com.renvaza._internal.HydraDelegateHolders;
import com.renvaza._internal.HydraJNIProxy;
import com.renvaza._internal.HydraListenerHolders;
import com.renvaza._internal.LoadLibraryUtils;

import java.util.List;

public class Hydra {
    private static final String TAG = "Hydra";

    public static String lbsServerIP = null;

    // load lib
    public synchronized static void loadLib(Context context) {
        // A false result is only logged, so callers get no failure signal from this method.
        if (!LoadLibraryUtils.loadLibrary(context, "hydra")) {
            Log.e(TAG, "load hydra failed");
        }
    }

    /**
     * Returns the native init result unchanged. Registration is guarded by firstInit, so calling
     * init twice still registers the delegate and listener holders only once.
     */
    public static int init(Context context, long uid, String token) {
        if (firstInit) {
            HydraJNIProxy.jniAddDelegate(HydraDelegateHolders.getInstance());
        }
        int ret = HydraJNIProxy.jniInit(uid, token);
        if (firstInit) {
            HydraJNIProxy.addHydraListener(HydraListenerHolders.getInstance());
        }
        firstInit = false;
        return ret;
    }

    /**
     * Same one-time registration as init, with server, LBS and station endpoints, ports and
     * timeouts handed to native code.
     */
    public static int initWithTest(Context context, long uid, String token, String serverIP,
            short serverPort, String lbsServerIP, short serverLBSPort, int lbsTimeout,
            String lbsToken, short serverStaPort, int staTimeout) {
        if (firstInit) {
            HydraJNIProxy.jniAddDelegate(HydraDelegateHolders.getInstance());
        }
        int ret = HydraJNIProxy.jniInitWithTest(uid, token, serverIP, serverPort, lbsServerIP,
                serverLBSPort, lbsTimeout, lbsToken, serverStaPort, staTimeout);
        if (firstInit) {
            HydraJNIProxy.addHydraListener(HydraListenerHolders.getInstance());
        }
        firstInit = false;
        return ret;
    }

    public static int deInit() {
        return HydraJNIProxy.jniDeinit();
    }

    /**
     * Reads the static field in HydraJNIProxy directly rather than calling into native code.
     */
    public static State getState() {
        return HydraJNIProxy.state;
    }

    public static void setLBSServerIP(String lbsServerIP) {
        Hydra.lbsServerIP = lbsServerIP;
    }

    public static long getInstanceId() {
        return HydraJNIProxy.getInstanceId();
    }

    public static long getLastServerAcceptTs() {
        return HydraJNIProxy.getLastServerAcceptTs();
    }

    public static void setLogger(Logger logger) {
        HydraJNIProxy.setLogger(logger);
    }

    public static void addDelegate(Delegate delegate) {
        HydraDelegateHolders.getInstance().addDelegate(delegate);
    }

    public static void removeDelegate(Delegate delegate) {
        HydraDelegateHolders.getInstance().removeDelegate(delegate);
    }

    /**
     * A null or empty token fails at once with code 400 on the caller's thread and native code is
     * never reached. Completion must be non-null because this path calls it. Otherwise native code
     * reports back through CompletionProxy, where 200 means success.
     */
    public static void login(long userId, Token token, Completion completion) {
        if (token == null || token.getToken() == null || token.getToken().length == 0) {
            completion.onFailed(new Code(400, "Token could not be empty"));
            return;
        }
        HydraJNIProxy.jniLogin(userId, token, new HydraJNIProxy.CompletionProxy(completion));
    }

    /**
     * Same 400 check as login before the new token goes to native code.
     */
    public static void refreshToken(Token token, final Completion completion) {
        if (token == null || token.getToken() == null || token.getToken().length == 0) {
            completion.onFailed(new Code(400, "Token could not be empty"));
            return;
        }
        HydraJNIProxy.jniRefreshToken(token, new HydraJNIProxy.CompletionProxy(completion));
    }

    public static void logout() {
        HydraJNIProxy.jniLogout();
    }

    public static long getUserId() {
        return HydraJNIProxy.getUserId();
    }

    public static long syncedCurrentTimestamp() {
        return HydraJNIProxy.getSyncedTimestamp();
    }

    /**
     * Returns the one eagerly created instance; the constructor is private.
     */
    public static Hydra hydra() {
        return hydra;
    }

    public void addListener(Listener l) {
        HydraListenerHolders.getInstance().addListener(l);
    }

    public void removeListener(Listener l) {
        HydraListenerHolders.getInstance().removeListener(l);
    }

    public void subscribeStrGroups(List<String> groups) {
        HydraJNIProxy.jniSubscribe(groups);
    }

    public void unsubscribeStrGroups(List<String> groups) {
        HydraJNIProxy.jniUnsubscribe(groups);
    }

    public void subscribeDigitGroups(List<DigitGroup> groups) {
        HydraJNIProxy.jniSubscribeDGroups(groups);
    }

    public void unsubscribeDigitGroups(List<DigitGroup> groups) {
        HydraJNIProxy.jniUnsubscribeDGroups(groups);
    }

    /**
     * Returns the id the native layer gives the call. The proxy keeps serviceID and message so
     * that a failure hands the original request back.
     */
    public long rpc(ServiceId serviceID, Message message, final RPCCompletion completion) {
        return HydraJNIProxy.jniRPC(serviceID, message,
                new HydraJNIProxy.RPCCompletionProxy(serviceID, message, completion));
    }

    /**
     * Hydra state.
     */
    public enum State {
        /**
         * Constant order matters: HydraDelegateHolders turns native ints into states by index, so
         * 0 is Unavailable and 4 is LogedIn.
         */
        Unavailable, Connecting, Anonymous, LoggingIn, LogedIn
    }

    public enum ConnectionState {
        /**
         * Also indexed by native int, so 2 maps to Connected.
         */
        Disconnected, Connecting, Connected
    }

    public interface Logger {
        /**
         * LoggerProxy has already converted level to an android.util.Log priority.
         */
        void log(int level, String message);
    }

    public interface RPCCompletion {
        void onSuccess(long session, ServiceId serviceId, Message retMsg);

        void onFailed(long session, ServiceId serviceId, Code code, Message reqMsg);
    }

    public interface Delegate {
        void onStateChanged(State oldState, State newState);

        void onConnectionChanged(ConnectionState state);

        void onKickoff(int cause, String message);

        void onTokenEvent(long expiredAt, int eventCode, String message);
    }

    public interface Listener {
        void onRecv(ServiceId serviceId, Message message);

        void onRecv(ServiceId serviceId, String group, Message message);

        void onRecv(ServiceId serviceId, DigitGroup group, Message message);
    }

    public interface Completion {
        /**
         * On success.
         */
        void onSuccess();

        /**
         * On failed.
         *
         * @param code the error code
         */
        void onFailed(Code code);
    }

    /**
     * Cleared by the first init or initWithTest call. deInit leaves it false, so initializing
     * again does not register the holders a second time.
     */
    private static boolean firstInit = true;
    private static Hydra hydra = new Hydra();

    private Hydra() {

    }
}

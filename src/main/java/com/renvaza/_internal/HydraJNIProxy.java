/*
 * Declares the native entry points that Hydra calls and the Java-side adapters that native code
 * calls back into. The adapters turn raw callback values into public types. LoggerProxy maps
 * native log levels to Android priorities. CompletionProxy and RPCCompletionProxy turn a status
 * code into a success or failure callback. DelegateProxy and HydraListenerProxy are implemented by
 * the two holder singletons, which fan events out to app code.
 */
package com.renvaza._internal;

import com.renvaza.Code;
import com.renvaza.Data;
import com.renvaza.DigitGroup;
import com.renvaza.Hydra;
import com.renvaza.Message;
import com.renvaza.ServiceId;
import com.renvaza.Token;

import java.util.HashMap;
import java.util.List;

public class HydraJNIProxy {
    public static native int jniInit(long uid, String token);

    public static native int jniInitWithTest(long uid, String token, String serverIP,
            short serverPort, String lbsServerIP, short lbsPort, int lbsTimeout, String lbsToken,
            short staPort, int staTimeout);

    public static native int jniDeinit();

    public static native void setLogger(LoggerProxy logger);

    public static native long getInstanceId();

    public static native long getLastServerAcceptTs();

    public static native void jniAddDelegate(Object delegate);

    public static native void jniRemoveDelegate(Object delegate);

    public static native void jniLogin(long userId, Token token, CompletionProxy completion);

    public static native void jniLogout();

    public static native void jniRefreshToken(Token token, CompletionProxy completion);

    public static native long getUserId();

    public static native long getSyncedTimestamp();

    public static native void addHydraListener(HydraListenerProxy listener);

    public static native void removeHydraListener(HydraListenerProxy l);

    public static native void jniSubscribe(List<String> groups);

    public static native void jniSubscribeDGroups(List<DigitGroup> groups);

    public static native void jniUnsubscribe(List<String> groups);

    public static native void jniUnsubscribeDGroups(List<DigitGroup> groups);

    public static native long jniRPC(ServiceId serviceId, Message message,
            RPCCompletionProxy completion);

    /**
     * Overload resolution picks this method for a Hydra.Logger. It wraps the logger in a fresh
     * LoggerProxy and passes that to the native overload, so each call gives native code a new
     * adapter.
     */
    public static void setLogger(final Hydra.Logger outLogger) {
        LoggerProxy logger = new LoggerProxy(outLogger);
        setLogger(logger);
    }

    /**
     * HydraDelegateHolders uses these ints as indexes into the Hydra.State and
     * Hydra.ConnectionState values, so they must fall within those enums' ranges.
     */
    public interface DelegateProxy {
        // state comes from hydra
        void onStateChange(int oldState, int newState);

        // state comes from hydra
        void onConnectionChange(int connectionState);

        void onKickoff(int cause, String message);

        void onTokenEvent(long expiredAt, int eventCode, String message);
    }

    public static class LoggerProxy {
        public LoggerProxy(Hydra.Logger logger) {
            this.logger = logger;
        }

        // level comes a enum from hydra
        // convert from logger level to android log level.
        public void log(int level, String message) {
            // Native levels 0 to 4 map to VERBOSE through ERROR, and any other value, such as 7 or
            // -1, is logged at INFO. For example, level 3 reaches the app logger as Log.WARN.
            int androidLevel;
            switch (level) {
                case 0:
                    androidLevel = android.util.Log.VERBOSE;
                    break;
                case 1:
                    androidLevel = android.util.Log.DEBUG;
                    break;
                case 2:
                    androidLevel = android.util.Log.INFO;
                    break;
                case 3:
                    androidLevel = android.util.Log.WARN;
                    break;
                case 4:
                    androidLevel = android.util.Log.ERROR;
                    break;
                default:
                    androidLevel = android.util.Log.INFO;
            }
            logger.log(androidLevel, message);
        }

        Hydra.Logger logger;
    }

    public static class CompletionProxy {
        public CompletionProxy(Hydra.Completion completion) {
            this.completion = completion;
        }

        /**
         * Only exactly 200 counts as success, and errMsg is then dropped. Any other code, for
         * example 401, becomes Code(401, errMsg) and is passed to onFailed.
         */
        void onComplete(int successOrFailed, String errMsg) {
            if (successOrFailed == 200) {
                completion.onSuccess();
            } else {
                completion.onFailed(new Code(successOrFailed, errMsg));
            }
        }

        Hydra.Completion completion;
    }

    /**
     * The native result carries only a session id, status and payload, so the service id and
     * request message are kept here to pass to the app callback.
     */
    public static class RPCCompletionProxy {
        public RPCCompletionProxy(ServiceId serviceId, Message requestMessage,
                Hydra.RPCCompletion completion) {
            this.serviceId = serviceId;
            this.requestMessage = requestMessage;
            this.completion = completion;
        }

        public void onRPCComplete(long sessionID, int code, String message, String dataName,
                HashMap<String, String> headers, String dataType, byte[] data) {
            // On success retMsg is null when data is null, and otherwise carries dataName as its
            // context and the received headers. On failure the caller gets back the request
            // message it sent.
            if (code == 200) {
                Message msg = null;
                if (data != null) {
                    msg = new Message(dataName, headers, new Data(dataType, data));
                }
                completion.onSuccess(sessionID, serviceId, msg);
            } else {
                completion.onFailed(sessionID, serviceId, new Code(code, message), requestMessage);
            }
        }

        private ServiceId serviceId;
        private Message requestMessage;
        private Hydra.RPCCompletion completion;
    }

    /**
     * The overloads differ by their arguments: a plain delivery, one with a string group name, and
     * one whose two longs form a DigitGroup. HydraListenerHolders builds the public ServiceId and
     * Message from these parts.
     */
    public interface HydraListenerProxy {
        void onRecv(String domain, String serviceStr, String groupName, String dataName,
                HashMap<String, String> headers, String dataType, byte[] data);

        void onRecv(String domain, String serviceStr, String dataName, HashMap<String, String> headers,
                String dataType, byte[] data);

        void onRecv(String domain, String serviceStr, long digitGroupA, long digitGroupB,
                String dataName, HashMap<String, String> headers, String dataType, byte[] data);
    }

    /**
     * Starts as Unavailable, and Hydra.getState returns this field as it is.
     */
    public static Hydra.State state = Hydra.State.Unavailable;
}

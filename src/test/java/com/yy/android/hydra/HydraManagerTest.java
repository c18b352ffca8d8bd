/*
 * Drives the Hydra long connection through one session: the start after consent, login and logout
 * through HydraManager, and kick-off and token events passed to a HydraListener. It goes on to
 * group subscriptions, group messages and RPC. Native events are produced by calling the classes
 * that receive them, HydraDelegateHolders, HydraListenerHolders and
 * HydraJNIProxy.RPCCompletionProxy, and each step checks what reaches the Java side. The steps
 * share the Hydra state and the recorded lists, so they must run in the order written.
 */
package com.yy.android.hydra;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;

import com.edu.base.edubase.models.SharedConfig;
import com.renvaza.Code;
import com.renvaza.Data;
import com.renvaza.DigitGroup;
import com.renvaza.Hydra;
import com.renvaza.Message;
import com.renvaza.ServiceId;
import com.renvaza._internal.HydraDelegateHolders;
import com.renvaza._internal.HydraJNIProxy;
import com.renvaza._internal.HydraListenerHolders;
import com.yy.android.hydra.data.KickOffData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Job 34: the Hydra long connection as the app starts it (initSecond) and as its callers use
 * HydraManager and com.renvaza. Events of the native side are delivered by calling what it calls.
 */
@RunWith(RobolectricTestRunner.class)
public class HydraManagerTest {

    @BeforeClass
    public static void startStandins() {
        standins();
    }

    private static boolean logged(String line) {
        // Matches by prefix on the HydraManager tag, so text after the expected line still counts.
        return ShadowLog.getLogsForTag("HydraManager").stream().anyMatch(l -> l.msg.startsWith(line));
    }

    @Test
    public void theConnectionLogsInAndOutPassesOnEventsSubscribesAndCalls() {
        // The deferred services load the library and start Hydra: connected, no user yet.
        SharedConfig.getInstance().setAgreeConceal(true);
        // With consent recorded, the deferred services start Hydra, which is left in Anonymous
        // with no user.
        app().initDeferredServices();
        assertEquals(Hydra.State.Anonymous, Hydra.getState());

        final List<String> events = new ArrayList<>();
        final KickOffData[] kickOff = {null};
        // Login, logout and token events go into events in order; the kick-off is kept whole so
        // that its fields can be checked.
        HydraManager.getInstance().addListener(new HydraListener() {
            @Override
            public void onLogin(int result, String reason) {
                events.add("login " + result);
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }

            @Override
            public void onKickOff(KickOffData data) {
                kickOff[0] = data;
            }

            @Override
            public void onTokenEvent(int event, String detail) {
                events.add("token " + event + " " + detail);
            }
        });
        HydraManager.getInstance().login(50000777L);
        // Login has taken effect by the time it returns, so state and user id are checked at once.
        assertEquals(Hydra.State.LogedIn, Hydra.getState());
        assertEquals(50000777L, Hydra.getUserId());

        // The kick-off detail is JSON; its appid, uid and tokenHash come through as KickOffData
        // fields.
        HydraDelegateHolders.getInstance().onKickoff(1, "{\"appid\":\"k12tutor1v1And\",\"uid\":50000777,\"tokenHash\":\"ab12\"}");
        assertEquals("k12tutor1v1And", kickOff[0].getAppid());
        assertEquals(50000777L, kickOff[0].getUid());
        assertEquals("ab12", kickOff[0].getTokenHash());
        // Delegates that drop themselves during a kick-off leave the others their call.
        class OneShot implements Hydra.Delegate {
            public void onStateChanged(Hydra.State oldState, Hydra.State newState) {}
            public void onConnectionChanged(Hydra.ConnectionState state) {}
            public void onKickoff(int cause, String message) { Hydra.removeDelegate(this); }
            public void onTokenEvent(long expiredAt, int eventCode, String message) {}
        }
        // Two delegates that remove themselves in onKickoff; the next kick-off must still reach
        // the listener, which shows that their removal did not cut off the others.
        Hydra.addDelegate(new OneShot());
        Hydra.addDelegate(new OneShot());
        kickOff[0] = null;
        HydraDelegateHolders.getInstance().onKickoff(1, "{\"uid\":50000777}");
        assertEquals(50000777L, kickOff[0].getUid());
        // Only the code 2 and the message reach the listener; the expiry time is not recorded.
        HydraDelegateHolders.getInstance().onTokenEvent(0L, 2, "expiring");

        HydraManager.getInstance().logout();
        assertEquals(Hydra.State.Anonymous, Hydra.getState());
        assertEquals(0L, Hydra.getUserId());
        // Kick-offs go to kickOff, not events, so the list holds only the login result, the token
        // event and the logout.
        assertEquals(Arrays.asList("login 200", "token 2 expiring", "logout"), events);

        // Groups and calls, which nothing in the app makes yet: the native side keeps the groups
        // and hands their messages to the listeners; this stand-in hosts no service.
        Hydra.hydra().subscribeStrGroups(Collections.singletonList("class-1"));
        Hydra.hydra().subscribeDigitGroups(Collections.singletonList(new DigitGroup(7, 8)));
        assertTrue(logged("subscribed s:class-1"));
        assertTrue(logged("subscribed d:7:8"));
        final List<String> received = new ArrayList<>();
        Hydra.hydra().addListener(new Hydra.Listener() {
            @Override
            public void onRecv(ServiceId serviceId, Message message) {
            }

            @Override
            public void onRecv(ServiceId serviceId, String group, Message message) {
                received.add(group + " " + message.getContext() + " " + message.getHeaders().get("seq"));
            }

            @Override
            public void onRecv(ServiceId serviceId, DigitGroup group, Message message) {
            }
        });
        HashMap<String, String> headers = new HashMap<>();
        headers.put("seq", "5");
        // A string-group message with its service, group, context, headers and data reaches the
        // string-group onRecv.
        HydraListenerHolders.getInstance().onRecv("edu", "notice", "class-1", "lesson", headers, "json", "{}".getBytes());
        assertEquals(Collections.singletonList("class-1 lesson 5"), received);

        Message request = new Message(new Data("json", "{}".getBytes()));
        final Object[] failed = new Object[3];
        // With no service hosted, the call fails with 404 before rpc returns, handing back its own
        // session and request.
        long session = Hydra.hydra().rpc(new ServiceId("edu", "echo"), request, new Hydra.RPCCompletion() {
            @Override
            public void onSuccess(long session, ServiceId serviceId, Message retMsg) {
                fail("no service answers");
            }

            @Override
            public void onFailed(long session, ServiceId serviceId, Code code, Message reqMsg) {
                failed[0] = session;
                failed[1] = code.getCode();
                failed[2] = reqMsg;
            }
        });
        assertArrayEquals(new Object[] {session, 404, request}, failed);
        // A service's answer, as the native side hands it back, keeps its headers.
        final Message[] answer = {null};
        // A completion proxy fed code 200 takes the success path and passes the headers into the
        // answer.
        new HydraJNIProxy.RPCCompletionProxy(new ServiceId("edu", "echo"), request, new Hydra.RPCCompletion() {
            @Override
            public void onSuccess(long session, ServiceId serviceId, Message retMsg) {
                answer[0] = retMsg;
            }

            @Override
            public void onFailed(long session, ServiceId serviceId, Code code, Message reqMsg) {
            }
        }).onRPCComplete(session, 200, "", "echo", headers, "json", "{}".getBytes());
        assertEquals("5", answer[0].getHeaders().get("seq"));
    }
}

package com.edu.base.edubase.receivers;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.edu.base.base.utils.RxBus;
import com.edu.base.edubase.R;
import com.edu.base.edubase.commands.HomeKeyPressedCommand;
import com.edu.base.edubase.commands.IncomingPhoneCallCommand;
import com.edu.base.edubase.commands.ScreenCommand;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Job 28: the system broadcasts the watcher turns into commands, state, event logs and the
 * network fan-out to the managers and the session.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastWatcherTest {

    @BeforeClass
    public static void startStandins() {
        standins();
    }

    /** The log server's entries with the given action, their nettype. */
    private static List<String> loggedNetTypes(String action) {
        List<String> types = new ArrayList<>();
        for (JsonObject entry : loggedEntries(action)) {
            types.add(entry.has("nettype") ? entry.get("nettype").getAsString() : null);
        }
        return types;
    }

    /** The params of the app lifecycle stats the API stand-in received. */
    private static String lifeCycleReports() {
        StringBuilder params = new StringBuilder();
        for (JsonObject r : userActs("EvtAppLifeCycle")) {
            params.append(JsonParser.parseString(r.get("content").getAsString()).getAsJsonObject().get("param").getAsString());
        }
        return params.toString();
    }

    private static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        idle();
    }

    @Test
    public void broadcastsBecomeCommandsStateLogsAndTheNetworkFanOut() {
        loginScreen();
        final List<Object> commands = new ArrayList<>();
        Subscription home = RxBus.getDefault().register(HomeKeyPressedCommand.class).subscribe(commands::add);
        Subscription screen = RxBus.getDefault().register(ScreenCommand.class).subscribe(commands::add);
        Subscription call = RxBus.getDefault().register(IncomingPhoneCallCommand.class).subscribe(commands::add);

        // Home key: "homekey" posts the command, the recent-apps reason does not.
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertTrue(commands.isEmpty());
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals(1, commands.size());
        assertTrue(commands.get(0) instanceof HomeKeyPressedCommand);

        // Screen off and on: the app's screen state and the commands.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(app().isScreenOn());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(app().isScreenOn());
        assertTrue(commands.get(1) instanceof ScreenCommand && commands.get(2) instanceof ScreenCommand);

        // Network lost: the disconnect toast through the fan-out; back on WiFi: the lifecycle
        // report of the new state, and the logs from then on name WiFi.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(app().getString(R.string.net_disconnect), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("the lifecycle report of the network back", () -> lifeCycleReports().contains("NetWorkInfo{type=0"));

        // A ringing phone: the command and the "phone_incoming" event; an outgoing call: "phone_outgoing".
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertTrue(commands.get(commands.size() - 1) instanceof IncomingPhoneCallCommand);
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
        home.unsubscribe();
        screen.unsubscribe();
        call.unsubscribe();

        // The event logs go to the log server on the log heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("the phone events at the log server",
                () -> !loggedNetTypes("phone_incoming").isEmpty() && !loggedNetTypes("phone_outgoing").isEmpty());
        assertEquals("WiFi", loggedNetTypes("phone_incoming").get(0));
        assertEquals(1, loggedNetTypes("phone_outgoing").size());
    }
}

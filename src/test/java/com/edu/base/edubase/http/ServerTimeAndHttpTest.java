package com.edu.base.edubase.http;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;

import android.os.SystemClock;

import com.edu.base.base.utils.ISmartHostParse;
import com.edu.base.base.utils.SmartDns;
import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.utils.BaseModelHelper;
import com.edu.base.edubase.utils.HttpFactory;
import com.edu.base.edubase.utils.HttpProxyFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.android.tutor.biz.models.AgreementManager;
import com.yy.android.tutor.biz.models.Session;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import standins.Standins;

/**
 * Jobs 29 and 30: the server clock (NTP through the time stand-in, the offset from HTTP Date
 * headers) and the HTTP stack (headers that the API stand-in acts on, 401, HTTP-DNS, proxy, BS2
 * host rolling; 499/1070 is VersionUpdateTest's). The first method starts the process.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerTimeAndHttpTest {

    @BeforeClass
    public static void startStandins() {
        standins();
    }

    /** The params of the user-act stats of an event that the API stand-in received. */
    private static String statParams(String eventId) {
        StringBuilder params = new StringBuilder();
        for (JsonObject r : userActs(eventId)) {
            JsonObject content = JsonParser.parseString(r.get("content").getAsString()).getAsJsonObject();
            params.append(r.get("label").getAsString()).append(' ').append(r.get("result").getAsString())
                    .append(' ').append(content.get("param").getAsString()).append('\n');
        }
        return params.toString();
    }

    @Test
    public void clockFromTheHttpDateThenFromNtp() {
        long start = System.currentTimeMillis(), startElapsed = SystemClock.elapsedRealtime();
        loginScreen();

        // The first API answer's Date header (whole seconds) sets the server clock offset: the
        // server time it gives was a whole second at the moment of that answer.
        await("an API answer", () -> !standins().api.reports("report/user-act").isEmpty());
        long offset = RxServiceBuilder.getServerTimeOffset();
        long wholeSecond = Math.floorDiv(offset + SystemClock.elapsedRealtime(), 1000) * 1000;
        assertTrue(wholeSecond >= offset + startElapsed);
        assertTrue(wholeSecond >= start - 1000 && wholeSecond <= System.currentTimeMillis());

        // NTP: the first server of the list is asked, at the time stand-in; the sync is reported.
        await("the time sync", () -> statParams("EvtTimeSyncResult").startsWith("ntp.sjtu.edu.cn success "));
        String clockOffset = statParams("EvtTimeSyncResult").replaceAll("(?s).*clockOffset: (-?\\d+).*", "$1");
        assertTrue(clockOffset, Math.abs(Long.parseLong(clockOffset)) < 5000);
        // The server clock runs on the elapsed time since boot, whatever the device clock does.
        long before = BaseModelHelper.getCurrentServerTimeMillis();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertEquals(before + 60000, BaseModelHelper.getCurrentServerTimeMillis());
    }

    @Test
    public void httpStackReloginDnsProxyAndBs2Rolling() throws Exception {
        loginScreen();
        Standins s = standins();

        // HTTP-DNS: the hosts prefetched at the start resolve to what parseHost answered.
        await("the prefetched hosts", () -> SmartDns.Instance.getHostParse().queryHostIPs("download.files-service.example") != null);
        List<InetAddress> resolved = SmartDns.Instance.lookup("download.files-service.example");
        assertEquals(1, resolved.size());
        assertEquals(Standins.HOST, resolved.get(0).getHostAddress());

        // A session, then the server forgets it: the next call gets 401 and the app logs in again.
        s.account.setPassword("13800000030", "secret30");
        Session.INSTANCE().login("13800000030", "secret30", null);
        await("the API session", () -> Session.INSTANCE().isLogin());
        long uid = s.account.account("13800000030").uid;
        String sid = BaseSharedObjects.INSTANCE.getSid();
        assertEquals(Collections.singletonList(sid), s.api.sessionsOf(uid));
        HttpURLConnection expire = (HttpURLConnection) new URL("http://" + Standins.HOST + ":" + Standins.API_PORT + "/api/v2/session").openConnection();
        expire.setRequestMethod("DELETE");
        expire.setRequestProperty("Authorization", "Bearer " + sid);
        assertEquals(200, expire.getResponseCode());
        AgreementManager.INSTANCE().get(null, true).subscribe(a -> { }, t -> { });
        await("the new session", () -> {
            List<String> sids = s.api.sessionsOf(uid);
            return sids.size() == 1 && !sids.get(0).equals(sid) && sids.get(0).equals(BaseSharedObjects.INSTANCE.getSid());
        });

        // The proxy fetches a URL for the app through the API server, but never its own host.
        String target = "http://localhost:" + Standins.API_PORT + "/api/v2/deploy/bizconfigs.json";
        Response proxied = HttpProxyFactory.proxy(new Request.Builder().url(target).build());
        assertEquals(200, proxied.code());
        assertTrue(proxied.body().string().contains("HeartbeatIntervalMillis"));
        assertNull(HttpProxyFactory.proxy(new Request.Builder().url(HttpProxyFactory.PROXY_URL).build()));

        // BS2: a download host that fails rolls to the backup host; each failure is reported.
        final String cdn = "b30.bs2cdn.eduhost.example", dl = "b30.bs2dl.eduhost.example";
        final ISmartHostParse hosts = SmartDns.Instance.getHostParse();
        hosts.queryHostsIPs(new String[]{cdn, dl});
        await("the BS2 hosts", () -> hosts.queryHostIPs(cdn) != null && hosts.queryHostIPs(dl) != null);
        try {
            HttpFactory.tryGetExistHttpClientFromURL().newCall(new Request.Builder().url("http://" + cdn + "/obj30").build()).execute();
            fail("nothing serves the BS2 hosts here");
        } catch (IOException expected) {
            // both hosts failed
        }
        await("the errors of both hosts", () -> statParams("EvtApiErrors").contains("GET http://" + cdn + "/obj30")
                && statParams("EvtApiErrors").contains("GET http://" + dl + "/obj30"));
    }
}

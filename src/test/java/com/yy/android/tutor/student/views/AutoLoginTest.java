package com.yy.android.tutor.student.views;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.edu.base.edubase.models.SharedConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.android.tutor.student.views.v3.web.activity.AppointmentWebActivity;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Job 8: the auto-login of the login screen (intent extra auto_login=true) from what an earlier run
 * saved: a uid with the account's refresh token, else the login name with the password's hash.
 * Either way the login screen hands the account token to the visitor page, as after an SMS login.
 * The first method needs a fresh process: the account SDK keeps the settings of the app it started
 * with, and a session from an earlier login is logged out (its tokens revoked) on the next start.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutoLoginTest {

    @BeforeClass
    public static void startStandins() {
        standins();
    }

    /** Starts the app with auto_login=true, phone-state permission granted on an earlier run. */
    private static Intent autoLogin() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SharedConfig.getInstance().setAgreeConceal(true);
        Intent extras = new Intent().putExtra("auto_login", true);
        LoginDispatchActivity login = launchApp(extras);
        await("the visitor page", login::isFinishing);
        Intent visitor = shadowOf(login).getNextStartedActivity();
        assertEquals(AppointmentWebActivity.class.getName(), visitor.getComponent().getClassName());
        return visitor;
    }

    @Test
    public void autoLoginUsesTheSavedUidWithTheRefreshToken() throws Exception {
        long uid = standins().account.setPassword("13900000008", "Secret-8").uid;
        // What an earlier run left: its account login (as the app sends it) and the saved settings.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + standins().account.port() + "/appToken").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"grantType\":\"password\",\"account\":\"13900000008\",\"password\":\""
                    + sha1Hex(sha1Hex("Secret-8")) + "\"}").getBytes("UTF-8"));
        }
        JsonObject earlier = new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("content");
        String refresh = earlier.get("refreshToken").getAsString();
        SharedPreferences account = app().getSharedPreferences("EDUACCOUNT_PREF_NAME", Context.MODE_PRIVATE);
        account.edit().putString("USERID", String.valueOf(uid)).putString("TOKEN", refresh).commit();
        SharedConfig.getInstance().putString("uid_pref_key", String.valueOf(uid));
        SharedConfig.getInstance().putString("STUDENT_LOGIN_NAME_PREF_KEY", "13900000008");

        Intent visitor = autoLogin();
        assertEquals("13900000008", visitor.getStringExtra("mobile"));
        String token = visitor.getStringExtra("token");
        assertEquals(uid, standins().account.uidOfToken(token));
        assertNotEquals(earlier.get("accessToken").getAsString(), token);
        // The refresh token is used up and the new one kept for the next time.
        assertNotEquals(refresh, account.getString("TOKEN", refresh));
    }

    @Test
    public void autoLoginWithoutAUidUsesTheSavedNameAndPassHash() throws Exception {
        long uid = standins().account.setPassword("13900000006", "Secret-6").uid;
        // Saved by a password login: the name and sha1hex(password); sent as its sha1hex again,
        // the value a typed password gives.
        SharedConfig.getInstance().putString("user_name_pref_key", "13900000006");
        SharedConfig.getInstance().putString("password_hash_pref_key", sha1Hex("Secret-6"));
        SharedConfig.getInstance().putString("STUDENT_LOGIN_NAME_PREF_KEY", "13900000006");

        Intent visitor = autoLogin();
        assertEquals("13900000006", visitor.getStringExtra("mobile"));
        assertEquals(uid, standins().account.uidOfToken(visitor.getStringExtra("token")));
    }
}

package com.yy.android.tutor.student.views;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.base.edubase.managers.MiscManager;
import com.edu.base.edubase.models.SharedConfig;
import com.pinyin.PinyinConverter;
import com.yy.android.tutor.biz.models.Session;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.common.views.controls.EditTextEx2;
import com.yy.android.tutor.student.views.areacode.LetterLocationView;
import com.yy.android.tutor.student.views.v3.web.activity.AppointmentWebActivity;
import com.yy.android.tutor.stuonetoone.R;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standins.AccountServer;

/**
 * Jobs 4-7 and 9: the SMS code and the SMS login on the login screen, the area-code picker, the
 * register link, and the password login of LiteLoginActivity's form through to the API session.
 * One app process, methods in name order: the password login runs before any SMS login leaves
 * its visitor-page interceptor on the session, and the SMS login after the code request whose
 * resend lock it waits out.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginScreenTest {

    @BeforeClass
    public static void startStandins() {
        standins();
    }

    private static EditText field(Activity screen, int id) {
        return ((EditTextEx2) screen.findViewById(id)).getEdit();
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    /**
     * The texts of the tips dialogs (BaseLoginActivity.showTipsDialog) that a screen shows now.
     * The screens of earlier steps stay resumed here and answer the login callbacks as well.
     */
    private static List<String> tips(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(R.id.conceal_content);
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && owner != screen) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (text != null && d.isShowing() && owner == screen) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static String lastTip(Activity screen) {
        List<String> texts = tips(screen);
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /** What each row of a list shows ("name code", or the title alone), bound by its own adapter. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.bindViewHolder(holder, i);
            TextView code = holder.itemView.findViewById(R.id.area_code);
            TextView name = holder.itemView.findViewById(code == null ? R.id.tips_view : R.id.area_text);
            rows.add(name.getText() + (code == null || code.length() == 0 ? "" : " " + code.getText()));
        }
        return rows;
    }

    private static int seconds(TextView countdown) {
        return Integer.parseInt(countdown.getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void areaCodePickerListsSortsSearchesAndReturnsTheTappedCode() {
        // A stored code keeps its digits on the label: only the leading "00" becomes "+".
        SharedConfig.getInstance().putString("STUDENT_AREA_CODE_PREF_KEY", "00500");
        LoginDispatchActivity login = loginScreen();
        TextView label = login.findViewById(R.id.area_code_text);
        assertEquals("+500", label.getText().toString());

        click(label);
        AreaCodeActivity picker = next(login, AreaCodeActivity.class);
        RecyclerView list = picker.findViewById(R.id.area_code_view);
        RecyclerView index = picker.findViewById(R.id.letter_location_view);
        // The commonly used codes under their title, then all codes by pinyin under letter titles.
        List<String> rows = rows(list);
        assertEquals(Arrays.asList("常用", "中国大陆 +86", "中国香港 +852"), rows.subList(0, 3));
        List<String> titles = new ArrayList<>();
        String last = "";
        for (String row : rows.subList(rows.indexOf("A"), rows.size())) {
            if (row.indexOf(' ') < 0) {
                titles.add(row);
                continue;
            }
            String py = PinyinConverter.toPinyin(row.substring(0, row.indexOf(' ')));
            assertTrue(row, py.startsWith(titles.get(titles.size() - 1).toLowerCase()) && py.compareTo(last) >= 0);
            last = py;
        }
        assertEquals(2, Collections.frequency(rows, "中国香港 +852"));
        // The letter index lists them; a tap on a letter brings its title to the top.
        List<String> letters = new ArrayList<>(titles);
        Collections.sort(letters);
        assertEquals(letters, titles);
        letters.add(0, "常用");
        assertEquals(letters, rows(index));
        click(index.findViewHolderForAdapterPosition(letters.indexOf("C")).itemView);
        assertEquals(rows.indexOf("C"), ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        // Search by pinyin, or by Chinese; an empty box brings the whole list and the index back.
        EditText search = field(picker, R.id.area_search);
        search.setText("xianggang");
        assertEquals(Collections.singletonList("中国香港 +852"), rows(list));
        assertEquals(View.GONE, index.getVisibility());
        search.setText("");
        assertEquals(rows, rows(list));
        assertEquals(View.VISIBLE, index.getVisibility());
        search.setText("香港");
        assertEquals(Collections.singletonList("中国香港 +852"), rows(list));
        idle();

        // A tap returns the code to the login screen's label.
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.area_text));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("+852", result.getStringExtra("AREACODE"));
        shadowOf(login).receiveResult(picker.getIntent(), Activity.RESULT_OK, result);
        assertEquals("+852", label.getText().toString());

        // An index bound to no letters takes a touch.
        LetterLocationView none = new LetterLocationView(picker);
        none.bindData(new ArrayList<>());
        none.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void passwordLoginSendsTheDoubleHashAndOpensTheApiSession() throws Exception {
        AccountServer.Account account = standins().account.setPassword("13900000009", "Secret-9");
        standins().api.setHeartbeatIntervalMillis(1500);
        loginScreen();
        LiteLoginActivity form = Robolectric.buildActivity(LiteLoginActivity.class).setup().get();
        EditText name = field(form, R.id.user_name);
        EditText password = field(form, R.id.password);
        View login = form.findViewById(R.id.login_button);
        // Login is enabled only while both fields hold text, whichever changed last.
        password.setText("wrong");
        assertFalse(login.isEnabled());
        name.setText("13900000009");
        assertTrue(login.isEnabled());
        name.setText("");
        assertFalse(login.isEnabled());
        name.setText("13900000009");
        assertTrue(login.isEnabled());

        // A wrong password: the account server refuses it and the form says so.
        click(login);
        await("the refusal", () -> "登录失败".equals(lastTip(form)));
        assertFalse(Session.INSTANCE().isLogin());

        // The typed password goes out as sha1hex(sha1hex(password)), which the stand-in checks;
        // the account token then opens the API session.
        password.setText("Secret-9");
        click(login);
        await("the API session", () -> Session.INSTANCE().isLogin());
        String sid = Session.INSTANCE().getId();
        assertEquals(Collections.singletonList(sid), standins().api.sessionsOf(account.uid));
        assertEquals(account.uid, Session.INSTANCE().getUser().getUid());
        // Saved for the next start: the name and the hash (sha1hex), never the password.
        assertEquals("13900000009", Session.INSTANCE().getSavedLoginName());
        assertEquals(sha1Hex("Secret-9"), Session.INSTANCE().getSavedPassHash());
        // The login fan-out reaches the MiscManager in use, then the heartbeat and the business
        // configs follow.
        java.lang.reflect.Field misc = AppSharedObjects.class.getDeclaredField("mMiscManager");
        misc.setAccessible(true);
        assertSame(MiscManager.getInstance(), misc.get(AppSharedObjects.INSTANCE));
        await("a keepalive", () -> !standins().api.keepAlives(sid).isEmpty());
        await("the business configs", () -> MiscManager.getInstance().getBizConfigs().getHeartbeatIntervalMillis() == 1500);
    }

    @Test
    public void registerLinkOpensTheVisitorPageWithoutAToken() {
        LoginDispatchActivity login = loginScreen();
        field(login, R.id.user_mobile).setText("13900000007");
        click(login.findViewById(R.id.go_to_register));
        assertTrue(login.isFinishing());
        AppointmentWebActivity visitor = next(login, AppointmentWebActivity.class);
        assertEquals("13900000007", visitor.getIntent().getStringExtra("mobile"));
        assertEquals("", visitor.getIntent().getStringExtra("saveareacode"));
        assertFalse(visitor.getIntent().hasExtra("token"));
        // Without a token the page registers the number as a prospect only.
        await("the prospect", () -> !standins().api.cases().isEmpty());
        Map<String, Object> lead = standins().api.cases().get(0);
        assertEquals("13900000007", lead.get("phone"));
        assertEquals(true, lead.get("prep"));
    }

    @Test
    public void requestingAnSmsCodeStartsTheCountdownAndRefusesEmptyOrShortNumbers() {
        SharedConfig.getInstance().putString("STUDENT_AREA_CODE_PREF_KEY", "00852");
        LoginDispatchActivity login = loginScreen();
        assertEquals("+852", ((TextView) login.findViewById(R.id.area_code_text)).getText().toString());
        TextView send = login.findViewById(R.id.input_verify_code);
        EditText mobile = field(login, R.id.user_mobile);
        click(send);
        assertEquals(app().getString(R.string.register_account_input_hint), lastTip(login));
        mobile.setText("12345");
        click(send);
        assertEquals(app().getString(R.string.register_tips_account_error), lastTip(login));

        // The code goes to the area code and the number.
        mobile.setText("61234567");
        click(send);
        await("the sent toast", () -> app().getString(R.string.send_sms_code_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(standins().account.smsCode("0085261234567"));
        int left = seconds(send);
        assertTrue(send.getText().toString(), left > 55 && left <= 60);
        assertEquals(app().getString(R.string.login_btn_resend, left), send.getText().toString());
        // Until it runs out another request is refused, also on a new start of the screen.
        click(send);
        assertEquals(app().getString(R.string.acquire_sms_count_down, left), lastTip(login));
        TextView again = launchApp(null).findViewById(R.id.input_verify_code);
        assertTrue(again.getText().toString(), seconds(again) > 50 && seconds(again) <= 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(app().getString(R.string.login_btn_resend_no_sec), send.getText().toString());
        assertEquals(app().getString(R.string.login_btn_resend_no_sec), again.getText().toString());
    }

    @Test
    public void smsLoginWithTheCodeOpensTheVisitorPageWithTheToken() {
        LoginDispatchActivity login = loginScreen();
        // The resend lock of the earlier request runs out first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        field(login, R.id.user_mobile).setText("13900000005");
        click(login.findViewById(R.id.input_verify_code));
        await("the code", () -> standins().account.smsCode("13900000005") != null);
        String code = standins().account.smsCode("13900000005");

        // Next wants the number, the 6-digit code and the ticked agreement box.
        View next = login.findViewById(R.id.next_button);
        EditText codeField = field(login, R.id.user_verify_code);
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        assertFalse(next.isEnabled());
        login.findViewById(R.id.student_login_cb_agreement).performClick();
        assertTrue(next.isEnabled());
        // A refused code shows the failure dialog. Quick taps that overtake a running login
        // cancel it (CANCELLED, a code the message switch does not list): failure text too.
        next.performClick();
        next.performClick();
        next.performClick();
        await("three refusals", () -> tips(login).size() == 3);
        assertEquals(Collections.nCopies(3, "登录失败"), tips(login));
        assertFalse(login.isFinishing());

        codeField.setText(code);
        click(next);
        await("the visitor page", login::isFinishing);
        Intent visitor = shadowOf(login).getNextStartedActivity();
        assertEquals(AppointmentWebActivity.class.getName(), visitor.getComponent().getClassName());
        assertEquals("13900000005", visitor.getStringExtra("mobile"));
        assertEquals("", visitor.getStringExtra("saveareacode"));
        long uid = standins().account.account("13900000005").uid;
        assertEquals(uid, standins().account.uidOfToken(visitor.getStringExtra("token")));
        assertTrue(login.isFinishing());
        assertEquals("13900000005", SharedConfig.getInstance().getString("STUDENT_LOGIN_NAME_PREF_KEY"));
        assertEquals(String.valueOf(uid), SharedConfig.getInstance().getString("uid_pref_key"));
    }
}

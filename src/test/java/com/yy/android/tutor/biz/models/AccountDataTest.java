package com.yy.android.tutor.biz.models;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;

import com.edu.base.edubase.models.Grade;
import com.edu.base.edubase.models.Passport;
import com.edu.base.edubase.models.RegisterExt;
import com.edu.base.edubase.models.Role;
import com.edu.base.edubase.models.Student;
import com.edu.base.edubase.models.Subject;
import com.edu.base.edubase.models.Teacher;
import com.edu.base.edubase.models.UrlForward;
import com.edu.base.edubase.models.User;
import com.edu.base.edubase.models.ApiHttpError;
import com.yy.android.tutor.common.views.BrowserActivity;
import com.yy.android.tutor.stuonetoone.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.observers.TestSubscriber;
import standins.ApiServer;

/**
 * Jobs 21 and 22: the agreement data and the user data calls of a logged-in student, against the
 * API stand-in. The login is the user's: an SMS login on the launcher, then the background
 * re-login that a logged-in screen runs, which opens the API session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDataTest {

    @BeforeClass
    public static void startStandins() {
        standins();
    }

    private static final String PHONE = "13900002101";

    /** Logs PHONE in as a user does, once per app process, and returns its uid when the API session is open. */
    private static long logIn() {
        if (Session.INSTANCE() == null || !Session.INSTANCE().isLogin()) {
            smsLogin(PHONE);
            assertTrue(Session.INSTANCE().loginBackgroundMode());
            await("the API session", () -> Session.INSTANCE().isLogin());
        }
        return Session.INSTANCE().getUser().getUid();
    }

    @Test
    public void agreementsAreFetchedAtLoginRefreshedWhenForcedAndConfirmed() {
        long uid = logIn();
        AgreementManager agreements = AgreementManager.INSTANCE();
        String main = AgreementManager.MAIN_TYPE;
        // The login fan-out fetched them; get(type) only reads that cache.
        await("the agreements fetched at login", () -> agreements.get(main) != null);
        assertTrue(agreements.get(main).needConfirm());
        assertEquals(1, agreements.get(main).nw.versionId);
        Agreement soft = agreements.get(AgreementManager.SOFT_TYPE);
        assertEquals(app().getString(R.string.user_soft_agreement_title), soft.getTitle());
        assertFalse(soft.needConfirm());
        assertNull(agreements.get("no.such.agreement"));

        int v2 = standins().api.publishAgreement(main, "用户协议", "用户协议", "2.0", "", ApiServer.NEED_CONFIRM);
        assertEquals("the cache answers unless forced", 1, value(agreements.get(main, false)).nw.versionId);
        Agreement fetched = value(agreements.get(main, true));
        assertEquals(v2, fetched.nw.versionId);
        assertEquals("2.0", fetched.nw.versionName);
        assertNotNull("the local soft agreement stays", agreements.get(AgreementManager.SOFT_TYPE));

        assertEquals(v2, value(agreements.confirm(main, v2)).versionId);
        assertEquals(v2, standins().api.ackedVersion(uid, main));
        assertTrue(agreements.get(main).isAgreed());
        assertNotNull(agreements.get(main).acked.ackTime);
        assertNull(value(agreements.get(main, true)).nw);
        assertEquals(404, ((ApiHttpError) call(agreements.confirm(main, 99)).getOnErrorEvents().get(0)).getErrorCode());
    }

    @Test
    public void userCallsAnswerForTheLoggedInStudent() {
        String phone = PHONE;
        long uid = logIn();
        UserManager users = UserManager.INSTANCE();
        ApiServer api = standins().api;

        // The student by uid, then from the cache.
        User me = value(users.getUserById(uid));
        assertTrue(me instanceof Student);
        assertEquals(phone, me.getMobile());
        assertEquals(Role.Student, me.getRole());
        assertSame(me, users.getCacheUser(uid));
        TestSubscriber<User> none = call(users.getUserById(0));
        none.assertNoValues();
        none.assertCompleted();

        // The class teacher, a science teacher with science's own corner icon.
        long teacher = api.addUser(ApiServer.TEACHER, "王老师", "13900009001");
        api.user(teacher).subject = Subject.Science.getCode();
        api.assignClassTeacher(uid, teacher);
        Teacher classTeacher = (Teacher) value(users.getMainTeacher(0));
        assertEquals("王老师", classTeacher.getDisplayName());
        assertEquals(Subject.Science, classTeacher.getSubject());
        assertEquals(com.edu.base.edubase.R.drawable.icon_corner_science, classTeacher.getSubject().getResourceId().cornerPreview);
        assertEquals(teacher, value(users.getMainTeacher(uid)).getUid());

        // The help user: an error while there is none, then the service's user, kept in the cache.
        call(users.getHelpUser()).assertError(Throwable.class);
        long support = api.addUser(ApiServer.SUPPORT, "客服", "4000009002");
        api.assignService(uid, support);
        assertEquals(support, value(users.getHelpUser()).getUid());
        api.assignService(uid, teacher);
        assertEquals(support, value(users.getHelpUser()).getUid());
        assertEquals(teacher, value(users.getServiceInfo()).user.getUid());
        assertEquals(teacher, value(users.getServiceInfoBySid(Session.INSTANCE().getId())).user.getUid());

        // The first view; its query's placeholders are filled, the one at index 0 too.
        api.setFirstView("首页", "", "enterh5", "{\"url\":\"http://127.0.0.1:18080/home\",\"query\":\"_TICKET_&uid=_MYUID_\"}", "{}");
        UrlForward forward = value(users.getStudentFirstView());
        assertEquals(UrlForward.Action.ENTERH5, forward.action());
        assertEquals("ticket1&uid=" + uid, forward.createIntent(app(), BrowserActivity.class, true, "ticket1").getStringExtra("query_tag"));

        assertEquals(1, value(users.getStudentLoginType(phone)).getLoginType());
        assertEquals(0, value(users.getStudentLoginType("13900009003")).getLoginType());
        assertFalse(value(users.getTokenBySession()).token.isEmpty());
        assertEquals(uid, value(users.getUsersByMobile(phone)).get(0).getUid());

        // A passport for another phone through its verification code; a wrong code is refused.
        String other = "13900002203";
        value(users.getStudentVerificationCode(other));
        String code = standins().account.smsCode(other);
        assertEquals(1024, ((ApiHttpError) call(users.getStudentPassport(other, "secret", code.equals("000000") ? "111111" : "000000"))
                .getOnErrorEvents().get(0)).getErrorCode());
        assertEquals(other, value(users.getStudentPassport(other, "secret", code)).getLoginName());

        // A parent registered for this student: each argument reaches its own field.
        String parentMobile = "13900002204";
        Passport parent = value(users.registerParent(uid, "", Session.INSTANCE().getUDBToken(), "", parentMobile, "pw",
                Grade.PrimaryState3rd, 0, "app", new RegisterExt("math")));
        assertEquals(parentMobile, parent.getLoginName());
        User parentUser = value(users.getUsersByMobile(parentMobile)).get(0);
        assertEquals(Role.Parent, parentUser.getRole());
        assertEquals(uid, parentUser.getAttachUid());
        assertEquals(Grade.PrimaryState3rd.getCode(), api.user(parentUser.getUid()).grade);
    }
}

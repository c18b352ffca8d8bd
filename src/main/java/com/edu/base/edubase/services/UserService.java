/*
 * Client-side wrappers for the user and session HTTP API. Each public static method builds a
 * client for the private Retrofit interface through RxServiceBuilder and returns its Observable.
 * Request objects are serialized by Gson, with @SerializedName fixing JSON keys where they differ
 * from field names. Replies that describe a user arrive as InnerUser and pass through convertUser,
 * which picks Student, Teacher or plain User from the role code and copies the fields across.
 * Login and service-info replies then wrap that result in SessionUser or ServiceInfo. The
 * remaining methods return the parsed reply unchanged.
 */
package com.edu.base.edubase.services;

import com.edu.base.edubase.BaseSharedObjects;
import com.edu.base.edubase.http.RxServiceBuilder;
import com.edu.base.edubase.models.Grade;
import com.edu.base.edubase.models.KeepAliveInfo;
import com.edu.base.edubase.models.LoginTypeResponse;
import com.edu.base.edubase.models.Passport;
import com.edu.base.edubase.models.RegisterExt;
import com.edu.base.edubase.models.Response;
import com.edu.base.edubase.models.Role;
import com.edu.base.edubase.models.ServiceInfo;
import com.edu.base.edubase.models.SessionUser;
import com.edu.base.edubase.models.Student;
import com.edu.base.edubase.models.Subject;
import com.edu.base.edubase.models.Teacher;
import com.edu.base.edubase.models.UrlForward;
import com.edu.base.edubase.models.User;
import com.edu.base.edubase.models.WebToken;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.functions.Func1;

public class UserService {
    private interface IService {
        @POST("/api/v2/register/parent")
        Observable<Passport> registerParent(@Body RegisterRequest request);

        @POST("/api/v2/session")
        Observable<LoginResponse> login(@Body LoginRequest request);

        @POST("/api/v2/session/keepalive")
        Observable<Response> keepAlive(@Body KeepAliveRequest request);

        @DELETE("/api/v2/session")
        Observable<Response> logout();

        @GET("/api/v2/user/{id}")
        Observable<InnerUser> getUserByUid(@Path("id") long id);

        @GET("/api/v2/user/find-by-mobile")
        Observable<List<InnerUser>> getUserByMobile(@Query("mobile") String mobile);

        @PUT("/api/v2/session/current-user")
        Observable<InnerUser> updateUserInfo(@Body UpdatedUser updatedUser);

        @GET("/api/v2/user/find-class-teacher")
        Observable<InnerUser> getMainTeacher();

        @GET("/api/v2/user/class-teacher/by-uid")
        Observable<InnerUser> getMainTeacherByUid(@Query("uid") long studentUid);

        /**
         * Service here is the nested reply type at the end of this class, not the Android Service.
         */
        @GET("/api/v2/user/service-info")
        Observable<Service> getServiceInfo();

        @GET("/api/v2/user/service-info/by-sid/{sid}")
        Observable<Service> getServiceInfoBySid(@Path("sid") String sid);

        @GET("/api/v2/session/parent-anonymous")
        Observable<Passport> getAnonymousParentPassport(@Query("inviteCode") String inviteCode);

        @GET("/api/v2/strategy/anonymous")
        Observable<UrlForward> getAnonymousAction(@Query("inviteCode") String inviteCode);

        @POST("/api/v2/session/token")
        Observable<WebToken> getTokenBySession();

        @GET("/api/v2/strategy/student/first-view")
        Observable<UrlForward> getStudentFirstView();

        @GET("/api/v2/session/student/verification-code")
        Observable<Response> getStudentVerificationCode(@Query("phone") String phone);

        @GET("/api/v2/session/student")
        Observable<Passport> getStudentPassport(@Query("phone") String phone,
                                                @Query("password") String password,
                                                @Query("verificationCode") String verificationCode);

        @GET("/api/v2/user/loginType")
        Observable<LoginTypeResponse> getStudentLoginType(@Query("mobile") String mobile);
    }

    /**
     * Fills a RegisterRequest from the arguments plus the device id from BaseSharedObjects. grade
     * must be non-null because only its numeric code is sent.
     */
    public static Observable<Passport> registerParent(long uid, String inviteCode, String ticket, String ms1,
                                                      String mobile, String password, Grade grade, long consultUid, String from, RegisterExt ext) {
        RegisterRequest request = new RegisterRequest();
        request.uid = uid;
        request.inviteCode = inviteCode;
        request.ticket = ticket;
        request.ms1 = ms1;
        request.devId = BaseSharedObjects.INSTANCE.getDeviceInfo().getDeviceId();
        request.mobile = mobile;
        request.password = password;
        request.grade = grade.getCode();
        request.consultUid = consultUid;
        request.from = from;
        request.ext = ext;

        return new RxServiceBuilder().build(IService.class).registerParent(request);
    }

    public static Observable<SessionUser> login(long uid, String ticket) {
        // The session id and paid flag come straight from the reply, and the user goes through
        // convertUser. The reply's user must be present, because hasPaid is read from it before
        // conversion.
        return new RxServiceBuilder().build(IService.class).login(new LoginRequest(uid, ticket)).map(new Func1<LoginResponse, SessionUser>() {
            @Override
            public SessionUser call(LoginResponse loginResponse) {
                return new SessionUser(loginResponse.sid, loginResponse.user.hasPaid, convertUser(loginResponse.user));
            }
        });
    }

    public static Observable<Response> keepAlive(boolean boardOpen, String convId, KeepAliveInfo keepAliveInfo) {
        // The boolean becomes whiteboard state 1 or 0 inside KeepAliveRequest.
        return new RxServiceBuilder().build(IService.class).keepAlive(new KeepAliveRequest(boardOpen, convId, keepAliveInfo));
    }

    public static Observable<User> getUserByUid(long uid) {
        return new RxServiceBuilder().build(IService.class).getUserByUid(uid).map(new Func1<InnerUser, User>() {
            @Override
            public User call(InnerUser innerUser) {
                return convertUser(innerUser);
            }
        });
    }

    public static Observable<List<User>> getUsersByMobile(String mobile) {
        // Each InnerUser is converted in order, so the result has the same size and order as the
        // reply list.
        return new RxServiceBuilder().build(IService.class).getUserByMobile(mobile).map(new Func1<List<InnerUser>, List<User>>() {
            @Override
            public List<User> call(List<InnerUser> innerUsers) {
                return convertUsers(innerUsers);
            }
        });
    }

    public static Observable<User> updateUserInfo(UpdatedUser user) {
        return new RxServiceBuilder().build(IService.class).updateUserInfo(user).map(new Func1<InnerUser, User>() {
            @Override
            public User call(InnerUser innerUser) {
                return convertUser(innerUser);
            }
        });
    }

    public static Observable<User> getMainTeacher() {
        return new RxServiceBuilder().build(IService.class).getMainTeacher().map(new Func1<InnerUser, User>() {
            @Override
            public User call(InnerUser innerUser) {
                return convertUser(innerUser);
            }
        });
    }

    /**
     * Unlike the no-argument version, this one passes the student's uid as a query parameter to a
     * separate endpoint.
     */
    public static Observable<User> getMainTeacher(long studentUid) {
        return new RxServiceBuilder().build(IService.class).getMainTeacherByUid(studentUid).map(new Func1<InnerUser, User>() {
            @Override
            public User call(InnerUser innerUser) {
                return convertUser(innerUser);
            }
        });
    }

    public static Observable<ServiceInfo> getServiceInfo() {
        // A reply without a user still yields a ServiceInfo, holding null, since convertUser
        // returns null for null input.
        return new RxServiceBuilder().build(IService.class).getServiceInfo().map(new Func1<Service, ServiceInfo>() {
            @Override
            public ServiceInfo call(Service service) {
                return new ServiceInfo(convertUser(service.user));
            }
        });
    }

    public static Observable<ServiceInfo> getServiceInfoBySid(String sid) {
        return new RxServiceBuilder().build(IService.class).getServiceInfoBySid(sid).map(new Func1<Service, ServiceInfo>() {
            @Override
            public ServiceInfo call(Service service) {
                return new ServiceInfo(convertUser(service.user));
            }
        });
    }

    /**
     * Null input gives null output; otherwise a new domain object is built, never the input
     * itself.
     */
    private static User convertUser(InnerUser user) {
        if (user == null) {
            return null;
        }

        User theTarget;

        // The role code chooses the subclass. A student gets school, grade, lesson time and
        // teacher count. A teacher also gets subject, title, seniority, student count and
        // introduction. Any other role gets a plain User with only the common fields below. Both
        // subclasses read achievement, so it must be present for these roles.
        if (user.role == Role.Student.getCode()) {
            final Student target = new Student();
            target.setSchool(user.school);
            target.setGrade(Grade.codeOf(user.grade));
            target.setLessonTime(user.achievement.lessonTime);
            target.setTeacherCount(user.achievement.teacherCount);

            theTarget = target;
        } else if (user.role == Role.Teacher.getCode()) {
            final Teacher target = new Teacher();
            target.setSchool(user.school);
            target.setGrade(Grade.codeOf(user.grade));
            target.setSubject(Subject.codeOf(user.subject));
            target.setTitle(Teacher.Title.codeOf(user.title));
            target.setSeniority(user.seniority);
            target.setLessonTime(user.achievement.lessonTime);
            target.setStudentCount(user.achievement.studentCount);

            target.setOfficialIntroduct(user.officialIntroduct);
            theTarget = target;
        } else {
            theTarget = new User();
        }

        theTarget.setUid(user.uid);
        theTarget.setRole(Role.codeOf(user.role));
        theTarget.setName(user.name);
        theTarget.setNick(user.nick);
        theTarget.setDisplayName(user.displayName);
        theTarget.setAvatar(user.avatar);
        theTarget.setMobile(user.mobile);
        theTarget.setAttachUid(user.attachUid);
        theTarget.setDesc(user.desc);
        // The server sends seconds, and multiplying by 1000 gives the milliseconds DateTime
        // expects. For example, 60 becomes 60000 ms, one minute past the epoch.
        theTarget.setCreateTime(new DateTime(user.createTime * 1000L));
        theTarget.setUpdatedTime(new DateTime(user.lastModified * 1000L));
        theTarget.setWechat(user.wechat);
        return theTarget;
    }

    private static List<User> convertUsers(Collection<InnerUser> users) {
        // users must be non-null. The list is pre-sized to the input, and null entries come out as
        // null.
        final List<User> results = new ArrayList<>(users.size());
        for (InnerUser user : users) {
            results.add(convertUser(user));
        }
        return results;
    }

    /**
     * The methods from here to logout pass the parsed reply through with no mapping.
     */
    public static Observable<Passport> getAnonymousParentPassportByInvite(String inviteCode) {
        return new RxServiceBuilder().build(IService.class).getAnonymousParentPassport(inviteCode);
    }

    public static Observable<UrlForward> getStudentFirstView() {
        return new RxServiceBuilder().build(IService.class).getStudentFirstView();
    }

    public static Observable<LoginTypeResponse> getStudentLoginType(String phone) {
        return new RxServiceBuilder().build(IService.class).getStudentLoginType(phone);
    }

    public static Observable<Passport> getStudentPassport(String phone, String password, String verifyCode) {
        return new RxServiceBuilder().build(IService.class).getStudentPassport(phone, password, verifyCode);
    }

    public static Observable<Response> getStudentVerificationCode(String phone) {
        return new RxServiceBuilder().build(IService.class).getStudentVerificationCode(phone);
    }

    public static Observable<WebToken> getTokenBySession() {
        return new RxServiceBuilder().build(IService.class).getTokenBySession();
    }

    public static Observable<Response> logout() {
        return new RxServiceBuilder().build(IService.class).logout();
    }

    /**
     * Gson writes these fields under their own names, except ext, which is sent as crmExt.
     */
    public static class RegisterRequest {
        public long uid;
        public String inviteCode;
        public String ticket;
        public String ms1;
        public String devId;
        public String mobile;
        public String password;
        public int grade;
        public long consultUid;
        public String from;
        @SerializedName("crmExt")
        public RegisterExt ext;
    }

    /**
     * Login body; only uid and ticket are sent.
     */
    private static class LoginRequest {
        long uid;
        String ticket;

        public LoginRequest(long uid, String ticket) {
            this.uid = uid;
            this.ticket = ticket;
        }
    }

    /**
     * Serialized as an object with info and whiteboard keys, where whiteboard carries state and
     * convId.
     */
    private static class KeepAliveRequest {

        @SerializedName("info")
        KeepAliveInfo info;

        @SerializedName("whiteboard")
        KeepAliveRequest.Whiteboard whiteboard;

        public KeepAliveRequest(boolean boardOpen, String convId, KeepAliveInfo info) {
            // State is 1 when the board is open and 0 otherwise, so true with conversation id c is
            // sent as state 1, convId c.
            whiteboard = new KeepAliveRequest.Whiteboard(boardOpen ? 1 : 0, convId);
            this.info = info;
        }

        private static class Whiteboard {
            public Whiteboard(int boardOpen, String convId) {
                this.state = boardOpen;
                this.convId = convId;
            }

            @SerializedName("state")
            int state;

            @SerializedName("convId")
            String convId;
        }
    }

    /**
     * Body for updating the current user. Unset int fields are sent as 0, because primitives have
     * no null.
     */
    public static class UpdatedUser {
        public String avatar;
        public String nick;
        public int grade;

        public String school;

        public String desc;

        @SerializedName("password")
        String childBirthday;

        public int seniority;
        public int subject;
    }

    /**
     * Reply to login: the session id plus the user record.
     */
    public static class LoginResponse {
        String sid;
        InnerUser user;
    }

    /**
     * Wire form of a user. role, grade, subject and title are numeric codes that convertUser turns
     * into enums, and createTime and lastModified are in seconds.
     */
    public static class InnerUser {
        long uid;
        int role;
        String name;
        String nick;
        String displayName;
        String avatar;
        String mobile;

        int grade;

        String school;
        LoginAchievement achievement;

        String desc;

        @SerializedName("password")
        String childBirthday;

        long attachUid;

        int seniority;
        int subject;
        String officialIntroduct;
        String wechat;

        /**
         * Filled from the starLevel key and mapped through Teacher.Title.codeOf for teachers only.
         */
        @SerializedName("starLevel")
        int title;
        long createTime;
        long lastModified;

        /**
         * Read from the isPaid key; only login uses it, passing it to SessionUser.
         */
        @SerializedName("isPaid")
        boolean hasPaid;
    }

    /**
     * convertUser uses teacherCount for students and studentCount for teachers, and lessonTime for
     * both.
     */
    public static class LoginAchievement {
        int teacherCount;
        int lessonTime;
        int studentCount;
    }

    /**
     * Reply to both service-info endpoints; only its user is read.
     */
    private static class Service {
        @SerializedName("user") InnerUser user;
    }
}

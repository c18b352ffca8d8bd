/*
 * Keeps an in-memory map of users keyed by uid and wraps the user-related calls of UserService as
 * RxJava Observables, most of which are forwarded unchanged. The cache is filled in two ways: by
 * getUserById after a network fetch, and by getHelpUser under a fixed negative key. getCacheUser
 * only reads from it. The map is a ConcurrentHashMap, so callbacks on other threads can write to
 * it while UI code reads it. onLogout empties it, so data cached for one account does not carry
 * over to the next login.
 */
package com.yy.android.tutor.biz.models;

import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.interfaces.IManager;
import com.edu.base.edubase.models.Grade;
import com.edu.base.edubase.models.LoginTypeResponse;
import com.edu.base.edubase.models.Passport;
import com.edu.base.edubase.models.RegisterExt;
import com.edu.base.edubase.models.Response;
import com.edu.base.edubase.models.ServiceInfo;
import com.edu.base.edubase.models.UrlForward;
import com.edu.base.edubase.models.User;
import com.edu.base.edubase.models.WebToken;
import com.edu.base.edubase.services.UserService;
import com.yy.android.tutor.common.AppSharedObjects;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserManager implements IManager {

    private static final String TAG = "UserManager";
    /**
     * Cache key for the help user. It is negative, so getUserById on a cache miss never sends it
     * to UserService.getUserByUid.
     */
    private final long HELP_UID = -153L;
    /**
     * Holds users by uid plus the help user under HELP_UID. Only onLogout clears it, and nothing
     * here ever removes or expires a single entry.
     */
    private ConcurrentHashMap<Long, User> mCache = new ConcurrentHashMap<>();
    /**
     * Returns the instance held by AppSharedObjects rather than one built here, so every caller
     * shares the same cache.
     */
    public static UserManager INSTANCE() {
        return AppSharedObjects.INSTANCE.getUserManager();
    }

    public Observable<Passport> registerParent(long orgId, String mobileNo, String verifyCode,
                                               String password, String nickname,
                                               String relation, Grade grade, long uid,
                                               String avatarId, RegisterExt registerExt) {
        // The map passes each passport through unchanged, so subscribers get exactly what
        // UserService emits.
        return UserService.registerParent(orgId, mobileNo, verifyCode, password,
                nickname, relation, grade, uid, avatarId, registerExt)
               .map(new Func1<Passport, Passport>() {
            @Override
            public Passport call(Passport passport) {
                return passport;
            }
        });
    }

    /**
     * Keys the entry by the uid inside the returned user, not by the uid that was requested. A
     * null user is logged and skipped, because ConcurrentHashMap rejects null values.
     */
    private void mergeUserToCache(User user) {
        if (user == null) {
            BaseLog.e(TAG, "save user to cache failed, user is null");
            return;
        }
        mCache.put(user.getUid(), user);
    }

    public Observable<Passport> getAnonymousParentPassportByInvite(String invite) {
        return UserService.getAnonymousParentPassportByInvite(invite);
    }

    /**
     * Reads the cache only and never fetches. It returns null if no earlier getUserById or
     * getHelpUser stored this uid.
     */
    public User getCacheUser(long uid) {
        return mCache.get(uid);
    }

    /**
     * On a cache hit this emits the cached help user and completes. Otherwise it fetches service
     * info, emits info.user and completes. A null user inside the info is reported through onError.
     */
    public Observable<User> getHelpUser() {
        return Observable.create(new Observable.OnSubscribe<User>() {

            @Override
            public void call(final Subscriber<? super User> subscriber) {
                // The lookup runs inside OnSubscribe, so each subscription checks the cache again
                // rather than reusing the result from when the Observable was built.
                User helpUser = mCache.get(HELP_UID);

                if (helpUser != null) {
                    subscriber.onNext(helpUser);
                    subscriber.onCompleted();
                } else {
                    getServiceInfo().subscribe(new Action1<ServiceInfo>() {
                        @Override
                        public void call(ServiceInfo info) {
                            if (info != null) {
                                User user = info.user;
                                if (user != null) {
                                    subscriber.onNext(user);
                                    subscriber.onCompleted();
                                    // The user is stored after the subscriber completes, so later
                                    // subscriptions are served from the cache without calling
                                    // getServiceInfo.
                                    mCache.put(HELP_UID, user);
                                } else {
                                    subscriber.onError(new Throwable("null"));
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            subscriber.onError(throwable);
                        }
                    });
                }
            }
        });
    }

    public Observable<User> getMainTeacher(long orderId) {
        // An orderId of 0 selects the UserService overload that takes no order; any other value,
        // including negatives, is passed through.
        if (orderId == 0){
          return UserService.getMainTeacher();
        } else {
          return UserService.getMainTeacher(orderId);
        }
    }

    public Observable<ServiceInfo> getServiceInfo() {
        return UserService.getServiceInfo();
    }

    public Observable<ServiceInfo> getServiceInfoBySid(String corpId) {
        return UserService.getServiceInfoBySid(corpId);
    }
    public Observable<UrlForward> getStudentFirstView() {
        return UserService.getStudentFirstView();
    }
    public Observable<LoginTypeResponse> getStudentLoginType(String username) {
        return UserService.getStudentLoginType(username);
    }

    public Observable<Passport> getStudentPassport(String username, String password, String code) {
        return UserService.getStudentPassport(username, password, code);
    }

    public Observable<Response> getStudentVerificationCode(String username) {
        return UserService.getStudentVerificationCode(username);
    }

    public Observable<WebToken> getTokenBySession() {
        return UserService.getTokenBySession();
    }

    public Observable<User> getUserById(final long uid) {
        return Observable.create(new Observable.OnSubscribe<User>() {

            @Override
            public void call(final Subscriber<? super User> subscriber) {
                // A cached user is emitted even for uid <= 0, for example the help user under
                // HELP_UID.
                User user = mCache.get(uid);

                if (user != null) {
                    subscriber.onNext(user);
                    subscriber.onCompleted();
                    return;
                }
                else if (uid > 0) {
                    UserService.getUserByUid(uid).subscribe(new Action1<User>() {
                        @Override
                        public void call(User user) {
                            // A null user from the service is logged by mergeUserToCache but still
                            // emitted as null to the subscriber.
                            mergeUserToCache(user);
                            subscriber.onNext(user);
                            subscriber.onCompleted();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            subscriber.onError(throwable);
                        }
                    });
                } else {
                    // A missing user with a uid of 0 or below completes with no value and no
                    // error.
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<List<User>> getUsersByMobile(String mobileNo) {
        return UserService.getUsersByMobile(mobileNo);
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
        // This also drops the help user, so the next getHelpUser call fetches service info again.
        mCache.clear();
    }

    @Override
    public void onNetworkConnected() {

    }

    @Override
    public void onNetworkDisconnected() {

    }
}

/*
 * Singleton gateway for miscellaneous HTTP calls declared on a private Retrofit interface:
 * business configs, a per-student session config, user-activity and audio-volume reports, and
 * feedback and environment test reports. Each call builds a fresh service through
 * RxServiceBuilder. The two void report methods subscribe at once, ignore the response and only
 * log failures. Feedback and environment reports hand the request observable back to the caller.
 * The config fetches are wrapped in Observable.create, so each subscription issues its own request
 * and relays the single result. The class also keeps the last BizConfigs handed to setBizConfigs.
 */
package com.edu.base.edubase.managers;

import com.edu.base.base.adapters.IntEnumAdapter;
import com.edu.base.base.utils.UnixDateTimeDeSerializer;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.http.RxServiceBuilder;
import com.edu.base.edubase.interfaces.IManager;
import com.edu.base.edubase.models.AudioVolumeStatics;
import com.edu.base.edubase.models.BizConfigs;
import com.edu.base.edubase.models.ConfigData;
import com.edu.base.edubase.models.DataReporter;
import com.edu.base.edubase.models.EnvReporter;
import com.edu.base.edubase.models.Response;
import com.edu.base.edubase.models.UserActStatics;
import com.edu.base.edubase.utils.BaseModelHelper;
import com.edu.base.edubase.utils.CommonHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class MiscManager implements IManager {

    private static final String TAG = "MiscManager";

    /**
     * Holds the last value given to setBizConfigs; it stays null until then, or until
     * getBizConfigs fills in a default.
     */
    private BizConfigs mBizConfigs = null;

    public static final String kCC = "/api/v2/misc/cc";
    public static final String kUserAct = "/api/v2/misc/report/user-act";

    /**
     * Adapter Gson for reportVolumeStatics, reportEvent and reportFeedback: it applies the common
     * exclusion strategy, reads DateTime through UnixDateTimeDeSerializer and maps
     * DataReporter.Type through IntEnumAdapter; envReport and the two config fetches are built
     * without it.
     */
    public static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(CommonHelper.DefaultGsonExclusionStrategy)
            .registerTypeAdapter(DateTime.class, new UnixDateTimeDeSerializer())
            .registerTypeAdapter(DataReporter.Type.class, new IntEnumAdapter<DataReporter.Type>())
            .create();

    /**
     * Retrofit endpoint declarations, each returning an RxJava Observable of the parsed result;
     * reportEvent's path reuses the public kUserAct constant.
     */
    private interface IService {
        @GET("/api/v2/deploy/bizconfigs.json")
        Observable<BizConfigs> getBizConfigs();

        /**
         * 获取学生主讲次讲老师及airtualroomid等信息
         */
        @GET("/api/v2/session/config")
        Observable<ConfigData> getConfig(
                @Query("student_uid") Long student_uid, @Query("teacher_uid") Long teacher_uid);


        /**
         * The uid goes in the query string, and the statistics object is sent as the serialized
         * request body.
         */
        @POST(kUserAct)
        Observable<Response> reportEvent(@Query("uid") Long uid, @Body UserActStatics data);

        /**
         * 提交反馈信息等
         */
        @POST("/api/v2/misc/report")
        Observable<Response> reportFeedback(@Body DataReporter body);

        @POST("/api/v2/misc/report/test-result")
        Observable<Response> envReport(@Body EnvReporter body);

        @POST("/api/v2/misc/report/audio/volume-statics")
        Observable<Response> reportVolumeStatics(@Body AudioVolumeStatics body);
    }

    private static MiscManager sInstance = null;

    /**
     * Lazily creates the single instance; because the method is synchronized on the class, two
     * threads making the first call at the same time cannot create two instances.
     */
    public synchronized static MiscManager getInstance() {
        if (sInstance == null) {
            sInstance = new MiscManager();
        }
        return sInstance;
    }

    /**
     * Replaces any earlier value, including a default created by getBizConfigs; passing null makes
     * the next getBizConfigs create a fresh default.
     */
    public void setBizConfigs(BizConfigs value) {
        mBizConfigs = value;
        BaseLog.i(TAG, " value: " + value);
    }
    /**
     * Never returns null: when nothing is set, a default-constructed BizConfigs is created, stored
     * and returned on this call and on later calls.
     */
    public BizConfigs getBizConfigs() {
        if (mBizConfigs == null) {
            mBizConfigs = new BizConfigs();
        }
        return mBizConfigs;
    }

    /**
     * Fire-and-forget: the request is subscribed to immediately, the response is ignored and an
     * error is only logged, so callers never learn the outcome.
     */
    public void reportVolumeStatics(AudioVolumeStatics body) {
        new RxServiceBuilder().setAdapterGson(gson).build(IService.class)
                .reportVolumeStatics(body)
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "reportAudioStatics failed.", throwable);
                    }
                });
    }


    public void reportEvent(UserActStatics event) {
        // The uid is taken from BaseModelHelper.myUid() at send time, not from the event object,
        // and the call follows the same fire-and-forget pattern as reportVolumeStatics.
        new RxServiceBuilder().setAdapterGson(gson).build(IService.class)
                .reportEvent(BaseModelHelper.myUid(), event)
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "reportEvent failed.", throwable);
                    }
                });
    }


    /**
     * Returns the request observable without subscribing, so the caller decides when to send and
     * must handle errors itself.
     */
    public Observable<Response> reportFeedback(DataReporter report) {
        return new RxServiceBuilder().setAdapterGson(gson).build(IService.class)
                .reportFeedback(report);
    }

    public Observable<Response> envReport(EnvReporter report) {
        // Uses DataReporter's own adapter Gson rather than this class's gson, so EnvReporter
        // bodies follow that configuration.
        return new RxServiceBuilder().setAdapterGson(DataReporter.getAdapterGson()).build(IService.class)
                .envReport(report);
    }

    public Observable<BizConfigs> getBizConfigsAsync() {
        // Each subscription starts a new request. The inner result is relayed as one onNext
        // followed by onCompleted, and an inner error is logged and relayed through onError.
        return Observable.create(new Observable.OnSubscribe<BizConfigs>() {
            @Override
            public void call(final Subscriber<? super BizConfigs> subscriber) {
                new RxServiceBuilder()
                        .build(IService.class).getBizConfigs()
                        .subscribe(new Action1<BizConfigs>() {
                            @Override
                            public void call(BizConfigs bizConfigs) {
                                // A null body is raised as a NullPointerException instead of being
                                // emitted to the subscriber as a null item.
                                if (bizConfigs == null) {
                                    throw new NullPointerException("null bizConfigs");
                                }

                                BaseLog.i(TAG, bizConfigs.toString());

                                subscriber.onNext(bizConfigs);
                                subscriber.onCompleted();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                BaseLog.e(TAG, "Got BizConfigs fail:", throwable);
                                subscriber.onError(throwable);
                            }
                        });
            }
        });

    }


    /**
     * Uses the same relaying pattern as getBizConfigsAsync, with no adapter Gson set on the
     * builder; both uids are boxed to Long and sent as the student_uid and teacher_uid query
     * parameters.
     */
    public Observable<ConfigData> getConfig(final long studentUid, final long teacherUid) {
        return Observable.create(new Observable.OnSubscribe<ConfigData>() {
            @Override
            public void call(final Subscriber<? super ConfigData> subscriber) {
                new RxServiceBuilder()
                        .build(IService.class).getConfig(studentUid, teacherUid)
                        .subscribe(new Action1<ConfigData>() {
                            @Override
                            public void call(ConfigData configData) {
                                if (configData == null) {
                                    throw new NullPointerException("null bizConfigs");
                                }

                                BaseLog.i(TAG, configData.toString());

                                subscriber.onNext(configData);
                                subscriber.onCompleted();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                BaseLog.e(TAG, "Got BizConfigs fail:", throwable);
                                subscriber.onError(throwable);
                            }
                        });
            }
        });

    }

    /**
     * All four lifecycle hooks are empty: login, logout and network changes leave mBizConfigs
     * untouched and start no request.
     */
    @Override
    public void onLogin() {
    }


    @Override
    public void onLogout() {
    }

    @Override
    public void onNetworkConnected() {
    }

    @Override
    public void onNetworkDisconnected() {
    }

}

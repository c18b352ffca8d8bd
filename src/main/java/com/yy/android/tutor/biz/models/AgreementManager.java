/*
 * Caches agreements by type in a concurrent map, seeded with a soft agreement built from string
 * resources. get(type, forced) answers from the cache, but on a forced call, an empty type or a
 * miss it fetches the whole list and rebuilds the cache; onLogin makes one forced fetch. confirm
 * acknowledges a version and updates the cached Agreement in place, so holders of that object see
 * the change.
 */
package com.yy.android.tutor.biz.models;

import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.CommonApplication;
import com.edu.base.edubase.interfaces.IManager;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.stuonetoone.R;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class AgreementManager implements IManager {
    private static final String TAG = "TApp:AgreementManager";
    public static final String MAIN_TYPE = "main.agreement";
    public static final String SOFT_TYPE = "soft.agreement";
    /**
     * Keyed by Agreement.type; ConcurrentHashMap rejects null keys, so every fetched agreement
     * needs a non-null type.
     */
    private ConcurrentHashMap<String, Agreement> agreements = new ConcurrentHashMap<>();
    /**
     * Fallback with only an acked OnlyRead item, so needConfirm and isAgreed both return false for
     * it.
     */
    private Agreement soft = new Agreement();

    public AgreementManager(CommonApplication app) {
        String title = app.getResources().getString(R.string.user_soft_agreement_title);
        String content = app.getResources().getString(R.string.user_soft_agreement_content);
        soft.type = SOFT_TYPE;
        int versionId = 0;
        soft.acked = AgreementItem.create(versionId, title, content, AgreementItem.OnlyRead);
        agreements.put(SOFT_TYPE, soft);
    }

    /**
     * A forced fetch made just to refill the cache; the empty error action keeps RxJava from
     * raising OnErrorNotImplementedException when the request fails.
     */
    @Override
    public void onLogin() {
        //登录时强制刷新agreement信息
        get(null, true).subscribe(new Action1<Agreement>() {
            @Override
            public void call(Agreement agreement) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onNetworkDisconnected() {

    }

    @Override
    public void onNetworkConnected() {

    }

    /**
     * Synchronous cache lookup with no network access; returns null for an empty or unknown type.
     */
    public Agreement get(String type) {
        if (StringUtils.isEmpty(type)) {
            return null;
        }
        return agreements.get(type);
    }


    /**
     * Promotes item to acked only while a pending new version has the same versionId: with pending
     * 5, a returned 5 clears nw; a returned 4, or no pending version, changes nothing.
     */
    private void update(AgreementItem item) {
        Agreement agreement = agreements.get(item.type);
        if (agreement != null && agreement.nw != null) {
            if (agreement.nw.versionId == item.versionId) {
                agreement.nw = null;
                agreement.acked = item;
            }
        }
    }

    public static AgreementManager INSTANCE() {
        return AppSharedObjects.INSTANCE.getAgreementManager();
    }

    /**
     * Sends one PUT per subscription; the cache is updated before the item is emitted, and errors
     * are logged and forwarded.
     */
    public Observable<AgreementItem> confirm(final String type, final int versionId) {
        return Observable.create(new Observable.OnSubscribe<AgreementItem>() {
            @Override
            public void call(final Subscriber<? super AgreementItem> subscriber) {
                AgreementService.confirm(type, versionId).subscribe(new Action1<AgreementItem>() {
                    @Override
                    public void call(AgreementItem agreementItem) {
                        BaseLog.i(TAG, "confirm :" + agreementItem);
                        update(agreementItem);
                        subscriber.onNext(agreementItem);
                        subscriber.onCompleted();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "get failure: ", throwable);
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }

    public Observable<Agreement> get(final String type, final boolean forced) {
        return Observable.create(new Observable.OnSubscribe<Agreement>() {
            @Override
            public void call(final Subscriber<? super Agreement> subscriber) {
                // Short-circuit order matters: agreement is assigned only when all earlier tests
                // are false, so it is non-null exactly when no request is sent. For example,
                // forced true skips the lookup even for a cached type.
                Agreement agreement = null;

                //命中缓存
                boolean sendRequest = agreements.isEmpty() || forced ||
                        StringUtils.isEmpty(type) ||
                        (agreement = agreements.get(type)) == null;

                if (sendRequest) {
                    AgreementService.get().subscribe(new Action1<List<Agreement>>() {
                        @Override
                        public void call(List<Agreement> fetched) {
                            // Clearing first drops types absent from the response; the soft
                            // agreement is re-added below if the server omitted it.
                            agreements.clear();
                            BaseLog.i(TAG, "agreement :" + fetched);
                            for (Agreement agreement : fetched) {
                                agreements.put(agreement.type, agreement);
                            }

                            if (!agreements.containsKey(SOFT_TYPE)) {
                                //不包含软件协议，加上以前的协议
                                agreements.put(SOFT_TYPE, soft);
                            }

                            // Emits null when type is empty or the response lacked that type.
                            subscriber.onNext(get(type));
                            subscriber.onCompleted();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            BaseLog.e(TAG, "get failure: ", throwable);
                            subscriber.onError(throwable);
                        }
                    });
                } else {
                    subscriber.onNext(agreement);
                    subscriber.onCompleted();
                }
            }
        });
    }
}

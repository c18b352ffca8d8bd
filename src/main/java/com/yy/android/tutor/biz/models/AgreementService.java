/*
 * Builds a fresh Retrofit client on every call for the agreement endpoint: GET returns the full
 * list, and PUT with a Confirm body acknowledges one version and returns the resulting item.
 */
package com.yy.android.tutor.biz.models;

import com.edu.base.base.interfaces.MinifyDisabledObject;
import com.edu.base.edubase.http.RxServiceBuilder;
import com.edu.base.edubase.utils.DefGSon;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

import rx.Observable;

public class AgreementService {

    public static Observable<List<Agreement>> get()  {
        return new RxServiceBuilder().setAdapterGson(DefGSon.gson).build(IService.class)
                .get();
    }

    public static Observable<AgreementItem> confirm(String type, int versionId) {
        return new RxServiceBuilder().setAdapterGson(DefGSon.gson).build(IService.class)
                .confirm(new Confirm(type, versionId));
    }

    /**
     * Request body that the Gson adapter serializes from its private fields type and versionId.
     */
    public static class Confirm implements MinifyDisabledObject {
        private String type;
        private int versionId;

        public Confirm(String type, int versionId) {
            this.type = type;
            this.versionId = versionId;
        }
    }

    private interface IService {
        @GET("/api/v2/agreement")
        Observable<List<Agreement>> get();

        @PUT("/api/v2/agreement")
        Observable<AgreementItem> confirm(@Body Confirm data);

    }
}

/*
 * Requests upload credentials from the server and turns each reply into a list of client model
 * objects. Each public method builds a client for the private Retrofit interface through
 * RxServiceBuilder and calls one GET endpoint with the file extension and count as query
 * parameters. It then maps the JSON reply inside the Observable. One path yields UploadKey
 * objects, each with its own authorization, the shared bucket and a locally computed expiry. The
 * other yields UploadName objects holding bare file names. No state is kept between calls.
 */
package com.edu.base.edubase.services;

import com.edu.base.edubase.http.RxServiceBuilder;
import com.edu.base.edubase.models.UploadKey;
import com.edu.base.edubase.models.UploadName;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.functions.Func1;

/**
 * bs2授权请求服务
 */
public class BS2AuthService {

    /**
     * Emits one UploadKey per entry of the reply's fileList, and every key shares the reply's
     * bucket name. count is only forwarded to the server and used as the list's initial capacity,
     * so the result size follows the reply, not count.
     */
    public static Observable<List<UploadKey>> applyUploadAuth(String extension, final int count) {
        return new RxServiceBuilder().build(IService.class).applyUploadAuth(extension, count).map(new Func1<IService.GetUploadKeyResponse, List<UploadKey>>() {
            @Override
            public List<UploadKey> call(IService.GetUploadKeyResponse response) {
                // Throwing inside map sends the error to the subscriber's onError instead of
                // emitting a list.
                if (response == null) {
                    throw new NullPointerException("None auth key");
                }

                ArrayList<UploadKey> results = new ArrayList<>(count);
                // Expiry is stamped on the client as now plus 1000 × 60 × 10 = 600000 ms, which is
                // ten minutes. Every key from this reply gets the same value.
                long timeout = System.currentTimeMillis() + 1000l * 60 * 10;

                for (IService.GetUploadKeyResponse.FileAuthData auth : response.fileList) {
                    UploadKey uk = new UploadKey();
                    uk.setAuthorization(auth.authorizationData);
                    uk.setFileName(auth.name);
                    uk.setBucketName(response.bucketName);
                    uk.setExpireTime(timeout);

                    results.add(uk);
                }

                return results;
            }
        });
    }

    /**
     * Same request shape as applyUploadAuth but against the file-name endpoint. Each returned name
     * is wrapped in an UploadName, in the order the server sent them.
     */
    public static Observable<List<UploadName>> applyOSSUpload(String extension, final int count) {
        return new RxServiceBuilder().build(IService.class).applyOSSUpload(extension, count).map(new Func1<IService.GetUploadNameResponse, List<UploadName>>() {
            @Override
            public List<UploadName> call(IService.GetUploadNameResponse response) {
                if (response == null) {
                    throw new NullPointerException("None auth key");
                }

                ArrayList<UploadName> results = new ArrayList<>(count);

                for (String fileName : response.fileList) {
                    results.add(new UploadName(fileName));
                }

                return results;
            }
        });
    }

    private interface IService {
        @GET("/api/v2/misc/bs2-authorization-data")
        Observable<GetUploadKeyResponse> applyUploadAuth(@Query("extension") String extension, @Query("count") Integer count);

        @GET("/api/v2/misc/upload-fileList")
        Observable<GetUploadNameResponse> applyOSSUpload(@Query("extension") String extension, @Query("count") Integer count);

        class GetUploadKeyResponse {
            public String bucketName;
            public List<FileAuthData> fileList;

            public class FileAuthData {
                public String name;
                public String authorizationData;

            }
        }

        class GetUploadNameResponse {
            /**
             * Private, yet applyOSSUpload reads it directly, because nested classes share private
             * access within the top-level class.
             */
            private List<String> fileList;

            public List<String> getFileList() {
                return fileList;
            }

            public void setFileList(List<String> fileList) {
                this.fileList = fileList;
            }
        }
    }
}

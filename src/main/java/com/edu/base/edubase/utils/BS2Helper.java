/*
 * Checks whether three fixed storage endpoints answer a plain GET with a success status, stores
 * each answer in the shared diagnostics object, and builds image, download and upload URLs from
 * bucket and key pairs. Each checkBucket method runs checkCanConnected on a new thread, handles
 * the result on the Android main thread and writes it through its own diagnostics setter. Failures
 * are only logged. Download and upload hosts come from format templates in the business configs
 * with the bucket substituted. Image URLs use one fixed host, and the scaling methods accept only
 * that host.
 */
package com.edu.base.edubase.utils;

import com.edu.base.base.utils.IoUtils;
import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;

import java.io.IOException;
import java.util.UUID;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BS2Helper {
    /**
     * Probe targets, one per checkBucket method; only the HTTP status of the GET matters.
     */
    private static final String AUDIORECORD_CHECK_YY_URL = "http://audio.files.example/cc";
    private static final String TUTOR_CHECK_YY_URL = "http://lessons.files.example/cc";
    private static final String WBRECORD_CHECK_YY_URL = "http://board.files.example/cc";
    private static final String TAG = "BS2Helper";

    public static void checkBucketWBRecord() {
        // subscribeOn moves the blocking request off the caller's thread wherever it sits in the
        // chain, while observeOn sends both callbacks to the main thread.
        checkCanConnected(WBRECORD_CHECK_YY_URL)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        BaseLog.i(TAG, String.format("checkBucket success, ret: %s", ret));
                        // Diagnostics change only on onNext; an IOException goes to the error
                        // callback, so the stored connectivity keeps its previous value instead of
                        // becoming false.
                        BaseSharedObjects.INSTANCE.getDiagnostics().setWbRecordBs2Connectivity(ret);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "checkBucketWBRecord failed", throwable);
                    }
                });
    }

    public static void checkBucketAudioRecord() {
        checkCanConnected(AUDIORECORD_CHECK_YY_URL)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        BaseLog.i(TAG, String.format("checkBucketAudioRecord success, ret: %s", ret));
                        BaseSharedObjects.INSTANCE.getDiagnostics().setAudioRecordBs2Connectivity(ret);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "checkBucketAudioRecord failed", throwable);
                    }
                });
    }

    public static void checkBucketTutor() {
        checkCanConnected(TUTOR_CHECK_YY_URL)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        BaseLog.i(TAG, String.format("checkBucketTutor success, ret: %s", ret));
                        BaseSharedObjects.INSTANCE.getDiagnostics().setTutorBs2Connectivity(ret);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BaseLog.e(TAG, "checkBucketTutor failed", throwable);
                    }
                });
    }

    /**
     * Emits true for a successful status and false for any other status. An empty or null url
     * emits nothing and only completes. The request runs again for each subscriber.
     */
    private static Observable<Boolean> checkCanConnected(final String url) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    if (!StringUtils.isEmpty(url)) {
                        final String logTag = HttpFactory.createReqId();
                        Request request = new Request.Builder().url(url).get().build();
                        // execute() is synchronous and blocks until the response headers arrive,
                        // which is why callers subscribe on a new thread; the request id is used
                        // as the log tag for client lookup.
                        Response response = HttpFactory.tryGetExistClient(logTag, request).newCall(request).execute();
                        BaseLog.i(TAG, String.format("http req suc,url=[%s]", url));
                        // OkHttp counts codes 200 to 299 as successful, so a 404 or 500 emits
                        // false rather than an error.
                        if (response.isSuccessful()) {
                            subscriber.onNext(true);
                        } else {
                            subscriber.onNext(false);
                        }

                        if (response != null) {
                            // Closing the body releases the underlying connection back to OkHttp.
                            response.body().close();
                        }
                    }
                } catch (IOException e) {
                    BaseLog.e(TAG, String.format("http req fail,url=[%s]", url), e);
                    subscriber.onError(e);
                }

                subscriber.onCompleted();
            }
        });
    }

    public static String getScaledImageUrl(String url, int scaleWidth) {
        String suffixRegexp = "^http://images.example/[^/]+/[^/]+$";
        if (!Pattern.compile(suffixRegexp)
                .matcher(url).matches()) {
            return url;
        }
        String template = "%s?imageview/0/w/%d/blur/1";
        return String.format(template, url, scaleWidth);
    }

    public static String getSquareScaledImageUrl(String url, int scaleSquareWidth) {
        // only urls of the form http://<image host>/<bucket>/<key> are scaled
        String suffixRegexp = "^http://images.example/[^/]+/[^/]+$";
        if (!Pattern.compile(suffixRegexp).matcher(url).matches()) {
            return url;
        }

        // Same matching rule as getScaledImageUrl; only the parameter path differs. Example: width
        // 120 appends ?imageview/4/0/w/120/blur/1.
        String template = "%s?imageview/4/0/w/%d/blur/1";
        return String.format(template, url, scaleSquareWidth);
    }

    /**
     * Returns null when key or bucket is null or empty. Otherwise the configured host template
     * gets the bucket in its %s, and the key is appended as the path over https.
     */
    public static String getDownloadUrl(String key, String bucket) {
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(bucket)) {
            return null;
        }
        String hostTemplate = BaseModelHelper.getBizConfigs().getDownloadHost();
        String host = String.format(hostTemplate, bucket);

        String urlTemplate = "https://%s/%s";
        return String.format(urlTemplate, host, key);
    }

    /**
     * Builds a random UUID with the original extension, then strips every hyphen in the whole
     * string, including any in the extension. Example: photo.jpg gives 32 hex characters followed
     * by .jpg.
     */
    public static String createUniqueFileName(String originalFileName) {
        String extension = IoUtils.getFileExtension(originalFileName);
        String fileName = UUID.randomUUID().toString() + "." + extension;
        return fileName.replace("-", "");
    }

    /**
     * The bucket fills the template's format specifier; if the template has none, String.format
     * ignores the extra argument and returns the template unchanged.
     */
    public static String getUploadMockHost(String bucket) {
        String hostTemplate = BaseModelHelper.getBizConfigs().getUploadMockHost();
        return String.format(hostTemplate, bucket);
    }

    public static String getUploadRealHost(String bucket) {
        String hostTemplate = BaseModelHelper.getBizConfigs().getUploadRealHost();
        return String.format(hostTemplate, bucket);
    }

    /**
     * The bucket comes first in the path even though it is the second parameter. This is exactly
     * the two-segment form the scaling methods accept, unless the key itself contains a slash.
     */
    public static String getImageUrl(String key, String bucket) {
        String urlTemplate = "http://images.example/%s/%s";
        return String.format(urlTemplate, bucket, key);
    }
}

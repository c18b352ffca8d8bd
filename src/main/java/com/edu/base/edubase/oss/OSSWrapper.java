/*
 * Holds one process-wide OSS client and uploads local files through it. init builds the client on
 * a background thread for a given endpoint and STS server and leaves the client null until that
 * thread finishes, so upload calls made in between fail at once through OnError. upload checks its
 * inputs, then starts an asynchronous put with CRC64 checking and relays progress, success and
 * failure to the OSSCallback.
 */
package com.edu.base.edubase.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.edu.base.base.utils.log.BaseLog;

import java.io.File;

public class OSSWrapper {

    public static final String TAG = "OSSWrapper";
    public static OSSWrapper instance;
    /**
     * Null while no client is ready, including right after init switches endpoints; volatile so
     * upload on another thread sees the background thread's write.
     */
    private volatile OSS oss;
    /**
     * Endpoint of the latest init; it starts empty, so the first init with a non-empty endpoint
     * goes ahead.
     */
    private String endPoint = "";

    private OSSWrapper() {
    }

    public static OSSWrapper getInstance() {
        if (instance == null) {
            synchronized (OSSWrapper.class) {
                if (instance == null) {
                    instance = new OSSWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * A repeat call with the current endpoint returns at once, even when stsServer or the timeouts
     * differ, so those settings only change along with the endpoint. Otherwise the old client is
     * dropped and a thread builds the replacement from the given limits.
     */
    public synchronized void init(final Context context, final String endPoint, final String stsServer,
                     final int connectionTimeout, final int socketTimeout, final int maxConcurrentRequest, final int maxErrorRetry) {
        BaseLog.i(TAG, String.format("init ,endPoint: %s, stsServer: %s", endPoint, stsServer));
        if (this.endPoint.equals(endPoint)) {
            return;
        }
        this.endPoint = endPoint;
        oss = null;
        new Thread(new Runnable() {

            @Override
            public void run() {
                OSSAuthCredentialsProviderEx credentialsProvider = new OSSAuthCredentialsProviderEx(stsServer);
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(connectionTimeout);
                conf.setSocketTimeout(socketTimeout);
                conf.setMaxConcurrentRequest(maxConcurrentRequest);
                conf.setMaxErrorRetry(maxErrorRetry);
                OSS client = new OSSClient(context, endPoint, credentialsProvider, conf);
                // Only the client of the latest init's endpoint is kept, whichever thread ends last.
                synchronized (OSSWrapper.this) {
                    if (endPoint.equals(OSSWrapper.this.endPoint)) {
                        oss = client;
                    }
                }
                BaseLog.i(TAG, String.format("init finish ,endPoint: %s, stsServer: %s", endPoint, stsServer));
            }
        }).start();
    }

    /**
     * Returns without any callback when object is empty or the local file is absent; only the
     * missing-client case reports through OnError.
     */
    public void upload(final String object, final String localFile, String bucket, final OSSCallback ossCallback) {
        if (object.equals("")) {
            BaseLog.w(TAG, "Upload Fail ,Object Null");
            return;
        }
        File file = new File(localFile);
        if (!file.exists()) {
            BaseLog.w(TAG, String.format("Upload Fail ,FileNotExist %s", localFile));
            return;
        }

        PutObjectRequest put = new PutObjectRequest(bucket, object, localFile);

        put.setCRC64(OSSRequest.CRC64Config.YES);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Multiplied before dividing so integer math keeps precision: 512 of 2048 bytes
                // gives 51200 / 2048 = 25.
                int percent = (int) (currentSize * 100 / totalSize);
                if (ossCallback != null) {
                    ossCallback.OnProgress(percent);
                }
            }
        });
        // Checked after the request is built, so a client that init has not finished yet leads to
        // OnError with "Oss Is Null".
        if (oss == null) {
            BaseLog.w(TAG, "Upload Fail ,Oss Is Null");
            if (ossCallback != null) {
                ossCallback.OnError(new Exception("Oss Is Null"));
            }
            return;
        }
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                BaseLog.i(TAG, String.format("Upload Success ,localFile: %s ,reqId: %s", localFile, object));
                if (ossCallback != null) {
                    ossCallback.OnSuccess();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                // A service error takes precedence over a client error for both the log text and
                // the Throwable passed on; when both are null a generic Exception is sent, so
                // OnError never gets null.
                Throwable t = clientExcepion;
                String exception = t != null ? clientExcepion.toString() : "";
                if (serviceException != null) {
                    exception = serviceException.toString();
                }
                BaseLog.i(TAG, String.format("Upload Fail ,Exception: %s", exception));
                if (ossCallback != null) {
                    if (serviceException != null) {
                        t = serviceException;
                    } else if (clientExcepion == null) {
                        t = new Exception("I dont know why");
                    }
                    ossCallback.OnError(t);
                }
            }
        });
    }
}

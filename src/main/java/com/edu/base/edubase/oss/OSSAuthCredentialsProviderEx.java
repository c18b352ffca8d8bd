/*
 * Supplies OSS federation tokens from an auth server URL, first through the SDK provider's own
 * fetch and, when that throws, through a second GET to the same URL. The fallback parses the JSON
 * reply into a token and reports failures as ClientException, so callers see one exception type
 * whichever path fails.
 */
package com.edu.base.edubase.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.utils.HttpFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class OSSAuthCredentialsProviderEx extends OSSAuthCredentialsProvider {

    static final String TAG = "OSSAuthCredentialsProviderEx";
    /**
     * Same URL given to the superclass, kept here so the fallback request goes to the same auth
     * server.
     */
    private String mUrl;

    public OSSAuthCredentialsProviderEx(String authServerUrl) {
        super(authServerUrl);
        mUrl = authServerUrl;
    }

    /**
     * Falls back only when the SDK fetch throws. If the fallback gets a non-2xx reply it returns
     * null and the original exception is rethrown; that throw lands in the inner catch, so the
     * caller receives it wrapped in a new ClientException, as happens to any fallback error.
     */
    @Override
    public OSSFederationToken getFederationToken() throws ClientException {
        try {
            return super.getFederationToken();
        } catch (ClientException e) {
            BaseLog.i(TAG, "OSSAuthCredentialsProvider getFederationToken failed");
            try {
                OSSFederationToken token = getTokenByOkHttp();
                if (token == null) {
                    throw e;
                }
                return token;
            } catch (Exception e1) {
                throw new ClientException(e1);
            }
        }
    }


    private String date2GMT(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
        simpleDateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return simpleDateFormat.format(date);
    }

    /**
     * Issues a GET to mUrl and needs a body whose StatusCode is 200, plus AccessKeyId,
     * AccessKeySecret, SecurityToken and Expiration. Any other StatusCode, such as 403, throws
     * with the ErrorCode and ErrorMessage fields instead, and a missing key makes getString throw.
     */
    private OSSFederationToken getTokenByOkHttp() throws Exception {
        Request request = new Request.Builder().url(mUrl).build();

        OkHttpClient okHttpClient = HttpFactory.tryGetExistClientFromUrl(mUrl);
        Response res = null;

        try {
            res = okHttpClient.newCall(request).execute();

            if (res.isSuccessful()) {
                String resContent = IOUtils.readStreamAsString(res.body().byteStream(), "utf-8");
                JSONObject jsonObjs = new JSONObject(resContent);
                int statusCode = jsonObjs.getInt("StatusCode");
                if (statusCode != 200) {
                    String errorCode = jsonObjs.getString("ErrorCode");
                    String errorMessage = jsonObjs.getString("ErrorMessage");
                    throw new ClientException("ErrorCode: " + errorCode + "| ErrorMessage: " + errorMessage);
                }
                String ak = jsonObjs.getString("AccessKeyId");
                String sk = jsonObjs.getString("AccessKeySecret");
                String token = jsonObjs.getString("SecurityToken");
                String expiration = jsonObjs.getString("Expiration");
                return new OSSFederationToken(ak, sk, token, expiration);
            } else {
                return null;
            }
        } catch (Exception e) {
            BaseLog.e(TAG, "getTokenByOkHttp", e);
            // Errors are logged, then rethrown unchanged for getFederationToken to wrap.
            throw e;
        } finally {
            // Closing in finally releases the response on success, on the null return and on a
            // throw alike.
            if (res != null) {
                res.close();
            }
        }
    }
}

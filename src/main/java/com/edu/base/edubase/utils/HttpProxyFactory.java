/*
 * Sends a request through the server's proxy endpoint instead of its own host: the target URL goes
 * Base64-encoded in a header and the method and body are copied. proxy creates a factory, checks
 * canProxy, builds the rewritten request and executes it on a client from HttpFactory.createClient
 * with redirects disabled. It returns null when proxying is refused or an IOException occurs.
 */
package com.edu.base.edubase.utils;

import android.util.Base64;

import com.edu.base.base.utils.StringUtils;
import com.edu.base.base.utils.log.BaseLog;
import com.edu.base.edubase.BaseSharedObjects;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpProxyFactory extends HttpFactory.Factory {
    public static final String PROXY_HTTP_HEADER="EDU-PROXY-TARGET";

    /**
     * Both URL and domain are read once when the class initialises, so the current config must be
     * set before first use; later config changes are not picked up.
     */
    public static final String PROXY_URL =  BaseSharedObjects.INSTANCE.getCurrentConfig().getDefaultServersBaseUrl() + "/api/v2/misc/proxy";
    private static final String TAG = "THttp:HttpProxyFactory";
    private static final String PROXY_DOMAIN=BaseSharedObjects.INSTANCE.getCurrentConfig().getCurrentWebServerInfo().getFqdn();
    public static HttpProxyFactory create(Request request,String reqId){
        BaseLog.i(TAG, "create,reqId:"+reqId);
        return new HttpProxyFactory(request, reqId);
    }

    /**
     * The ReqId comes from the shared HttpFactory sequence; callers must handle a null result.
     */
    public static Response proxy(Request request){

        HttpProxyFactory factory=create(request,HttpFactory.createReqId());
        if(!factory.canProxy()){
            BaseLog.e(TAG, "Not can Proxy reqId");
            return null;
        }
        try {
            Request proxyRequest = factory.proxyRequest();
            OkHttpClient httpClient = factory.proxyClient(proxyRequest);
            Call call = httpClient.newCall(proxyRequest);
            Response resp = call.execute();
            BaseLog.i(TAG, "Proxy Completed reqId="+factory.reqId+" request:"+request+",status code: "+resp.code());
            return resp;
        } catch (IOException e) {
            BaseLog.e(TAG, "Proxy Exception reqId="+factory.reqId, e);
            return null;
        }

    }

    private HttpProxyFactory(final Request request, String reqId){
        super(request,reqId) ;
    }

    @Override
    public Request builder(String url) {
        if(!canProxy()){
            BaseLog.e(TAG, "Not can proxy, url: "+url+",reqId: "+ reqId);
            return null;
        }
        // The original headers are kept, the URL becomes PROXY_URL, and the target travels in
        // EDU-PROXY-TARGET as single-line Base64.
        return request.newBuilder()
                .url(PROXY_URL)
                .addHeader(PROXY_HTTP_HEADER, Base64.encodeToString(url.getBytes(),Base64.NO_WRAP))
                .build();
    }

    private boolean canProxy() {
        String host=request.url().host();
        if(StringUtils.isBlank(host)){
            return false;
        }

        // Rejects requests aimed at the proxy's own host, which would send the proxy a request for
        // itself.
        if(PROXY_DOMAIN.equalsIgnoreCase(host)){
            BaseLog.w(TAG, "you can not proxy yourself.");
            return false;
        }
        return true;
    }

    /**
     * followRedirects(false) returns any redirect from the proxy endpoint as the response instead
     * of following it.
     */
    public OkHttpClient proxyClient(Request request) {
        if(request != null){
            return HttpFactory.createClient(reqId, request).newBuilder().followRedirects(false).build();
        }

        return null;
    }

    public Request proxyRequest(){
        Request proxyRequest = builder(url());
        if(proxyRequest != null){
            return proxyRequest.newBuilder().method(request.method(),request.body()).build();
        }
        return null;
    }
}

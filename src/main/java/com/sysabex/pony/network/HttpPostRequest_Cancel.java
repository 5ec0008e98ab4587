/*
 * Cancellable form of the signed POST, for text parameters only. It adds a timestamp, moves userId
 * into a header, signs the rest and posts them as multipart. It returns xUtils' Cancelable so the
 * caller can abort the request.
 */
package com.sysabex.pony.network;

import com.sysabex.pony.safe.DefaultKey;
import com.sysabex.pony.safe.TokenUtil;
import com.sysabex.pony.utils.Constans;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpPostRequest_Cancel {

    private String uri;
    private Map<String, String> httpPostParams;
    private Callback.ProgressCallback<String> callback;
    private DefaultKey ikey;

    public HttpPostRequest_Cancel(String uri) {
        this.uri = uri;
        ikey = new DefaultKey();
    }

    public static HttpPostRequest_Cancel load(String uri) {
        return new HttpPostRequest_Cancel(uri);
    }

    public HttpPostRequest_Cancel addCallback(Callback.ProgressCallback<String> callback) {
        this.callback = callback;
        return this;
    }

    public HttpPostRequest_Cancel addHttpPostParams(Map<String, String> postParams) {

        this.httpPostParams = postParams == null ? null : new HashMap<>(postParams);
        return this;
    }


    public Callback.Cancelable doRequest() {
        RequestParams requestParams = new RequestParams(uri);
        // The connect timeout here is ten seconds, shorter than HttpPostRequest's 15000 ms;
        // cancel-fast lets a cancel() interrupt the request quickly.
        requestParams.setConnectTimeout(10000);
        requestParams.setCancelFast(true);
        requestParams.setMethod(HttpMethod.POST);
        requestParams.addHeader("centerId", Constans.CENTERID);
        if (this.httpPostParams == null) {
            httpPostParams = new HashMap<>();
        }
        httpPostParams.put("timestamp", UrlRequestStringUtils.getCurrentTimeStamp());
        boolean hasUserId = httpPostParams.containsKey("userId");
        if (hasUserId) {

            String userId = httpPostParams.get("userId");
			requestParams.addHeader("userId", userId);
            httpPostParams.remove("userId");
        }
        // Unlike HttpPostRequest, this code does not move app_token to a header; if present, it
        // stays in the body and is part of the signature input.
        String sign = TokenUtil.createSign(ikey, uri, httpPostParams);
        httpPostParams.put("sign", sign);

        Set<String> keys = httpPostParams.keySet();
        for (String key : keys) {
            requestParams.setMultipart(true);
            requestParams.addBodyParameter(key, httpPostParams.get(key));
        }

        // The returned Cancelable is the caller's only handle for aborting, and
        // HttpRequestManager.postRequest_cancle passes it on.
        return x.http().post(requestParams, callback);
    }


}

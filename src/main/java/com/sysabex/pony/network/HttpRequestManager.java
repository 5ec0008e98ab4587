/*
 * Static entry points for network calls. The post overloads funnel into two worker methods that
 * check connectivity with NetworkInfoManager before building an HttpPostRequest or an
 * HttpPostRequest_Cancel. When the device is offline, the workers show the LoadingHelper's
 * no-network view, or a short toast if no helper is given. download delegates to HttpDownloadFile
 * with its default resume and rename settings.
 */
package com.sysabex.pony.network;

import android.text.TextUtils;
import android.widget.Toast;

import com.sysabex.pony.PonyTripApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class HttpRequestManager {
    public static Map<String, String> getExtraCookieMap() {

        // Returns a new empty map on each call, so callers share no state through it.
        Map<String, String> cookMap = new HashMap<String, String>();
        return cookMap;
    }

    public static void download(String url, String path, DownloadNetworkCallback callback) {
        HttpDownloadFile.load(url)
                .save(path)
                .addCallback(callback).download();

    }

    public static void postRequest(LoadingHelper loadingHelper, String url, Map<String, String> postParams, Map<String, File> httpPostFileParams, Map<String, byte[]> httpPostarrParams, Callback.ProgressCallback<String> callBack) {

        boolean isConnect = NetworkInfoManager.isNetConnected();

        if (isConnect) {

            // A null or empty URL sends nothing and the callback is never called, so the caller
            // gets neither success nor failure.
            if (!TextUtils.isEmpty(url)) {

                HttpPostRequest.load(url).addHttpPostParams(postParams).addHttpFileParams(httpPostFileParams).addExtrasCookieMap(getExtraCookieMap()).addHttpbytearrParams(httpPostarrParams).addCallback(callBack).doRequest();

            }

        } else {
            // Offline with no LoadingHelper: a short toast on the application context stands in
            // for the no-network view.
            if (loadingHelper == null) {
                Toast.makeText(PonyTripApplication.applicationContext, "网络未连接", Toast.LENGTH_SHORT).show();
                return;
            }
            loadingHelper.showNoWifi();
        }


    }

    /**
     * This and the three overloads below all reach the six-argument form, passing null for each
     * map they omit.
     */
    public static void postRequest(LoadingHelper loadingHelper, String url, Map<String, String> params, Callback.ProgressCallback<String> callback) {
        postRequest(loadingHelper, url, params, null, null, callback);
    }

    public static void postRequest(String url, Map<String, String> params, Map<String, File> httpPostFileParams, Callback.ProgressCallback<String> callback) {
        postRequest(null, url, params, httpPostFileParams, null, callback);
    }

    public static void postRequest(String url, Map<String, String> params, Callback.ProgressCallback<String> callback) {
        postRequest(null, url, params, callback);
    }

    public static void postRequest(String url, Map<String, String> params, int timeout, Callback.ProgressCallback<String> callback) {
        postRequest(null, url, params, null, null, callback);
    }

    /**
     * 可取消的请求
     *
     */

    public static Callback.Cancelable postRequest_cancle(LoadingHelper loadingHelper, String url, Map<String, String> postParams, Callback.ProgressCallback<String> callBack) {

        boolean isConnect = NetworkInfoManager.isNetConnected();
        // The result stays null when the device is offline or the URL is empty, so callers must
        // null-check it before cancelling.
        Callback.Cancelable cancelable = null;

        if (isConnect) {

            if (!TextUtils.isEmpty(url)) {

                cancelable = HttpPostRequest_Cancel.load(url).addHttpPostParams(postParams).addCallback(callBack).doRequest();

            }

        } else {
            if (loadingHelper == null) {
                Toast.makeText(PonyTripApplication.applicationContext, "网络未连接", Toast.LENGTH_SHORT).show();
                return cancelable;
            }
            loadingHelper.showNoWifi();
        }
        return cancelable;
    }


    /**
     * Same as above but without a LoadingHelper, so going offline shows only the toast.
     */
    public static Callback.Cancelable postRequest_cancle(String url, Map<String, String> params, Callback.ProgressCallback<String> callback) {

        return postRequest_cancle(null, url, params, callback);

    }

}

/*
 * Builds and sends a signed multipart POST through xUtils. Callers chain load, the add* setters
 * and then doRequest. doRequest stamps the text parameters with a timestamp, moves userId and
 * app_token into headers, and signs what remains with a fresh DefaultKey. It then appends files
 * and byte arrays as JPEG parts. Results reach only the ProgressCallback, since nothing is
 * returned to cancel with.
 */
package com.sysabex.pony.network;

import com.sysabex.pony.safe.DefaultKey;
import com.sysabex.pony.safe.TokenUtil;
import com.sysabex.pony.utils.Constans;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpPostRequest {

	private String uri;
	private Map<String, String> httpPostParams;
	private Map<String, File> httpPostFileParams;
	private Callback.ProgressCallback<String> callback;
	/**
	 * Connect timeout in milliseconds: 15 * 1000 = 15000, which is fifteen seconds.
	 */
	private int connectTimeout = 15 * 1000;
	private Map<String, String> extrasCookieMap;
	private DefaultKey ikey;
	private Map<String, byte[]> httpPostarrParams;

	public HttpPostRequest(String uri) {
		this.uri = uri;
		ikey = new DefaultKey();
	}

	public static HttpPostRequest load(String uri) {
		return new HttpPostRequest(uri);
	}

	public HttpPostRequest addCallback(Callback.ProgressCallback<String> callback) {
		this.callback = callback;
		return this;
	}

	public HttpPostRequest addExtrasCookieMap(Map<String, String> cookieMap) {

		this.extrasCookieMap = cookieMap;
		return this;
	}

	public HttpPostRequest addHttpFileParams(Map<String, File> fileParams) {

		this.httpPostFileParams = fileParams;
		return this;
	}
	

	public HttpPostRequest addHttpbytearrParams(
			Map<String, byte[]> postbytearrParams) {
		
		this.httpPostarrParams = postbytearrParams;
		return this;
	}

	public HttpPostRequest addHttpPostParams(Map<String, String> postParams) {

		// Only the text map is copied, so doRequest's edits never reach the caller's map; the file
		// and byte-array maps are kept by reference.
		this.httpPostParams = postParams == null ? null : new HashMap<String, String>(postParams);
		return this;
	}

	public void doRequest() {

		RequestParams requestParams = new RequestParams(uri);
		requestParams.setConnectTimeout(connectTimeout);
		 requestParams.setMethod(HttpMethod.POST);
		
		requestParams.addHeader("centerId", Constans.CENTERID);
		// The request's own copy of the caller's map is changed: timestamp and sign are added,
		// while userId and app_token are moved out.
		if (this.httpPostParams == null) {
			httpPostParams = new HashMap<String, String>();
		}
		httpPostParams.put("timestamp",
				UrlRequestStringUtils.getCurrentTimeStamp());
		
		boolean hasUserId = httpPostParams.containsKey("userId");
		if (hasUserId) {

			String userId = httpPostParams.get("userId");
			requestParams.addHeader("userId", userId);
			httpPostParams.remove("userId");
		}

		
		boolean hasToken = httpPostParams.containsKey("app_token");
		if (hasToken) {

			String userToken = httpPostParams.get("app_token");
			requestParams.addHeader("app_token", userToken);
			httpPostParams.remove("app_token");
		}


		// The signature is made after userId and app_token are removed and before sign is added.
		// It therefore covers timestamp and the other body fields, but neither header value nor
		// itself.
		String sign = TokenUtil.createSign(ikey, uri, httpPostParams);

		httpPostParams.put("sign", sign);

		Set<String> keys = httpPostParams.keySet();
		for (String key : keys) {
			// timestamp and sign are always present, so this loop runs at least twice and the body
			// is always multipart.
			requestParams.setMultipart(true);
			requestParams.addBodyParameter(key, httpPostParams.get(key));
		}

		// 文件的上传
		if (httpPostFileParams != null && !httpPostFileParams.isEmpty()) {
			Set<String> fKeys = httpPostFileParams.keySet();
			for (String key : fKeys) {

				// Each file part is typed image/jpeg and named after its key; for example, key
				// "avatar" gives the part file name "avatar.jpg".
				requestParams.addBodyParameter(key,
						httpPostFileParams.get(key), "image/jpeg", key + ".jpg");
			}
		}
		
		//byte数组的上传
		if(httpPostarrParams != null){
			requestParams.setMultipart(true);
			Set<String> keys2 = httpPostarrParams.keySet();
			for(String s:keys2){
				
				// Byte arrays use the same naming as files: key "photo" becomes "photo.jpg" with
				// type image/jpeg.
				String filename = s + ".jpg";
				requestParams.addBodyParameter(s, httpPostarrParams.get(s), "image/jpeg", filename);
				
			}
			
		}


		x.http().post(requestParams, callback);
	}




}

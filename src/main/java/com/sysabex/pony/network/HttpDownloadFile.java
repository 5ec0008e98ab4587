/*
 * Fluent builder for a file download. load takes the URL, the setters record resume, rename, save
 * path and callback, and download sends an xUtils GET that saves the file to the path.
 */
package com.sysabex.pony.network;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpDownloadFile {

	private String mUrl;
	private boolean isAutoResume = true;
	private boolean isAutoRename = false;
	private String path;
	private DownloadNetworkCallback callback;

	public HttpDownloadFile(String url) {
		mUrl = url;
	}

	public static HttpDownloadFile load(String url) {
		return new HttpDownloadFile(url);
	}

	public HttpDownloadFile addAutoResume(boolean b) {
		isAutoResume = b;
		return this;
	}

	public HttpDownloadFile addAutoRename(boolean b) {
		isAutoRename = b;
		return this;
	}

	public HttpDownloadFile save(String s) {
		path = s;
		return this;
	}

	public HttpDownloadFile addCallback(DownloadNetworkCallback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * addCallback must run first, because the callback receives the request's events and is then
	 * handed the returned Cancelable; with a null callback the setCancelable call fails.
	 */
	public void download() {

		RequestParams params = new RequestParams(mUrl);
		params.setAutoResume(isAutoResume);
		params.setAutoRename(isAutoRename);
		params.setSaveFilePath(path);
        params.setCancelFast(true);
		Callback.Cancelable cancelable = x.http().get(params, callback);
		callback.setCancelable(cancelable);

	}

}

/*
 * Base xUtils callback that turns text responses into BaseEntity results. onStarted shows the
 * subclass's dialog. onSuccess dismisses it, parses the text into classOfEntity through getEntity,
 * and routes to doSuccess when the code is "0" and to doFailure otherwise. onError maps exceptions
 * to doFailure with type 1. Subclasses supply the hooks and getDialog.
 */
package com.sysabex.pony.network;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

public abstract class NetWorkCallBack<T extends BaseEntity> implements
		Callback.ProgressCallback<String> {

	private Class<?> classOfEntity;

	private String requestUrl;
	protected Object userTag;

	// 对于自定义的返回数据，需要重写此方法
	public BaseEntity getEntity(String content, Class<?> clazz) {
		BaseEntity result = null;
		// A null body, or a parse that yields null, becomes an entity with code "3"; isResultOk
		// then fails and doFailure gets type 2 with that code.
		if (content != null) {
			result = JsonUtils.parseMainBeanFromJson(content, clazz);
			if (result == null) {
				result = new BaseEntity(errorTag_JsonError + "", "解析错误");
			}
		} else {
			result = new BaseEntity(errorTag_JsonError + "", "获取数据错误");
		}
		return result;
	}

	// 可能会出现错误的情况;
	// 解析错误, http, 其他错误;

	public NetWorkCallBack(Class<?> entityClazz) {
		super();
		classOfEntity = entityClazz;
	}

	public abstract void doSuccess(T result);

	public abstract void doFailure(int errorType, String errorCode,
			String errorMessage);

	/**
	 * These are the errorType values for doFailure: 1 for transport or HTTP errors, 2 for a server
	 * code other than "0", and 3 for an exception during parsing.
	 */
	private static final int errorTag_JsonError = 3;
	private static final int errorTag_HttpErroe = 1;
	private static final int errorTag_OtherError = 2;

	public boolean enableDialog() {
		return true;
	}

	@Override
	public void onWaiting() {

	}

	@Override
	public void onStarted() {
		showProgress();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {

	}

	@Override
	public void onSuccess(String result) {

		Log.w("bbbbbbbb_networksuccess", result);

		// Every occurrence is rewritten, so {"package":"x"} becomes {"mypackage":"x"} and an
		// entity must name that key mypackage; matching text inside values changes too.
		if (result.contains("package")) {

			result = result.replace("package", "mypackage");
		}

		if (TextUtils.isEmpty(result)
				&& getRequestUrl().contains(URLConstant.BASE_URL)) {
			HashMap<String, String> params = new HashMap<>();
			params.put("error_url", getRequestUrl());
		}

		dismissProgress();
		try {
			// filterRespondResult changes only the text that is parsed; saveRespondResult gets the
			// text after the package rename but before that filter.
			BaseEntity entity = getEntity(filterRespondResult(result), classOfEntity);
			if (entity.isResultOk()) {
				saveRespondResult(result);
				// Unchecked cast: classOfEntity has to match T, or the ClassCastException goes to
				// doFailure through the catch below.
				doSuccess((T) entity);
			} else {
				doFailure(errorTag_OtherError, entity.getErrorCode(),
						entity.getErrorMessage());
			}

		} catch (Exception e) {
			doFailure(errorTag_JsonError, null, "解析错误");
		}
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {

		// SocketTimeoutException is a subclass of InterruptedIOException, so it must be tested
		// first to get its own timeout message.
		if (ex instanceof HttpException) {
			HttpException httpEx = (HttpException) ex;
			int responseCode = httpEx.getCode();
			String responseMsg = httpEx.getMessage();
			String errorResult = httpEx.getResult();
			Log.w("bbbbbbbb_httpnetwork", responseCode + responseMsg);
			dismissProgress();

			// The HTTP status becomes errorCode as text; for example, 404 gives "404".
			doFailure(errorTag_HttpErroe, responseCode + "", "访问服务器失败");

		} else if (ex instanceof SocketTimeoutException) {
			dismissProgress();
			doFailure(errorTag_HttpErroe, null, "请求超时");

		} else if (ex instanceof InterruptedIOException
				|| ex instanceof UnknownHostException) {

			dismissProgress();
			doFailure(errorTag_HttpErroe, null, "网络连接失败");
		} else {
			String errorMessage = ex.getMessage();
			dismissProgress();
			Log.w("bbbbbbbb_httpnetwork1", String.valueOf(errorMessage));

			doFailure(errorTag_HttpErroe, null, "请求错误");
		}
	}

	@Override
	public void onCancelled(Callback.CancelledException cex) {
		// Cancellation only logs; neither dismissProgress nor doFailure runs here.
		Log.w("bbbbonCancelled", "asdasdasdasdada");

	}

	@Override
	public void onFinished() {
		Log.w("onFinished", "asdasdasdasdada");
	}

	public void saveRespondResult(String content) {

	}


	public String filterRespondResult(String content) {
		return content;
	}

	public final void setRequestUrl(String url) {
		this.requestUrl = url;
	}

	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}

	public final String getRequestUrl() {
		return requestUrl;
	}

	public Object getUserTag() {
		return userTag;
	}

	public abstract Dialog getDialog();

	/**
	 * getDialog is called several times, so it should return the same instance each time; any
	 * exception from dismiss or show is ignored.
	 */
	private void dismissProgress() {
		if (getDialog() != null && getDialog().isShowing()) {
			try {
				getDialog().dismiss();
			} catch (Exception e) {
			}
		}
	}

	private void showProgress() {
		if (getDialog() != null && !getDialog().isShowing()) {
			try {
				getDialog().show();
			} catch (Exception e) {
			}
		}
	}

}

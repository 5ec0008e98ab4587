/*
 * Adapts xUtils download events to four abstract hooks. Start and progress pass straight through,
 * success goes to doSuccess, and both errors and cancellation go to doFailed.
 * HttpDownloadFile.download supplies the request's Cancelable, which cancel() forwards to.
 */
package com.sysabex.pony.network;

import java.io.File;

import org.xutils.common.Callback;

public abstract class DownloadNetworkCallback implements Callback.CommonCallback<File>,
		Callback.ProgressCallback<File> , Callback.Cancelable {
	
	private boolean cancelled = false;  
	private Callback.Cancelable cancelable;
    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    public DownloadNetworkCallback(){
		
	}

	@Override
	public void onWaiting() {
		
	}

	@Override
	public void onStarted() {
		doStarted();
	}

	@Override
	public void onLoading(long total, long current, boolean isDownloading) {
		doLoading(total, current, isDownloading);
	}

	@Override
	public void onSuccess(File result) {
		// This locks on the class, so the success and failure hooks of all download callbacks
		// never run at the same time.
		synchronized (DownloadNetworkCallback.class) {
			doSuccess(result);
		}
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		
		synchronized (DownloadNetworkCallback.class) {
			doFailed();
		}
	}

	@Override
	public void onCancelled(Callback.CancelledException cex) {
		synchronized (DownloadNetworkCallback.class) {
			doFailed();
		}
	}

	@Override
	public void onFinished() {
        // Clears the flag that cancel() set, so isCancelled reads false once the request has
        // ended.
        cancelled = false;
	}

	public abstract void doSuccess(File res);
	public abstract void doFailed();
	public abstract void doStarted();
	public abstract void doLoading(long total, long current, boolean isDownloading);

	@Override
	public void cancel() {
		cancelled = true;  
        // This stays null until HttpDownloadFile.download has started the request; a cancel before
        // then only sets the flag.
        if (cancelable != null) {  
            cancelable.cancel();  
        }  
	}

	@Override
	public boolean isCancelled() {
		return cancelled;  
	}

}

/*
 * Controls a no-network panel inside a given view. showNoWifi reveals the container and enables
 * its tap target, and a tap hides it and asks the LoadingListener to refresh. The constructor
 * shows the panel at once when offline.
 */
package com.sysabex.pony.network;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sysabex.pony.R;

public class LoadingHelper {

	private RelativeLayout loadingContainerView;
	private LinearLayout loadingStateView;

	private LoadingListener loadingListener;

	/**
	 * view must contain loading_container and loading_state; if loading_state is missing, setting
	 * its click listener fails.
	 */
	public LoadingHelper(Context context, View view) {

		loadingContainerView = (RelativeLayout) view
				.findViewById(R.id.loading_container);
		loadingStateView = (LinearLayout) view.findViewById(R.id.loading_state);
		loadingStateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap does nothing and the panel stays visible.
				if (loadingListener != null) {
					hide();
					loadingListener.onRefresh();
				}
			}
		});

		boolean isConnected = NetworkInfoManager.isNetConnected();
		if (!isConnected) {
			showNoWifi();
		}
	}

	public void setOnRefreshListener(LoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	public void showNoWifi() {
		loadingContainerView.setVisibility(View.VISIBLE);
		loadingStateView.setEnabled(true);
	}

	public void hide() {
		loadingContainerView.setVisibility(View.GONE);
	}



	public interface LoadingListener {
		public void onRefresh();
	}
}

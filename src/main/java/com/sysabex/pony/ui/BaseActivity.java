/*
 * Base activity that wires shared behaviour into the lifecycle. The finish receiver is registered
 * from onCreate to onDestroy, so finish broadcasts reach every created activity. The home-key
 * receiver is registered only from onStart to onStop, so only visible activities hear it. onResume
 * forces portrait unless landscape was requested, records the activity in the application and
 * marks it active until onPause. Keyboard helpers hide the soft keyboard or show it after a delay.
 */
package com.sysabex.pony.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sysabex.pony.PonyTripApplication;
import com.sysabex.pony.receiver.FinishActivityReceiver;
import com.sysabex.pony.receiver.HomeKeyReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity {
	/**
	 * Static, so one flag is shared by all activities; onStart clears it whenever any of them
	 * returns to view.
	 */
	private static boolean isPressHome = false;
	private HomeKeyReceiver mHomeKeyReceiver;
	private boolean isActive;

	public static boolean getPressHome() {
		return isPressHome;
	}

	public static void isPressHome(boolean pressHome) {
		isPressHome = pressHome;
	}

	/**
	 * 隐藏系统键盘
	 */
	public void hideSystemKeyBoard(View view) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding is skipped when the input method manager reports itself inactive.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public boolean isActive() {
		return isActive;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per activity so that the registration in onStart and the unregistration in
		// onStop use the same object.
		mHomeKeyReceiver = new HomeKeyReceiver();
		// Paired with the unregister call in onDestroy, which passes the same shared instance.
		registerReceiver(FinishActivityReceiver.getInstance(), FinishActivityReceiver.getBroadcastReceiverIntentFilter());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(FinishActivityReceiver.getInstance());
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	protected void onResume() {
		// Runs on every resume: landscape is kept only if it was explicitly requested, and any
		// other orientation is replaced by portrait.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Recorded before super.onResume, so the application points at this activity while it
		// resumes.
		PonyTripApplication.setCurrentActivity(this);
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isPressHome) {
			isPressHome = false;
		}

		// The system sends ACTION_CLOSE_SYSTEM_DIALOGS when system dialogs are dismissed, for
		// example on a Home press. The receiver is unregistered in onStop to keep the pairing
		// balanced.
		registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mHomeKeyReceiver);
	}

	/**
	 * 激活系统键盘
	 */
	public void showSystemKeyBoard(final View view) {
		// Each call creates a new Timer thread; the keyboard request runs on that thread after 100
		// ms, giving the view time to attach to its window, and then ends the thread.
		final Timer timer = new Timer();
		// 延迟0.1s后弹出键盘
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				timer.cancel();
			}
		}, 100); // 指定0.1s之后执行
	}
}

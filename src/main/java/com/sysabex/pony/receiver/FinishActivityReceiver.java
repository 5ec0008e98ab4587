/*
 * One shared receiver instance closes activities when a broadcast built by
 * getSendBroadcastReceiverIntent arrives. Every BaseActivity registers it in onCreate for the
 * INTENT_FILTER action, so each registration delivers the broadcast to its own activity. An extra
 * flag lets the main-screen activity survive while all other registered activities finish.
 */
package com.sysabex.pony.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sysabex.pony.ui.activity.Act_Main;

public class FinishActivityReceiver extends BroadcastReceiver {

	public static final String INTENT_FILTER = "com.sysabex.pony.receiver.finish_activity";
	public static final String KEY_DONT_FINISH_MAINACTIVITY = "key_dont_finish_MainActivity";

	/**
	 * A single object is handed to register and unregister, because Android matches the two calls
	 * by receiver instance.
	 */
	private static FinishActivityReceiver mFinishActivityReceiver;

	public static IntentFilter getBroadcastReceiverIntentFilter() {
		IntentFilter intentFilter = new IntentFilter(INTENT_FILTER);
		return intentFilter;
	}

	/**
	 * Created lazily on the first call, and then the same instance is returned on every later
	 * call.
	 */
	public static FinishActivityReceiver getInstance() {
		if (mFinishActivityReceiver == null) {
			mFinishActivityReceiver = new FinishActivityReceiver();
		}
		return mFinishActivityReceiver;
	}

	public static Intent getSendBroadcastReceiverIntent(
			boolean dontFinishMainActivity) {
		Intent intent = new Intent(INTENT_FILTER);
		// When the flag is true, only Act_Main stays open. When it is false, or the extra is
		// missing, every registered activity finishes.
		intent.putExtra(KEY_DONT_FINISH_MAINACTIVITY, dontFinishMainActivity);
		return intent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean dontFinishMainActivity = intent.getBooleanExtra(
				KEY_DONT_FINISH_MAINACTIVITY, false);
		// Any activity other than Act_Main still finishes when the flag is set.
		if (dontFinishMainActivity && context instanceof Act_Main) {
			return;
		}

		// Contexts that are not activities are ignored.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

}

/*
 * Tells BaseActivity that Home was pressed when a close-system-dialogs broadcast carries "homekey"
 * as its reason; broadcasts with any other action or reason are ignored.
 */
package com.sysabex.pony.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysabex.pony.ui.BaseActivity;

/**
 * 监听Home键：系统在按下Home键时发出 ACTION_CLOSE_SYSTEM_DIALOGS，reason 为 "homekey"
 */
public class HomeKeyReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the constants, so a null action or a missing extra just fails the
        // match instead of throwing.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
            // Only ever reports true; clearing the flag is left to BaseActivity.
            BaseActivity.isPressHome(true);
        }
    }
}

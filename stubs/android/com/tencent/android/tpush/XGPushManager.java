// Stand-in for XG push's XGPushManager: registration hands out a device token kept in SharedPreferences;
// no push messages arrive here, so no activity is ever opened by one.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class XGPushManager {
    private static final String PREFS = "xg_push_stand_in";
    private static final String TOKEN = "token";

    private XGPushManager() {
    }

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(TOKEN, token).apply();
        }
        final String result = token;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result, 0));
        }
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        // Always null here, whereas XG returns the clicked notification that opened the activity.
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }
}

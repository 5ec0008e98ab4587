package com.sysabex.pony.account;

import android.content.Context;

import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.Constans;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The app's process as each test starts it: Robolectric keeps static fields from test to test, a new process would not. */
public final class Sessions {

    private Sessions() {
    }

    /** Drops what the last test left in the app's statics: the account singleton and cached user, city and parameters. */
    public static void freshProcess() {
        try {
            for (String name : new String[]{"instance", "mUserInfo"}) {
                Field f = AccountManager.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Constans.CENTERID = "";
        Constans.CITYCODE = "";
        Constans.alreadlyOpenCityList = null;
        Constans.ISGLOBALSUC = false;
    }

    /** A login as AccountManager stores one: the user id and token in its preferences. */
    public static void loggedIn(String userId, String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences(AccountManager.CACHEINFO, Context.MODE_PRIVATE).edit()
                .putString(AccountManager.USERINFO, userId).putString("usertoken", token).commit();
    }
}

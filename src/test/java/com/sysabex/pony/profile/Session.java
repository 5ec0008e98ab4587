package com.sysabex.pony.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sysabex.pony.AppRun;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.utils.AccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The login state a test starts from, kept as AccountManager keeps it, and the way screens are opened. */
public final class Session {

    public static final String USER_ID = "1";

    private Session() {
    }

    /** No one logged in; the app's cached account (static, kept across tests in one sandbox) is dropped. */
    public static void signedOut() {
        try {
            for (String name : new String[]{"instance", "mUserInfo"}) {
                Field f = AccountManager.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first user of data.json logged in: its id and token in the prefs where AccountManager stores a login. */
    public static void signedIn() {
        signedInAs(USER_ID);
    }

    /** A login as the given user id with the first user's token (an unknown id is one the server no longer knows). */
    public static void signedInAs(String userId) {
        signedOut();
        RuntimeEnvironment.getApplication().getSharedPreferences(AccountManager.CACHEINFO, Context.MODE_PRIVATE).edit()
                .putString(AccountManager.USERINFO, userId).putString("usertoken", "first-user-token").commit();
    }

    /** Opens the screen the way the app does, through JumpActControl's flag, from a plain host activity. */
    public static <T extends Activity> T open(String flag, Bundle bundle) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JumpActControl.jumpActivity(host, flag, bundle);
        T screen = AppRun.next(host);
        AppRun.settle(300);
        return screen;
    }
}

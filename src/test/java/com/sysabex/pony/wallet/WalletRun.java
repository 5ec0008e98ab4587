package com.sysabex.pony.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sysabex.pony.AppRun;
import com.sysabex.pony.bean.UserInfoEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.server.BackendServer;
import com.sysabex.pony.utils.Constans;
import com.sysabex.pony.ui.activity.Act_Main;
import com.sysabex.pony.utils.AccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;

/** For the wallet tests: the first user of data.json logged in, the app's main screen, taps and toasts. */
final class WalletRun {

    private WalletRun() {
    }

    /** Logs the first user in where AccountManager keeps a login; its cached account (static) is dropped first. */
    static void signedIn() {
        try {
            for (String name : new String[]{"instance", "mUserInfo"}) {
                Field f = AccountManager.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences(AccountManager.CACHEINFO, Context.MODE_PRIVATE).edit()
                .putString(AccountManager.USERINFO, "1").putString("usertoken", "first-user-token").commit();
    }

    /** Logs a new user in as the login screen does (SMS code, then verify): one with no wallet history at all. */
    static void newcomer() {
        signedIn();
        AccountManager.getInstance().clearUserInfo();
        HashMap<String, String> ask = new HashMap<>();
        ask.put("mobile", "13911112222");
        final UserInfoEntity[] login = new UserInfoEntity[1];
        post(URLConstant.ACCOUNT_GET_CODE, ask, BaseEntity.class, null);
        HashMap<String, String> verify = new HashMap<>();
        verify.put("mobile", "13911112222");
        verify.put("code", BackendServer.lastSmsCode("13911112222"));
        verify.put("platform", "2");
        post(URLConstant.ACCOUNT_VERIFY_LOGIN, verify, UserInfoEntity.class, login);
        AccountManager.getInstance().storeUserToken(login[0]);
        AccountManager.getInstance().storeUserInfo(login[0]);
    }

    private static <T extends BaseEntity> void post(String url, HashMap<String, String> params, Class<T> type, final T[] into) {
        final boolean[] done = new boolean[1];
        final String[] refused = new String[1];
        HttpRequestManager.postRequest(url, params, new NetWorkCallBack<T>(type) {
            @Override
            public void doSuccess(T result) {
                if (into != null) {
                    into[0] = result;
                }
                done[0] = true;
            }

            @Override
            public void doFailure(int errorType, String errorCode, String errorMessage) {
                refused[0] = errorCode + " " + errorMessage;
                done[0] = true;
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
        AppRun.waitFor(() -> done[0]);
        if (refused[0] != null) {
            throw new AssertionError(url + ": " + refused[0]);
        }
    }

    /** The main screen as the app starts it, after its global parameters and the user's profile have loaded. */
    static Act_Main main() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        AppRun.waitFor(() -> AccountManager.getInstance().getUserInfo().getUserId() != null);
        AppRun.settle(300);
        return main;
    }

    /** Opens a screen through JumpActControl's flag, as the app does, once the start has loaded the profile. */
    static <T extends Activity> T open(String flag, Bundle bundle) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (!Constans.ISGLOBALSUC) {
            AccountManager.getInstance().getGlobalParams();
        }
        AccountManager.getInstance().updateUserInfo(host, null);
        AppRun.waitFor(() -> Constans.ISGLOBALSUC && AccountManager.getInstance().getUserInfo().getUserId() != null);
        JumpActControl.jumpActivity(host, flag, bundle);
        T screen = AppRun.next(host);
        AppRun.settle(300);
        return screen;
    }

    /** Taps the view with this id and returns the screen the tap opens. */
    static <T extends Activity> T tapTo(Activity from, int id) {
        from.findViewById(id).performClick();
        T next = AppRun.next(from);
        AppRun.settle(300);
        return next;
    }

    /** Waits for a toast with this text. */
    static boolean toast(final String text) {
        return AppRun.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    static boolean shows(final Activity screen, final String text) {
        return AppRun.waitFor(() -> AppRun.text(screen).contains(text));
    }

    static void click(Activity screen, int id) {
        View v = screen.findViewById(id);
        v.performClick();
        AppRun.settle(200);
    }
}

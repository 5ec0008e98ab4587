package com.sysabex.pony.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sysabex.pony.AppRun;
import com.sysabex.pony.Sessions;
import com.sysabex.pony.utils.Constans;
import com.sysabex.pony.ui.activity.Act_Main;
import com.sysabex.pony.utils.AccountManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** For the wallet tests: a new user logged in, the app's main screen, opening screens, taps and toasts. */
final class WalletRun {

    private WalletRun() {
    }

    /** Logs a new user in as the login screen does (SMS code, then verify): one with no wallet history at all. */
    static void newcomer() {
        Sessions.signedIn();
        AccountManager.getInstance().clearUserInfo();
        Sessions.smsLogin("13911112222");
    }

    /** The main screen as the app starts it, after its global parameters and the user's profile have loaded. */
    static Act_Main main() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // setup() returns before the profile has loaded; a user id that isn't null marks it as
        // loaded.
        AppRun.waitFor(() -> AccountManager.getInstance().getUserInfo().getUserId() != null);
        AppRun.settle(300);
        return main;
    }

    /** Opens a screen through JumpActControl's flag, as the app does, once the start has loaded the profile. */
    static <T extends Activity> T open(String flag, Bundle bundle) {
        // A plain activity, used only as the host that updateUserInfo takes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Global parameters are requested only when an earlier load has not already set the flag.
        if (!Constans.ISGLOBALSUC) {
            AccountManager.getInstance().getGlobalParams();
        }
        AccountManager.getInstance().updateUserInfo(host, null);
        // The screen opens only once both the global flag and a user id are set.
        AppRun.waitFor(() -> Constans.ISGLOBALSUC && AccountManager.getInstance().getUserInfo().getUserId() != null);
        return AppRun.open(flag, bundle);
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
        // Only the latest toast is compared, so a toast already replaced by another is missed.
        return AppRun.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Waits until the text anywhere on the screen contains this text.
     */
    static boolean shows(final Activity screen, final String text) {
        return AppRun.waitFor(() -> AppRun.text(screen).contains(text));
    }

    static void click(Activity screen, int id) {
        // findViewById gives null for an id not on this screen, and the click then throws.
        View v = screen.findViewById(id);
        v.performClick();
        AppRun.settle(200);
    }
}

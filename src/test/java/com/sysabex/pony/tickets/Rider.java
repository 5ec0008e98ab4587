package com.sysabex.pony.tickets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sysabex.pony.AppRun;
import com.sysabex.pony.R;
import com.sysabex.pony.customview.SwipeRefreshListView;
import com.sysabex.pony.ui.activity.Act_Main;
import com.sysabex.pony.ui.activity.Act_TicketList;
import com.sysabex.pony.utils.AccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** A rider of data.json (logged in as AccountManager keeps a login) on the ticket screens: lists, rows and e-tickets. */
final class Rider {

    private Rider() {
    }

    /** Logged in as this user id with the first user's token; the app's cached account (static) is dropped first. */
    static void signedInAs(String userId) {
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
                .putString(AccountManager.USERINFO, userId).putString("usertoken", "first-user-token").commit();
    }

    /** Act_Main's ticket view tapped: the ticket list it opens. */
    static Act_TicketList myTickets() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        main.findViewById(R.id.main_ticket_showView).performClick();
        return AppRun.next(main);
    }

    static ListView list(Activity screen, int id) {
        return ((SwipeRefreshListView) screen.findViewById(id)).getListView();
    }

    /** The list's tickets (without header and footer). */
    static ListAdapter tickets(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Waits until the list holds this many tickets. */
    static void shows(ListView list, int count) {
        assertTrue("tickets shown: " + tickets(list).getCount(), AppRun.waitFor(() -> tickets(list).getCount() == count));
        AppRun.settle(100);
    }

    /** Scrolls to the end and stops there, as a user asking for the next page. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        AppRun.settle(100);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The shown row of the ticket at this position (the list has one header). */
    static View row(ListView list, int position) {
        list.setSelection(position + 1);
        AppRun.settle(100);
        return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
    }

    /** Taps a row's button and returns the dialog it opens. */
    static Dialog tap(View row, int button) {
        row.findViewById(button).performClick();
        AppRun.settle(100);
        return ShadowDialog.getLatestDialog();
    }

    /** The text the QR code image of a dialog holds. */
    static String qrText(Dialog dialog, int image) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) dialog.findViewById(image)).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    /** The visible text of a dialog, one view a line. */
    static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

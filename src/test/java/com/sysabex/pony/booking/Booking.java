package com.sysabex.pony.booking;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.sysabex.pony.AppRun;
import com.sysabex.pony.bean.PlaceAnOrderEntity;
import com.sysabex.pony.bean.SeatSelectListEntity;
import com.sysabex.pony.bean.UserInfoEntity;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.Constans;
import com.sysabex.pony.server.BackendServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Steps the booking tests share: logging in as the app stores a login, and the app's own requests for setting up state. */
final class Booking {

    static final String FIRST_USER = "13800000001";
    static final String OTHER_USER = "13900000002";

    private Booking() {
    }

    /** Logs the phone in through the SMS code and stores the login as the login screen does; returns the user id. */
    static String login(String phone) {
        Map<String, String> ask = new HashMap<>();
        ask.put("mobile", phone);
        post(URLConstant.ACCOUNT_GET_CODE, ask, BaseEntity.class);
        Map<String, String> verify = new HashMap<>();
        verify.put("mobile", phone);
        verify.put("code", BackendServer.lastSmsCode(phone));
        verify.put("platform", "2");
        UserInfoEntity user = (UserInfoEntity) post(URLConstant.ACCOUNT_VERIFY_LOGIN, verify, UserInfoEntity.class);
        AccountManager.getInstance().storeUserInfo(user);
        AccountManager.getInstance().storeUserToken(user);
        return user.getData().getUser().getUserId();
    }

    /** Loads the global parameters (the pay time among them) as the start screen does. */
    static void globals() {
        AccountManager.getInstance().getGlobalParams();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Constans.ORDER_PAY_TIMEOUT_TIME > 0;
            }
        });
    }

    /** Places a day-ticket order on the run for the days as the logged-in user (seat 0: any). */
    static long order(String rbId, String dates, int seatId) {
        Map<String, String> p = new HashMap<>();
        p.put("userId", AccountManager.getInstance().getUserId());
        p.put("rbId", rbId);
        p.put("upStationId", "1".equals(rbId) ? "4" : "2");
        p.put("downStationId", "1".equals(rbId) ? "5" : "6");
        p.put("postionId", "" + seatId);
        p.put("ticketType", "1");
        p.put("ticketDates", dates);
        return ((PlaceAnOrderEntity) post(URLConstant.SHUTTLEBUS_PLACE_AN_ORDER, p, PlaceAnOrderEntity.class)).getData().getOrderId();
    }

    /** The seat map of the run for the days, as the seat list asks for it. */
    static SeatSelectListEntity seats(String rbId, String dates) {
        Map<String, String> p = new HashMap<>();
        p.put("userId", AccountManager.getInstance().getUserId());
        p.put("rbId", rbId);
        p.put("ticketType", "1");
        p.put("ticketDates", dates);
        return (SeatSelectListEntity) post(URLConstant.SELECT_SEAT_LIST, p, SeatSelectListEntity.class);
    }

    /** Whether the seat is free (drawn as free: isBuy 1) on the days. */
    static boolean free(String rbId, String dates, String seatNum) {
        for (SeatSelectListEntity.Data.SeatPosition s : seats(rbId, dates).getData().getPostions()) {
            if (seatNum.equals(s.getSeatNum())) {
                return s.getIsBuy() == 1;
            }
        }
        throw new AssertionError("no seat " + seatNum);
    }

    /** Posts through HttpRequestManager and returns the answer, failing the test on a refusal. */
    static BaseEntity post(String url, Map<String, String> params, Class<? extends BaseEntity> type) {
        final BaseEntity[] answer = new BaseEntity[1];
        final String[] refusal = new String[1];
        HttpRequestManager.postRequest(url, params, new NetWorkCallBack<BaseEntity>((Class<BaseEntity>) type) {
            @Override
            public void doSuccess(BaseEntity result) {
                answer[0] = result;
            }

            @Override
            public void doFailure(int errorType, String errorCode, String errorMessage) {
                refusal[0] = errorMessage;
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null || refusal[0] != null;
            }
        });
        assertTrue(url + ": " + refusal[0], answer[0] != null);
        return answer[0];
    }
}

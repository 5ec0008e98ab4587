/*
 * Opens app screens by string flag: jumpActivity maps each FLAG_ constant to one activity class,
 * copies the caller's bundle into the Intent as extras and starts it. jumpActivityFromMainActivity
 * always starts Act_Main instead, carrying the target flag in the bundle under
 * "key_activity_flag". It also records that flag in the static lastFlag, which clearLastFlag
 * resets. gotoMainActivity is the no-target form of that route. checkLoginStatus only asks the
 * AccountManager singleton.
 */
package com.sysabex.pony.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysabex.pony.ui.activity.Act_ActivityCenter;
import com.sysabex.pony.ui.activity.Act_AddCustomLine;
import com.sysabex.pony.ui.activity.Act_BusMap;
import com.sysabex.pony.ui.activity.Act_BusRunLine;
import com.sysabex.pony.ui.activity.Act_ByAmount_OpenInvoice;
import com.sysabex.pony.ui.activity.Act_CommonProblem;
import com.sysabex.pony.ui.activity.Act_CouponList;
import com.sysabex.pony.ui.activity.Act_CustomLine;
import com.sysabex.pony.ui.activity.Act_EditPersonInformation;
import com.sysabex.pony.ui.activity.Act_FeedBack;
import com.sysabex.pony.ui.activity.Act_InvoiceHistoryList;
import com.sysabex.pony.ui.activity.Act_LineSearch;
import com.sysabex.pony.ui.activity.Act_LineSearchList;
import com.sysabex.pony.ui.activity.Act_Login;
import com.sysabex.pony.ui.activity.Act_Main;
import com.sysabex.pony.ui.activity.Act_ModifyText;
import com.sysabex.pony.ui.activity.Act_MyTourDetailed;
import com.sysabex.pony.ui.activity.Act_MyWallet;
import com.sysabex.pony.ui.activity.Act_Mytour;
import com.sysabex.pony.ui.activity.Act_NewsCenter;
import com.sysabex.pony.ui.activity.Act_OpenInvoice;
import com.sysabex.pony.ui.activity.Act_PayBusTicket;
import com.sysabex.pony.ui.activity.Act_PersonCenter;
import com.sysabex.pony.ui.activity.Act_RealTime_Position;
import com.sysabex.pony.ui.activity.Act_Recharge;
import com.sysabex.pony.ui.activity.Act_RechargeHistory;
import com.sysabex.pony.ui.activity.Act_ReserveTicket;
import com.sysabex.pony.ui.activity.Act_SelectStation;
import com.sysabex.pony.ui.activity.Act_Setting;
import com.sysabex.pony.ui.activity.Act_ShareReward;
import com.sysabex.pony.ui.activity.Act_ShuttleBus_Work;
import com.sysabex.pony.ui.activity.Act_TicketBusDetailed;
import com.sysabex.pony.ui.activity.Act_TicketList;
import com.sysabex.pony.ui.activity.Act_TicketList_History;
import com.sysabex.pony.ui.activity.Act_TicketShuttleBusDetailed;
import com.sysabex.pony.ui.activity.Act_VoteLineDetailed;
import com.sysabex.pony.ui.activity.Act_WebView;
import com.sysabex.pony.utils.AccountManager;

/**
 * 界面跳转<br>
 * 根据标识符跳转界面。
 */
public class JumpActControl {

    /**
     * 主界面
     */
    public static final String FLAG_MIAN_ACTIVITY = "MainActivity";

    /**
     * 通过主界面调用登录界面
     */
    public static final String FLAG_LOGIN_ACTIVITY_BY_MAIN_ACTIVITY = "LoginActivityByMainActivity";

    /**
     * 个人信息
     */
    public static final String FLAG_PERSONCENTER_ACTIVITY = "PersonCenterActivity";

    /**
     * 我的钱包
     */
    public static final String FLAG_MYWALLET_ACTIVITY = "MyWalletActivity";

    /**
     * 消息中心
     */
    public static final String FLAG_NEWSCENTER_ACTIVITY = "NewsCenterActivity";

    /**
     * 系统设置界面
     */
    public static final String FLAG_SETTING_ACTIVITY = "SettingActivity";

    /**
     * 优惠券列表界面
     */
    public static final String FLAG_COUPONLIST_ACTIVITY = "CouponListActivity";

    /**
     * 编辑个人信息界面
     */
    public static final String FLAG_EDITPERSONINFORMATION_ACTIVITY = "EditPersonInformationActivity";

    /**
     * 简单编辑文字
     */
    public static final String FLAG_MODIFYTEXT_ACTIVITY = "ModifyTextActivity";

    /**
     * 充值界面
     */
    public static final String FLAG_RECHARGE_ACTIVITY = "RechargeActivity";

    /**
     * 充值记录界面
     */
    public static final String FLAG_RECHARGEHISTORY_ACTIVITY = "RechargeHistoryActivity";

    /**
     * 我的行程界面
     */
    public static final String FLAG_MYTOUR_ACTIVITY = "MyTourActivity";

    /**
     * 行程详情界面
     */
    public static final String FLAG_MYTOURDETAILED_ACTIVITY = "MyTourDetailedActivity";

    /**
     * 开通发票界面
     */
    public static final String FLAG_OPENINVOICE_ACTIVITY = "OpenInvoiceActivity";

    /**
     * 根据订单金额开具发票
     */
    public static final String FLAG_BYAMOUNTOPENINVOICE_ACTIVITY = "ByAmountOpenInvoiceActivity";

    /**
     * 活动中心
     */
    public static final String FLAG_ACTIVITYCENTER_ACTIVITY = "ActivityCenterActivity";

    /**
     * 发票历史记录
     */
    public static final String FLAG_INVOICEHISTORYLIST_ACTIVITY = "InvoiceHistoryListActivity";

    /**
     * 常见问题
     */
    public static final String FLAG_COMMONPROBLEM_ACTIVITY = "CommonProblemActivity";

    /**
     * 分享领奖界面
     */
    public static final String FLAG_SHAREREWARD_ACTIVITY = "ShareRewardActivity";

    /**
     * 自定义路线界面
     */
    public static final String FLAG_CUSTOMLINE_ACTIVITY = "CustomLineActivity";

    /**
     * 添加自定义路线界面
     */
    public static final String FLAG_ADDCUSTOMLINE_ACTIVITY = "AddCustomLineActivity";

    /**
     * 点票界面
     */
    public static final String FLAG_TICKETLIST_ACTIVITY = "TicketListActivity";

    /**
     * 点票历史记录界面
     */
    public static final String FLAG_TICKETLIST_HISTORY_ACTIVITY = "TicketListHistoryActivity";

    /**
     * 乘车入口界面
     */
    public static final String FLAG_TICKETSHUTTLEBUSDETAILED_ACTIVITY = "TicketShuttleBusDetailedActivity";

    /**
     * 班车
     */
    public static final String FLAG_TICKETBUSDETAILED_ACTIVITY = "TicketBusDetailedActivity";

    /**
     * Flag values are compared by string equality in the switch of jumpActivity, so each
     * constant's text must differ from every other one, or the switch will not compile; this one
     * opens Act_RealTime_Position.
     */
    public static final String FLAG_REALTIME_POSITION_ACTIVITY = "RealTimePositionActivity";

    /**
     * Opens Act_WebView; jumpActivity adds nothing to the Intent besides the bundle, so whatever
     * the page needs must already be in that bundle.
     */
    public static final String FLAG_WEBVIEW_ACTIVITY = "WebViewActivity";

    /**
     * Opens Act_SelectStation through the same switch; any input for the screen travels only in
     * the bundle.
     */
    public static final String FLAG_SELECTSTATION_ACTIVITY = "SelectStationActivity";

    /**
     * 班车乘车撒花界面
     */
    public static final String FLAG_SHUTTLEBUSWORK_ACTIVITY = "ShuttleBusWorkActivity";

    /**
     * 班车预定后的查看地图界面
     */
    public static final String FLAG_BUSMAP_ACTIVITY = "BusMapActivity";

    /**
     * Opens Act_BusRunLine when passed to jumpActivity.
     */
    public static final String FLAG_BUSRUNLINE_ACTIVITY = "BusRunLineActivity";

    /**
     * Opens Act_PayBusTicket when passed to jumpActivity.
     */
    public static final String FLAG_PAYBUSTICKET_ACTIVITY = "PayBusTicketActivity";

    /**
     * 线路搜索
     */
    public static final String FLAG_LINESEARCH_ACTIVITY = "LineSearchActivity";

    /**
     * 线路列表界面
     */
    public static final String FLAG_LINESEARCHLIST_ACTIVITY = "LineSearchListActivity";

    /**
     * 预定点票投票界面 全是点票
     */
    public static final String FLAG_RESERVETICKET_ACTIVITY = "ReserveTicketActivity";

    /**
     * 意见反馈界面
     */
    public static final String FLAG_FEEDBACK_ACTIVITY = "FeedBackActivity";

    /**
     * 投票线路详情界面
     */
    public static final String FLAG_VOTELINEDETAILED_ACTIVITY = "VoteLineDetailedActivity";


    /**
     * Static, so one value is shared by every caller in the process. It is written only by
     * jumpActivityFromMainActivity, and only with a non-empty flag, so it keeps the last real
     * target routed through the main screen until clearLastFlag empties it.
     */
    private static String lastFlag = "";

    /**
     * After this call the next non-empty flag always differs from lastFlag, so it is stored.
     */
    public static void clearLastFlag() {
        lastFlag = "";
    }

    /**
     * The context argument is not used; the answer comes only from the AccountManager singleton's
     * login state.
     */
    public static boolean checkLoginStatus(Context context) {
    	return AccountManager.getInstance().isLogined();
    }

    /**
     * Both arguments are null, so Act_Main starts with "key_activity_flag" holding null. lastFlag
     * stays as it was, because TextUtils.isEmpty(null) is true.
     */
    public static void gotoMainActivity(Context context) {
        jumpActivityFromMainActivity(context, null, null);
    }

    /**
     * Does nothing, with no error, when context is null, flag is null or empty, or flag matches no
     * constant. There is no login check here; callers that need one must use checkLoginStatus
     * first.
     */
    public static void jumpActivity(Context context, String flag, Bundle bundle) {
        if (context == null || TextUtils.isEmpty(flag)) {
            return;
        }
        // A fresh empty bundle stands in for null, so putExtras below always gets an object.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // Stays null when the flag hits the default branch, which is how unknown flags are
        // skipped.
        Intent intent = null;
        // A switch on a String calls equals on it and throws NullPointerException for null; the
        // isEmpty guard above keeps null from reaching here.
        switch (flag) {
            case FLAG_WEBVIEW_ACTIVITY:
                intent = new Intent(context, Act_WebView.class);
                break;
            case FLAG_MIAN_ACTIVITY:
                intent = new Intent(context, Act_Main.class);
                break;
            case FLAG_PERSONCENTER_ACTIVITY: //个人信息界面跳转
                intent = new Intent(context, Act_PersonCenter.class);
                break;
            case FLAG_EDITPERSONINFORMATION_ACTIVITY://编辑个人信息界面跳转
                intent = new Intent(context, Act_EditPersonInformation.class);
                break;
            case FLAG_MYWALLET_ACTIVITY://我的钱包界面跳转
                intent = new Intent(context, Act_MyWallet.class);
                break;
            case FLAG_NEWSCENTER_ACTIVITY://消息中心界面跳转
                intent = new Intent(context, Act_NewsCenter.class);
                break;
            case FLAG_SETTING_ACTIVITY://系统设置界面跳转
                intent = new Intent(context, Act_Setting.class);
                break;

            case FLAG_COUPONLIST_ACTIVITY://优惠券列表界面跳转
                intent = new Intent(context, Act_CouponList.class);
                break;
            case FLAG_MODIFYTEXT_ACTIVITY://编辑个人昵称
                intent = new Intent(context, Act_ModifyText.class);
                break;
            case FLAG_RECHARGE_ACTIVITY://充值的跳转
                intent = new Intent(context, Act_Recharge.class);
                break;
            case FLAG_MYTOUR_ACTIVITY://我的行程的跳转
                intent = new Intent(context, Act_Mytour.class);
                break;
            case FLAG_OPENINVOICE_ACTIVITY://开通发票
                intent = new Intent(context, Act_OpenInvoice.class);
                break;
            case FLAG_BYAMOUNTOPENINVOICE_ACTIVITY://根据订单金额开具发票
                intent = new Intent(context, Act_ByAmount_OpenInvoice.class);
                break;
            case FLAG_LOGIN_ACTIVITY_BY_MAIN_ACTIVITY://通过主界面调用登录界面
                intent = new Intent(context, Act_Login.class);
                break;
            case FLAG_ACTIVITYCENTER_ACTIVITY://活动中心
                intent = new Intent(context, Act_ActivityCenter.class);
                break;
            case FLAG_MYTOURDETAILED_ACTIVITY://我的行程详情
                intent = new Intent(context, Act_MyTourDetailed.class);
                break;
            case FLAG_INVOICEHISTORYLIST_ACTIVITY://发票历史记录界面
                intent = new Intent(context, Act_InvoiceHistoryList.class);
                break;
            case FLAG_COMMONPROBLEM_ACTIVITY://常见问题界面
                intent = new Intent(context, Act_CommonProblem.class);
                break;
            case FLAG_SHAREREWARD_ACTIVITY://分享领奖界面
                intent = new Intent(context, Act_ShareReward.class);
                break;
            case FLAG_RECHARGEHISTORY_ACTIVITY://充值记录界面
                intent = new Intent(context, Act_RechargeHistory.class);
                break;
            case FLAG_CUSTOMLINE_ACTIVITY://自定义路线界面
                intent = new Intent(context, Act_CustomLine.class);
                break;
            case FLAG_ADDCUSTOMLINE_ACTIVITY://添加自定义路线界面
                intent = new Intent(context, Act_AddCustomLine.class);
                break;

            case FLAG_TICKETLIST_ACTIVITY: //点票界面
                intent = new Intent(context, Act_TicketList.class);
                break;
            case FLAG_SELECTSTATION_ACTIVITY:
                intent = new Intent(context, Act_SelectStation.class);
                break;
            case FLAG_TICKETSHUTTLEBUSDETAILED_ACTIVITY://乘车入口界面
                intent = new Intent(context, Act_TicketShuttleBusDetailed.class);
                break;
            case FLAG_TICKETBUSDETAILED_ACTIVITY://班车
                intent = new Intent(context, Act_TicketBusDetailed.class);
                break;
            case FLAG_TICKETLIST_HISTORY_ACTIVITY://点票历史
                intent = new Intent(context, Act_TicketList_History.class);
                break;
            case FLAG_REALTIME_POSITION_ACTIVITY: //实时位置
                intent = new Intent(context, Act_RealTime_Position.class);
                break;
            case FLAG_SHUTTLEBUSWORK_ACTIVITY://乘坐班车成功后进入界面
                intent = new Intent(context, Act_ShuttleBus_Work.class);
                break;
            case FLAG_BUSMAP_ACTIVITY: //查看班车地图界面（预定班车后的查看界面）
                intent = new Intent(context, Act_BusMap.class);
                break;
            case FLAG_BUSRUNLINE_ACTIVITY://班车运行路线界面
                intent = new Intent(context, Act_BusRunLine.class);
                break;
            case FLAG_PAYBUSTICKET_ACTIVITY: //支付车票
                intent = new Intent(context, Act_PayBusTicket.class);
                break;
            case FLAG_LINESEARCH_ACTIVITY://线路搜索
                intent = new Intent(context, Act_LineSearch.class);
                break;
            case FLAG_LINESEARCHLIST_ACTIVITY://线路列表
                intent = new Intent(context, Act_LineSearchList.class);
                break;
            case FLAG_RESERVETICKET_ACTIVITY://预定点票
                intent = new Intent(context, Act_ReserveTicket.class);
                break;

            case FLAG_FEEDBACK_ACTIVITY://意见反馈
                intent = new Intent(context, Act_FeedBack.class);
                break;
            case FLAG_VOTELINEDETAILED_ACTIVITY://投票详情
                intent = new Intent(context, Act_VoteLineDetailed.class);
                break;
            default:
                break;
        }
        // Starts only when a case matched. All keys of the bundle become extras of the new
        // activity.
        if (intent != null) {
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Unlike jumpActivity, this method has no null check on context, and it still starts Act_Main
     * when the flag is null, empty or unknown. The main screen then decides what to do with the
     * flag.
     */
    public static void jumpActivityFromMainActivity(Context context, String flag, Bundle bundle) {
        // Example: with lastFlag "" and flag "FeedBackActivity", lastFlag becomes
        // "FeedBackActivity"; a later call with null or "" leaves it unchanged. The equals test
        // only skips writing the same value again.
        if (!TextUtils.isEmpty(flag) && !flag.equals(lastFlag)) {
            lastFlag = flag;
        }

        // 主界面根据 key_activity_flag 再跳转到目标界面
        Intent intent = new Intent(context, Act_Main.class);
        // When the caller passes a bundle, that same object gets the extra key added below, so the
        // caller's bundle is changed too.
        if (bundle == null)
            bundle = new Bundle();
        // This key is how Act_Main learns the target; a null flag is stored as a null value under
        // it.
        bundle.putString("key_activity_flag",flag);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}

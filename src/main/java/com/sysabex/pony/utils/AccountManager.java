/*
 * Keeps account data and local settings in one private SharedPreferences file through a lazily
 * created singleton that holds the file and a single shared editor; each store or clear method
 * puts its values and commits at once. Only the user id and token are persisted, while the full
 * user entity lives in a static field, so after a restart isLogined can be true while getUserInfo
 * returns an empty User until updateUserInfo refetches the record. It also requests the open-city
 * list, the global parameters copied into Constans, and the user record, whose error and status
 * checks can open dialogs.
 */
package com.sysabex.pony.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.sysabex.pony.PonyTripApplication;
import com.sysabex.pony.bean.AlreadlyOpenCityListEntity;
import com.sysabex.pony.bean.GlobalParamsEntity;
import com.sysabex.pony.bean.SearchHistoryListEntity;
import com.sysabex.pony.bean.UserInfoEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.JsonUtils;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.activity.Act_Main;
import com.sysabex.pony.ui.dialog.BlockedAccountDialog;
import com.sysabex.pony.ui.dialog.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AccountManager {

    /**
     * Name of the private preferences file that holds every key below.
     */
    public static final String CACHEINFO = "ponyinfo";

    public static final String USERINFO = "userinfo";
    public static final String MSGLISTINFO = "msglist";
    public static final String FEEDBACK = "feedback";
    public static final String SHOW_AD_TIME = "show_ad_time";
    public static final String SEARCH_HISTORY = "search_history";
    public static final String VERSIONCODE = "versioncode";
    public static final String XGTOKEN = "xgtoken";
    public static final String XGPUSHMESSAGE = "pushmessage";
    public static final String FIRST_INSTALL = "first_install";//是否第一次安装
    public static final String MSG_OPTION = "msg_option";
    public static final String MSG_OPTION_TIME = "msg_option_time";
    public static final String NOMORE_SHOW_OPENDOOR_DIALOG = "no_more_show_dialog";

    private static AccountManager instance=null;
    /**
     * Creates the instance on first use; every later call returns the same object, and so the same
     * preferences and editor.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Static, so the full entity lasts only as long as the process; after a restart it is null
     * until storeUserInfo runs again.
     */
    private static UserInfoEntity mUserInfo;

    /**
     * Opened through the application object when the instance is built, so the application must
     * exist before getInstance is first called.
     */
    private SharedPreferences mySharedPreferences = PonyTripApplication.getInstance()
            .getSharedPreferences(AccountManager.CACHEINFO, Context.MODE_PRIVATE);
    /**
     * One editor shared by all methods; each writer puts its values and commits straight away, so
     * writes are synchronous and land in call order.
     */
    private SharedPreferences.Editor editor = mySharedPreferences.edit();

    /**
     * Logs out locally: drops the cached entity, removes the stored id, message list and token in
     * one commit, then empties the feedback text with a second commit. Search history stays;
     * updateUserInfo's dialog buttons clear it separately.
     */
    public void clearUserInfo() {
        mUserInfo = null;
        editor.remove(AccountManager.USERINFO);
        editor.remove(AccountManager.MSGLISTINFO);
        editor.remove("usertoken");
        editor.commit();
        clearFeedback();
    }

    private void storeMsgOption(String msg_option) {
        try {
            editor.putString(MSG_OPTION, msg_option);
            // Saves the moment of storing, in epoch milliseconds, next to the option.
            editor.putLong(MSG_OPTION_TIME, Calendar.getInstance().getTimeInMillis());
            editor.commit();
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Reads and consumes the flag: the first call ever sees the default true and writes false, so
     * each later call returns false.
     */
    public boolean isFirstInstall()
    {
        boolean isFirst =  mySharedPreferences.getBoolean(FIRST_INSTALL, true);
        setNotFirstInstall();
        return isFirst;
    }

    public void clearFeedback() {
        try {
            // Feedback is reset to an empty string rather than removed, so getFeedback returns ""
            // either way.
            editor.putString(FEEDBACK, "");
            editor.commit();
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    public void clearSearchHistory(){
        editor.putString(SEARCH_HISTORY,"");
        editor.commit();

    }
    public void clearXGPushMessage() {
        try {
            // Written as "" rather than removed, so after clearing getXGPushMessage returns "",
            // while it returns null only if the key was never written.
            editor.putString(XGPUSHMESSAGE, "");
            editor.commit();
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Compares and replaces in one step: with 3 stored, a call with 4 returns false and stores 4,
     * so a second call with 4 returns true. A fresh install starts from 0.
     */
    public boolean equalsVersionCode(int versionCode)
    {
        int code=mySharedPreferences.getInt(VERSIONCODE, 0);
        storeVersionCode(versionCode);
        return code==versionCode;
    }

    public String getFeedback()
    {
        String feedback = mySharedPreferences.getString(FEEDBACK, "");
        return feedback;
    }

    /**
     * The user id is kept under USERINFO; empty when nobody is logged in.
     */
    public String getUserId()
    {
        String userinfo = mySharedPreferences.getString(USERINFO, "");
        return userinfo;
    }
    public String getUserToken()
    {
        String usertoken = mySharedPreferences.getString("usertoken", "");
        return usertoken;
    }

    public String getXGPushMessage()
    {

        String message = mySharedPreferences.getString(XGPUSHMESSAGE, null);
        return message;
    }

    public String getXgtoken()
    {
        return mySharedPreferences.getString(XGTOKEN, "");
    }
    public boolean hasSearchHistory() {
        String str = mySharedPreferences.getString(SEARCH_HISTORY, "");
        return !TextUtils.isEmpty(str);
    }


    /**
     * Logged in means only that a user id is stored, not that the user entity is cached in memory.
     */
    public boolean isLogined()
    {
        String userinfo = mySharedPreferences.getString(USERINFO, "");
        return !TextUtils.isEmpty(userinfo);
    }

    /**
     * True whenever the given version differs from the stored one, so any nonzero version counts
     * as new while the stored value is still the default 0 or has been reset by
     * clearCommonUpdateVersion.
     */
    public boolean isUpadateVersion(int updateversion)
    {
        int storageversion = mySharedPreferences.getInt("commonupdateversion", 0);
        return !(updateversion == storageversion);
    }

    public void storeCommonUpdateVersion(int updateversion)
    {
        try
        {
            editor.putInt("commonupdateversion", updateversion);
            editor.commit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    public void clearCommonUpdateVersion()
    {
        try
        {
            editor.putInt("commonupdateversion",0);
            editor.commit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }


    /**
     * Supplies the base time that getImportantDifference adds the interval to.
     */
    public void storeImportantLasttime(long lasttime)
    {
        try
        {
            editor.putLong("importtantupdatelasttiem",lasttime);
            editor.commit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    public void storeImportantUpdateInfo(int intervals, String intervalUnit)
    {

        try
        {
            editor.putInt("importtantupdateintervals", intervals);
            editor.putString("importtantupdateintervalUnit", intervalUnit);
            editor.commit();
        }
        catch (Exception ex)
        {
            throw ex;
        }

    }

    /**
     * Returns the stored last time plus the interval in milliseconds for its unit. Example:
     * intervals 2, unit "h", last 1,000,000 gives 1,000,000 + 2 × 3,600,000 = 8,200,000. With no
     * unit stored it returns 0; an unknown unit adds nothing and returns the last time unchanged.
     */
    public long getImportantDifference() {
        String unit = mySharedPreferences.getString("importtantupdateintervalUnit", "");
        int intervals = mySharedPreferences.getInt("importtantupdateintervals", 0);
        long lasttiem = mySharedPreferences.getLong("importtantupdatelasttiem", 0);
        long difference = 0;
        if (!TextUtils.isEmpty(unit)) {
            switch (unit) {
                case "d":
                    // The long literals make the product long, so large intervals do not overflow
                    // int: 30 days is 2,592,000,000 ms, above the int maximum.
                    difference = intervals * 24L * 60L * 60L * 1000L;
                    break;
                case "h":
                    difference = intervals * 60L * 60L * 1000L;
                    break;
                case "m":
                    difference = intervals * 60L * 1000L;
                    break;
            }
            return lasttiem + difference;
        }
        return 0;
    }

    public void storeMsgListInfo(String msgListInfo)
    {
        try
        {
            editor.putString(MSGLISTINFO, msgListInfo);
            editor.commit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Never returns null: without a cached entity it returns a new User made by its no-argument
     * constructor.
     */
    public UserInfoEntity.Data.User getUserInfo()
    {
        if (mUserInfo != null)
            return mUserInfo.getData().getUser();
        else
            return new UserInfoEntity.Data.User();
    }

    public void storeFeedBack(String feedback)
    {
        try
        {
            editor.putString(FEEDBACK, feedback);
            editor.commit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }


    /**
     * Replaces the in-memory entity first, then persists only the user id; userInfo must carry
     * data and a user, or the chained getters throw after the cache is already replaced.
     */
    public void storeUserInfo(UserInfoEntity userInfo)
    {
        try
        {
            mUserInfo = userInfo;
            editor.putString(USERINFO, userInfo.getData().getUser().getUserId());
            editor.commit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }
    /**
     * The token is saved on its own; storeUserInfo does not write it.
     */
    public void storeUserToken(UserInfoEntity userInfo)
    {
        try
        {

            editor.putString("usertoken", userInfo.getData().getUser().getToken());

            editor.commit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    public void storeVersionCode(int versionCode)
    {
        try
        {
            editor.putInt(VERSIONCODE, versionCode);
            editor.commit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    public void storeXGPushMessage(String messages)
    {
        try
        {
            editor.putString(XGPUSHMESSAGE, messages);
            editor.commit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    public void storeXGToken(String xgtoken)
    {
        try
        {
            editor.putString(XGTOKEN, xgtoken);
            editor.commit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Appends a search unless one with the same pick-up and drop-off names is already stored, then
     * rewrites the whole list as JSON. Example: with A to B stored, adding A to B again changes
     * nothing, while B to A is appended. The new entry's names must be non-null, since equals is
     * called on them.
     */
    public void storeSerchHistory(SearchHistoryListEntity searchHistoryListEntity){
        List<SearchHistoryListEntity> historyListEntities=getSearchHistory();
        for (SearchHistoryListEntity entity:historyListEntities){
            if (searchHistoryListEntity.getUpstation_poiname().equals(entity.getUpstation_poiname())&&
                    searchHistoryListEntity.getDownstation_poiname().equals(entity.getDownstation_poiname())){
               return;
            }
        }
        historyListEntities.add(searchHistoryListEntity);
        try {
            editor.putString(SEARCH_HISTORY,JsonUtils.jsonStringFromObj(historyListEntities));
            editor.commit();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * A missing or empty string gives a new empty list; otherwise the JSON is parsed with a Gson
     * TypeToken, which keeps the List element type that erasure would lose.
     */
    public List<SearchHistoryListEntity> getSearchHistory() {
        String jsonstr = mySharedPreferences.getString(SEARCH_HISTORY,"");
        if (TextUtils.isEmpty(jsonstr))
            return new ArrayList<>();
        else {
            Type type = new TypeToken<List<SearchHistoryListEntity>>() {
            }.getType();
            List<SearchHistoryListEntity> searchHistoryListEntities=(List<SearchHistoryListEntity>)JsonUtils.parseBeanFromJson(jsonstr,type);
            return searchHistoryListEntities;
        }
    }


    public void setNotFirstInstall() {
        try {
            editor.putBoolean(FIRST_INSTALL, false);
            editor.commit();
        }
        catch (Exception ex) {
            throw ex;
        }
    }





    /**
     * Posts with no parameters and no dialog and keeps the city list in Constans on success; a
     * failure is ignored, leaving the earlier value, null at start.
     */
    public void getAlreadyOpenCityData() {
        HttpRequestManager.postRequest(URLConstant.ALREADY_OPEN_CITY_LIST,null,new NetWorkCallBack<AlreadlyOpenCityListEntity>(AlreadlyOpenCityListEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int i, String s, String s1) {

            }

            @Override
            public void doSuccess(AlreadlyOpenCityListEntity s) {
                Constans.alreadlyOpenCityList= s.getData().getCityList();
            }
        });
    }
    public interface ActionAfterUpdateGlobal {
        void doSuccess();

        void doFailure();
    }


    /**
     * Either argument may be null: with no dialog none is shown, and with no callback the result
     * only updates Constans.
     */
    public void getGlobalParams(final LoadingDialog dialog, final ActionAfterUpdateGlobal callback) {

        HttpRequestManager.postRequest(URLConstant.GLOBAL_PARAMS,null,new NetWorkCallBack<GlobalParamsEntity>(GlobalParamsEntity.class) {
            @Override
            public Dialog getDialog() {
                return dialog;
            }

            @Override
            public void doFailure(int i, String errorcode, String s1) {
                Log.w("globalparams", errorcode + s1);
                if (callback != null) {
                    callback.doFailure();
                }
            }

            @Override
            public void doSuccess(GlobalParamsEntity globalParamsEntity) {

                // Set as soon as a successful response arrives, before any value is copied.
                Constans.ISGLOBALSUC = true;

                List<GlobalParamsEntity.Data.GlobalParamList> lists = globalParamsEntity.getData().getGlobalParamList();
                // Each entry is matched by its type name and its value copied into the matching
                // Constans field; unknown types are skipped, and a type repeated in the list keeps
                // its last value.
                for (int i = 0; i < lists.size(); i++) {
                    switch (lists.get(i).getType()) {
                        case "CUST_SERVICE_PHONE":
                            Constans.KEFUPHONE = lists.get(i).getValue();
                            break;
                        case "LOW_INVOICE_AMOUNT":
                            Constans.LOW_INVOICE_AMOUNT = lists.get(i).getValue();
                            break;
                        case "INVOICE_EXPRESS_FEE":
                            Constans.INVOICE_EXPRESS_FEE = lists.get(i).getValue();
                            break;
                        case "FREE_EXPRESS_LOW_INVOICE_AMOUNT":
                            Constans.FREE_EXPRESS_LOW_INVOICE_AMOUNT = lists.get(i).getValue();
                            break;
                        case "BUS_FUZZY_FIND_DISTANCE":
                            Constans.BUS_FUZZY_FIND_DISTANCE = lists.get(i).getValue();
                            break;
                        case "ORDER_PAY_TIMEOUT_TIME":
                            // Only the timeout is turned into an int: an empty value keeps the
                            // previous number, -1 at start, while a non-numeric one makes parseInt
                            // throw NumberFormatException.
                            if (!TextUtils.isEmpty(lists.get(i).getValue()))
                                Constans.ORDER_PAY_TIMEOUT_TIME = Integer.parseInt(lists.get(i).getValue());
                            break;
                        case "LOW_POWER":
                            Constans.LOW_POWER = lists.get(i).getValue();
                            break;
                        case "ILLEGAL_SCORE_MONEY":
                            Constans.ILLEGAL_SCORE_MONEY = lists.get(i).getValue();
                            break;
                        case "OFFICIAL_SITE":
                            Constans.OFFICIAL_SITE = lists.get(i).getValue();
                            break;
                        case "BUSINESS_COOPERATION":
                            Constans.BUSINESS_COOPERATION = lists.get(i).getValue();
                            break;
                        case "STOP_SALE_MSG":
                            Constans.STOP_SALE_MSG = lists.get(i).getValue();
                            break;

                        default:
                            break;
                    }
                }
                if (callback != null) {
                    callback.doSuccess();
                }
            }
        });


    }

    /**
     * Runs the fetch with no dialog and no callback.
     */
    public void getGlobalParams() {
        getGlobalParams(null, null);
    }


    public interface ActionAfterUpdateUserInfo {
        void doIfAccountStatusCorrect();

        void doFailure();
    }


    /**
     * Refreshes the logged-in user, sending the stored id and token; without a stored id no
     * request is sent and no callback runs. Dialogs here are built on the application's current
     * activity.
     */
    public void updateUserInfo(final Context activity, final LoadingDialog loadingDialog, final ActionAfterUpdateUserInfo callback) {
        String userId = mySharedPreferences.getString(USERINFO, "");
        final String usertoken = mySharedPreferences.getString("usertoken", "");
        if (!TextUtils.isEmpty(userId)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("app_token", usertoken);

            HttpRequestManager.postRequest(URLConstant.ACCOUNT_USER,params,new NetWorkCallBack<UserInfoEntity>(UserInfoEntity.class) {
                @Override
                public void doFailure(int i, String errorcode, String message) {
                    // Code "0019" opens a dialog, which cannot be cancelled, about a login on
                    // another device; both buttons clear the stored user and search history before
                    // moving to the login or main screen. The failure callback still runs for this
                    // code right after the dialog is shown.
                    if ("0019".equals(errorcode)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PonyTripApplication.getCurrentActivity())
                                .setCancelable(false)
                                .setTitle("下线通知")
                                .setMessage("您的账号已在另一部设备登录，请注意账号安全。")
                                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        clearUserInfo();
                                        clearSearchHistory();
                                        Bundle bundle = new Bundle();
                                        // Tells the login screen it was opened from the main
                                        // activity.
                                        bundle.putString("activitybylogin", "MainActivity");
                                        JumpActControl.jumpActivity(PonyTripApplication.getCurrentActivity(), "LoginActivityByMainActivity", bundle);
                                    }
                                }).setNegativeButton("退出登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        clearUserInfo();
                                        clearSearchHistory();
                                        Intent intent = new Intent(PonyTripApplication.getCurrentActivity(), Act_Main.class);
                                        PonyTripApplication.getCurrentActivity().startActivity(intent);
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    if (callback != null) {
                        callback.doFailure();
                    }
                }

                @Override
                public void doSuccess(UserInfoEntity userInfoEntity) {
                    // The fresh entity is stored before the status check, so a blocked account is
                    // still cached and its id kept.
                    AccountManager.getInstance().storeUserInfo(userInfoEntity);

                    // Status 0 shows the blocked-account dialog instead of calling back, so
                    // doIfAccountStatusCorrect runs only for other status values.
                    if (userInfoEntity.getData().getUser().getStatus() == 0) {
                        BlockedAccountDialog blockedAccountDialog = new BlockedAccountDialog(PonyTripApplication.getCurrentActivity());
                        blockedAccountDialog.show();
                    } else {
                        if (callback != null) {
                            callback.doIfAccountStatusCorrect();
                        }
                    }
                }

                @Override
                public Dialog getDialog() {

                    return loadingDialog;
                }

            });
        }
    }

    public void updateUserInfo(final Context activity, final ActionAfterUpdateUserInfo callback) {
        // Same refresh without a loading dialog.
        updateUserInfo(activity, null, callback);
    }


}

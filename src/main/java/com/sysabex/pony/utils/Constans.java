/*
 * Holds app-wide state in public static fields that any code may read or change: the current city
 * and location with starting defaults, the open-city list, and server-driven settings that
 * AccountManager.getGlobalParams overwrites. The "---", empty string and -1 defaults stay until
 * that fetch succeeds, which also sets ISGLOBALSUC. Nothing here is persisted, so each new process
 * starts again from these defaults.
 */
package com.sysabex.pony.utils;

import com.sysabex.pony.bean.AlreadlyOpenCityListEntity;

import java.util.List;

/**
 * 全局存储常量
 */
public class Constans {
    /**
     * 微信 appId
     */
    public static final String APP_ID = "WECHAT_APP_ID";


    public static final String PLATFORM = "2";


    /**
     * 当前城市
     */
    public static String CITYNAME = "郑州市";
    public static String AREACODE = "410102";
    public static String CITYCODE = "";//城市id
    /**
     * Starting latitude and longitude in degrees, used as the current position until other code
     * assigns new values.
     */
    public static double MYLAT = 34.811409;
    public static double MYLNG = 113.565301;
    public static float MYACCURACY = 0f;// 我的位置半径
    public static String CENTERID = "";

    //已开通城市网络数据
    public static List<AlreadlyOpenCityListEntity.Data.AlreadlyOpenCityEntity> alreadlyOpenCityList = null;

    /**
     *=========================================================================
     * 从全局参数实体中获取的参数
     *=========================================================================
     */
    /**
     * 客服电话
     */
    public static  String KEFUPHONE="4000000000";
    /**
     * 最小开票面额，从服务器动态获取
     */
    public static String LOW_INVOICE_AMOUNT = "---";
    /**
     * 每张发票邮寄的费用，从服务器动态获取
     */
    public static String INVOICE_EXPRESS_FEE = "---";
    /**
     * 包邮的最小开票金额，从服务器动态获取
     */
    public static String FREE_EXPRESS_LOW_INVOICE_AMOUNT = "---";
    /**
     * 打车模糊定位距离，从服务器动态获取
     */
    public static String BUS_FUZZY_FIND_DISTANCE = "---";
    /**
     * 订单支付超时时间，从服务器动态获取
     */
    public static int ORDER_PAY_TIMEOUT_TIME = -1;
    /**
     * 低电量值，从服务器动态获取
     */
    public static String LOW_POWER = "---";

    /**
     * 违章扣分的费用
     */
    public static String ILLEGAL_SCORE_MONEY = "";

    /**
     * 官网
     */
    public static  String OFFICIAL_SITE = "---";

    /**
     * 商务合作
     */
    public static String BUSINESS_COOPERATION = "---";
    /**
     * 停售提示语
     */
    public static String STOP_SALE_MSG = "";


    /**
     * 全局参数是否成功
     */
    public static boolean ISGLOBALSUC = false;

    /**
     * 微信支付标记
     */
    public static int WXPAYFLAG = 0;

}

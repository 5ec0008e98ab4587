/*
 * Holds the absolute addresses the app calls, each made by appending a fixed path to BASE_URL.
 * BASE_URL is read from the pony.baseUrl system property and falls back to a built-in default, so
 * setting that one property moves every endpoint and page together. BASE_URL comes from a method
 * call rather than a literal, so none of these fields is a compile-time constant. They are all
 * computed once, when the class is first initialized, and setting the property after that has no
 * effect. API paths come first and the HTML page addresses follow, and no field is ever modified
 * after initialization.
 */
package com.sysabex.pony.network;

/**
 * URL配置
 */
public class URLConstant {

    //-----------------------------------------------------------------------------请求地址
    // 请求根地址
    public static final String BASE_URL = System.getProperty("pony.baseUrl", "https://app.shuttle.example");

    //-----------------------------------------------------------------------------接口地址
    // 验证登陆
    public static final String ACCOUNT_VERIFY_LOGIN = BASE_URL + "/member/login/verify";
    // 注销登陆
    public static final String ACCOUNT_LOGOUT = BASE_URL + "/member/logout";
    // 获取验证码
    public static final String ACCOUNT_GET_CODE = BASE_URL + "/member/validCode";
    // 校验版本号
    public static final String CHECK_UPDATE = BASE_URL + "/app/check";
    // 用户信息
    public static final String ACCOUNT_USER = BASE_URL + "/member/info";
    // 修改用户信息
    public static final String ACCOUNT_USER_CHANGE = BASE_URL + "/member/update";
    // 修改用户头像
    public static final String ACCOUNT_USER_HEADIMG_CHANGE = BASE_URL + "/member/portrait";
    // 已开通城市列表
    public static final String ALREADY_OPEN_CITY_LIST = BASE_URL + "/openCity/list";
    // 反馈信息
    public static final String FEED_BACK = BASE_URL + "/feedback/send";
    // 获取全局参数
    public static final String GLOBAL_PARAMS = BASE_URL + "/dict/globalParam";
    // 获取字典
    public static final String DICT_LIST = BASE_URL + "/dict/list";
    // 获取闪屏广告图片
    public static final String FLASH_PIC = BASE_URL + "/flashPic/get";
    // 拉取历史消息
    public static final String GET_HISTORY_MSG = BASE_URL + "/message/list";
    // 我的车票
    public static final String BUS_TICKET_LIST = BASE_URL + "/ticket/bus/List";
    /**
     * Shuttle-bus counterpart of BUS_TICKET_LIST: the same path with rb in place of bus, keeping
     * the capitalised List segment. Paths are sent exactly as written, so the case must match what
     * the server expects.
     */
    public static final String SHUTTLE_BUS_TICKET_LIST = BASE_URL + "/ticket/rb/List";
    // 验票
    public static final String CHECK_TICKET = BASE_URL + "/ticket/check";
    // 获取行程轨迹
    public static final String GET_LINE_MAPDATA = BASE_URL + "/line/mapdata/get";
    // 开具发票
    public static final String OPEN_INVOICE = BASE_URL + "/invoice/paper/issue";
    // 已开发票列表
    public static final String INVOICE_HISTORY_LIST = BASE_URL + "/invoice/history/list";
    // 可用充值配置列表
    public static final String RECHARGE_CONFIG_LIST = BASE_URL + "/recharge/conf/list";
    // 充值记录列表
    public static final String RECHARGE_HISTORY_LIST = BASE_URL + "/recharge/list";
    // 支付宝充值下单
    public static final String ALI_RECHARGE = BASE_URL + "/recharge/alipay";
    // 微信充值下单
    public static final String WEIXIN_RECHARGE = BASE_URL + "/recharge/wxpay";
    // 可用优惠券列表
    public static final String COUPON_LIST_USABLE = BASE_URL + "/coupon/usable/list";
    // 历史优惠券列表
    public static final String COUPON_LIST_HISTORY = BASE_URL + "/coupon/unusable/list";
    // 兑换优惠券
    public static final String COUPON_EXCHANGE = BASE_URL + "/coupon/exchange";
    // 我的行程列表
    public static final String MYTOUR_LIST = BASE_URL + "/member/trip/myList";
    // 我的行程详情
    public static final String MYTOUR_DETAILED = BASE_URL + "/member/trip/myTripDetail";
    // 活动中心列表
    public static final String ACTIVITY_CENTER_LIST = BASE_URL + "/activeCenter/list";
    // 首页弹窗
    public static final String ACTIVITY_MAIN_SHOW = BASE_URL + "/activeCenter/mainShow";
    // 公交可用优惠券列表
    public static final String BUS_CANUSE_COUPON_LIST = BASE_URL + "/bus/usable/list";
    // 班车可用优惠券列表
    public static final String SHUTTLEBUS_CANUSE_COUPON_LIST = BASE_URL + "/rb/usableForOrder/list";
    // 我的线路列表
    public static final String MY_LINE_LIST  = BASE_URL+"/line/my";
    // 投票线路列表
    public static final String VOTE_LINE_LIST = BASE_URL+"/line/voteList";
    // 请求路线信息
    public static final String BUSRUNLINE_LIST = BASE_URL+"/bus/currLine/stationList";
    // 收藏班车
    public static final String FAVORITE_BUS = BASE_URL+"/rb/favorite";
    // 删除我的线路
    public static final String REMOVE_MYLINE = BASE_URL +"/line/remove";
    // 提交投票
    public static final String VOTE_LINE_SUBMIT = BASE_URL+"/line/vote";
    // 创建路线
    public static final String ADD_CUSTOM_LINE = BASE_URL+"/line/save";
    // 获取所有的站点
    public static final String BUS_STATION_LIST = BASE_URL+"/line/busStation/list";
    // 查询班车路线
    public static final String SHUTTLEBUS_LINESEARCH_LIST = BASE_URL+"/rb/find";
    // 班车详情
    public static final String SHUTTLEBUS_DETAILED = BASE_URL+"/rb/detail";
    // 座位表
    public static final String SELECT_SEAT_LIST = BASE_URL+"/rb/selectSeat";
    // 班车预下单
    public static final String SHUTTLEBUS_PLACE_AN_ORDER = BASE_URL+"/rb/order";
    // 在线支付预创建订单
    public static final String SHUTTLEBUS_ORDER_ALI_WX_PAY = BASE_URL+"/rb/onlinePay";
    // 使用余额支付
    public static final String SHUTTLEBUS_ORDER_BALANCE_PAY = BASE_URL+"/rb/amountPay";
    // 公交购票
    public static final String BUS_TICKET_PAY = BASE_URL+"/bus/ticket/pay";
    // 查询未支付的订单
    public static final String CHECK_NO_PAY = BASE_URL+"/rb/order/checkNoPay";
    // 班车订单详情
    public static final String SHUTTLEBUS_ORDER_DETAILED = BASE_URL+"/rb/order/detail";
    // 获取车辆实时位置信息
    public final static String CAR_REALTIEM_POSITON = BASE_URL+"/car/position/get";
    // 取消订单
    public final static String SHUTTLEBUS_ORDER_CANCLE = BASE_URL+"/rb/order/cancel";
    // 下班
    public final static String SHUTTLEBUS_OFFWORK_LIST = BASE_URL+"/rb/offWork";
    // 上班
    public final static String SHUTTLEBUS_TOWORK_LIST = BASE_URL+"/rb/toWork";
    // ------------------------------------------------------------------------------页面地址
    public static final String URL_USER_PROTOCOL = BASE_URL + "/pages/userAgreement.html";// 用户协议
    /**
     * The page addresses are static HTML files under the /pages/ path of BASE_URL, so a
     * pony.baseUrl override moves them just as it moves the API endpoints.
     */
    public static final String URL_RECHARGE = BASE_URL + "/pages/rechargeDoc.html";// 充值说明
    public static final String URL_PAY_TICKET = BASE_URL + "/pages/ticketNotes.html";// 购票须知
    /**
     * Share links are built from the same base, so running against another base URL also changes
     * the addresses users are given to share.
     */
    public static final String URL_SHARE = BASE_URL + "/pages/share.html";// 应用分享
    public static final String URL_SHUTTLEBUS_LINE_SHARE = BASE_URL + "/pages/regularBus.html";// 分享班车路线
    public static final String URL_VOTE_LINE_SHARE = BASE_URL+"/pages/voteLineShare.html";// 分享投票线路


}

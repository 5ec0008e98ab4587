/*
 * Drives the app's home screen: a locked side drawer with account details and menu entries, an
 * activity banner, shuttle-bus and bus entry buttons, and a strip of recently ridden tickets. Each
 * tap is routed through JumpActControl by a screen key, and screens that need an account fall back
 * to a login screen when the user is logged out. A continuous AMap location client writes
 * coordinates and city codes into shared Constans fields. On the first fix with no city chosen, it
 * matches the city code against the opened-city list to fill Constans.CENTERID, which the
 * shuttle-bus and bus buttons depend on. If that id is still missing, a countdown retries the
 * match on each tick and jumps when it succeeds or when time runs out. Login broadcasts, onStart
 * and onNewIntent refresh the drawer through setUserInfoViews, which also reloads the latest
 * tickets.
 */
package com.sysabex.pony.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.LatelyRideListAdapter;
import com.sysabex.pony.bean.AlreadlyOpenCityListEntity;
import com.sysabex.pony.bean.MainActivityListEntity;
import com.sysabex.pony.bean.ShuttleBusTicketListEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.customview.CircleImageView;
import com.sysabex.pony.customview.HorizontalListView;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.Constans;
import com.sysabex.pony.utils.CountDownTimerUtil;
import com.sysabex.pony.utils.XutilsImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Serves as the click listener for every button it wires and as the AMap location listener, so
 * both onClick and onLocationChanged run on this activity's state.
 */
public class Act_Main extends BaseActivity implements View.OnClickListener, AMapLocationListener {
    /**
     * Passed to MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so both calls
     * report the same page name.
     */
    private final String mPageName = "MainActivity";

    private LinearLayout leftMemuLayout;
    private DrawerLayout drawerLayout;
    private ImageView personCenterbtn;
    private LinearLayout selectedCityBtn;
    private TextView selectedCityName;
    private ImageView newsCenterbtn;
    private Banner banner;

    //滑动菜单内容
    private LinearLayout headAreabtn;
    private CircleImageView headimg;
    private LinearLayout userInfoShow;
    private TextView nickName, phoneNum, loginbtn;
    private RelativeLayout myTourbtn, myWalletbtn, peccancybtn, customServicebtn, settingbtn;
    private LinearLayout activityCenterbtn, commonProblembtn, shareRewardbtn;

    private LinearLayout shuttlebusbtn, busbtn;
    private RelativeLayout ticketShowBtn;
    private ImageView ticketDotImg;
    private TextView ticketNumText;
    private HorizontalListView horizontalListView;

    //高德定位客户端
    private AMapLocationClient mLocationClient = null;
    //定位的配置项
    private AMapLocationClientOption mLocationOption = null;
    private LatelyRideListAdapter adapter;
    /**
     * Only the first successful fix runs city matching; later fixes only refresh the shared
     * Constans location fields.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    /**
     * Becomes true once matching has run against a loaded city list, whether or not any entry
     * matched. After that, the bus buttons jump straight away instead of starting the countdown.
     */
    private boolean isMatchingCity = false;
    /**
     * Destination chosen by the last bus button press: 0 for the shuttle-bus screen, 1 for the bus
     * map. It is written before the timer starts so MyCountDownTimer knows where to jump.
     */
    private int bus_shuttlebus_flag = 0;

    /**
     * Built once in initViews and reused, so onLocationChanged can check isShowing and avoid
     * stacking copies on repeated failures.
     */
    private AlertDialog locationPermission;
    /**
     * Passed to startActivityForResult when opening the city list; onActivityResult acts only when
     * this request code and CITYSELECT_RESULT_CODE arrive together.
     */
    public static final int CITYSELECT_REQUSET_CODE = 1922;
    public static final int CITYSELECT_RESULT_CODE = 1923;

    /**
     * Null until getActivityData succeeds. Its order matches the banner image list, so a banner
     * position indexes straight into it.
     */
    private List<MainActivityListEntity.Data.MainActivityEntity> mainActivityEntityList = null;

    /**
     * Shared by the opened-city request, which returns it from getDialog, and by the countdown
     * ticks, which show and dismiss it themselves.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Must run before startlocation, because location callbacks use selectedCityName and
     * locationPermission, and before any click, because the bus buttons use timer and
     * loadingDialog.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        // Runs for 3000 ms in total with a 1000 ms tick interval; each tick retries the city match
        // in MyCountDownTimer.onTick.
        timer = new MyCountDownTimer(3000, 1000);

        drawerLayout = (DrawerLayout) findViewById(R.id.id_memu);
        leftMemuLayout = (LinearLayout) findViewById(R.id.drawer_mainmemu);

        personCenterbtn = (ImageView) findViewById(R.id.main_ivPersonCenterbtn);
        personCenterbtn.setOnClickListener(this);
        selectedCityBtn = (LinearLayout) findViewById(R.id.main_CityView_btn);
        selectedCityBtn.setOnClickListener(this);
        selectedCityName = (TextView) findViewById(R.id.main_tvCityName);
        newsCenterbtn = (ImageView) findViewById(R.id.main_NewsCenter_btn);
        newsCenterbtn.setOnClickListener(this);
        banner = (Banner) findViewById(R.id.main_banner);

        headimg = (CircleImageView) findViewById(R.id.drawer_mainmemu_headiv);
        userInfoShow = (LinearLayout) findViewById(R.id.drawer_mainmemu_userinfobg);
        nickName = (TextView) findViewById(R.id.drawer_mainmemu_nickname);
        phoneNum = (TextView) findViewById(R.id.drawer_mainmemu_phonetext);
        loginbtn = (TextView) findViewById(R.id.drawer_mainmemu_login);
        myTourbtn = (RelativeLayout) findViewById(R.id.drawer_mainmemu_tourbg);
        myTourbtn.setOnClickListener(this);
        myWalletbtn = (RelativeLayout) findViewById(R.id.drawer_mainmemu_walletbg);
        myWalletbtn.setOnClickListener(this);
        peccancybtn = (RelativeLayout) findViewById(R.id.drawer_mainmemu_peccancybg);
        peccancybtn.setOnClickListener(this);
        customServicebtn = (RelativeLayout) findViewById(R.id.drawer_mainmemu_customservicebg);
        customServicebtn.setOnClickListener(this);
        settingbtn = (RelativeLayout) findViewById(R.id.drawer_mainmemu_settingbg);
        settingbtn.setOnClickListener(this);
        activityCenterbtn = (LinearLayout) findViewById(R.id.drawer_mainmemu_activitybg);
        activityCenterbtn.setOnClickListener(this);
        commonProblembtn = (LinearLayout) findViewById(R.id.drawer_mainmemu_commonProblembg);
        commonProblembtn.setOnClickListener(this);
        shareRewardbtn = (LinearLayout) findViewById(R.id.drawer_mainmemu_sharebg);
        shareRewardbtn.setOnClickListener(this);

        shuttlebusbtn = (LinearLayout) findViewById(R.id.main_shuttlebus_btn);
        shuttlebusbtn.setOnClickListener(this);
        busbtn = (LinearLayout) findViewById(R.id.main_bus_btn);
        busbtn.setOnClickListener(this);

        ticketShowBtn = (RelativeLayout) findViewById(R.id.main_ticket_showView);
        ticketShowBtn.setOnClickListener(this);
        ticketDotImg = (ImageView) findViewById(R.id.main_ticket_reddot_img);
        ticketNumText = (TextView) findViewById(R.id.main_ticket_text);
        horizontalListView = (HorizontalListView) findViewById(R.id.main_horizontalListView);
        adapter = new LatelyRideListAdapter(this);
        horizontalListView.setAdapter(adapter);

        headAreabtn = (LinearLayout) findViewById(R.id.drawer_mainmemu_headinfoBtn);
        headAreabtn.setOnClickListener(this);

        // Locked closed so the drawer cannot be swiped open; only the person-centre button opens
        // it. The listener below unlocks it while open so it can be swiped shut, then relocks it
        // on close.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Looks up the tapped ticket by position in the adapter and opens the reserve screen for
        // its bus, passing the id as the string "rbId" and isEnterprise 0.
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShuttleBusTicketListEntity.Data.ShuttleBusTicketEntity shuttleBusTicketEntity = adapter.getItem(position);
                // Entries without a bus id are ignored, so tapping them does nothing.
                if(shuttleBusTicketEntity.getBusId() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("rbId", shuttleBusTicketEntity.getBusId().toString());
                    bundle.putInt("isEnterprise", 0);
                    JumpActControl.jumpActivity(Act_Main.this, "ReserveTicketActivity", bundle);
                }
            }
        });

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The position indexes mainActivityEntityList because getActivityData built the
                // banner's image list in the same order.
                String url = mainActivityEntityList.get(position).getAndroidUrl();
                /**
                 * 规则：
                 * 1.web站地址
                 * 2.其他跳转界面：判断关键字
                 */
                if(!TextUtils.isEmpty(url)){
                    // Any value starting with "http", https included, opens in the in-app web view
                    // under key_url. Anything else is treated as a screen keyword, and keywords
                    // not listed below do nothing.
                    if(url.startsWith("http")){
                        Intent intentweb = new Intent(Act_Main.this, Act_WebView.class);
                        intentweb.putExtra("key_url", url);
                        startActivity(intentweb);
                    }else{
                        switch (url){
                            case "Act_Recharge": //充值活动
                                // Recharge needs an account; when logged out, the login screen
                                // gets the target key under "activitybylogin".
                                if (JumpActControl.checkLoginStatus(Act_Main.this)) {
                                    JumpActControl.jumpActivity(Act_Main.this, "RechargeActivity", null);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("activitybylogin", "RechargeActivity");
                                    JumpActControl.jumpActivity(Act_Main.this, "LoginActivityByMainActivity", bundle);
                                }
                                break;
                            case "Act_ShareReward": //分享奖励
                                JumpActControl.jumpActivity(Act_Main.this, "ShareRewardActivity", null);
                                break;
                        }
                    }
                }
            }
        });
        // Shown from onLocationChanged on error code 12. "设置" opens this app's system settings
        // page, and "取消" only closes the dialog. Because it is not cancelable, back cannot dismiss
        // it.
        locationPermission = new AlertDialog.Builder(this)
                .setTitle("定位失败")
                .setMessage("请在页面中点击\"权限管理\"，打开定位权限。").setCancelable(false)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getAppDetailSettingIntent(Act_Main.this);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

    }

    /**
     * Opens the system details page for this package. API 9 and above use
     * ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI; the other branch names the settings
     * app's InstalledAppDetails component and passes the package name as an extra.
     * FLAG_ACTIVITY_NEW_TASK lets the same intent start from any Context.
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Starts continuous high-accuracy updates every 10000 ms with mock locations refused. Address
     * data is enabled because onLocationChanged reads the city name, city code and area code. The
     * client is kept in a field so onDestroy can stop and release it.
     */
    private void startlocation(){
        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(10000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }
    /**
     * Handles each location callback. A zero error code refreshes the shared position; on the
     * first such fix, when no centre has been picked, it also tries to match the city.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Logged for every callback, successes included, so code 0 also appears under this
            // tag.
            Log.w("locationerror", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
            if (amapLocation.getErrorCode() == 0) {
                // Overwritten on every successful fix; the countdown later reads Constans.CITYCODE
                // from here when the first fix could not match.
                Constans.MYLAT = amapLocation.getLatitude();
                Constans.MYLNG = amapLocation.getLongitude();
                Constans.AREACODE = amapLocation.getAdCode();
                Constans.CITYCODE = amapLocation.getCityCode();
                Constans.CITYNAME = amapLocation.getCity();
                Constans.MYACCURACY = amapLocation.getAccuracy();
                if (isFirstLoc) {
                    isFirstLoc = false;
                    //首次定位并且当前未选择城市，用定位城市匹配已开通城市列表
                    if(TextUtils.isEmpty(Constans.CENTERID)){
                        selectedCityName.setText(amapLocation.getCity());
                        // With no city list loaded yet, isMatchingCity stays false, so a later bus
                        // button press starts the countdown, which retries the match.
                        if (Constans.alreadlyOpenCityList!=null){ //如果城市列表数据存在
                            isMatchingCity = true;
                            for (int i=0;i<Constans.alreadlyOpenCityList.size();i++){
                                // City list zip codes are compared with the located city code. The
                                // loop does not break, so if two entries share a code, the later
                                // entry's centre id is the one kept.
                                if(Constans.alreadlyOpenCityList.get(i).getZipCode().equals(amapLocation.getCityCode())){
                                    // Concatenating with "" turns the centre id into the String
                                    // form that Constans.CENTERID holds.
                                    Constans.CENTERID = ""+Constans.alreadlyOpenCityList.get(i).getCenterId();//存放定位点centerid
                                }
                            }
                        }
                    }
                }
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError","location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                // Only error code 12 brings up the settings dialog; every other error is only
                // logged.
                if(amapLocation.getErrorCode() == 12){
                    if(!locationPermission.isShowing()){
                        locationPermission.show();
                    }
                }
            }
        }
    }

    /**
     * Order matters: views and the timer are built before location starts, so early callbacks find
     * them. Global parameters are fetched only while Constans.ISGLOBALSUC is false. The receiver
     * is registered here and unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act__main);
        if(!Constans.ISGLOBALSUC) {
            AccountManager.getInstance().getGlobalParams();
        }
        initViews();
        startlocation();
        getActivityData();
        registerBroadcast();

        //设置统计场景类型为普通模式
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // Launch extras can ask for the service-phone dialog, a forwarded screen under
        // key_activity_flag (given all the extras) and a closed drawer; onNewIntent handles the
        // same extras for later launches.
        boolean isCallPhone = getIntent().getBooleanExtra("isCallPhone", false);
        if(isCallPhone){
            showKefuPhoneDialog();
        }
        // 根据 key_activity_flag 再跳转到目标界面
        JumpActControl.jumpActivity(this, getIntent().getStringExtra("key_activity_flag"), getIntent().getExtras());

        // Closes the drawer after 500 ms only if it was requested and the drawer is actually open.
        boolean isDismissDrawer = getIntent().getBooleanExtra("isDismissDrawer", false);
        if(isDismissDrawer && drawerLayout.isDrawerOpen(leftMemuLayout)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(leftMemuLayout);
                }
            }, 500);
        }
    }


    /**
     * Uses LocalBroadcastManager, so only in-process broadcasts with Act_Login.BROADCAST_LOGIN
     * reach loginReceievr; a login elsewhere in the app therefore repaints this drawer.
     */
    private void registerBroadcast(){
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Act_Login.BROADCAST_LOGIN);
        broadcastManager.registerReceiver(loginReceievr, intentFilter);
    }

    /**
     * Starts page statistics, then asks XGPushManager whether a push click opened the activity.
     * The click's custom content is parsed as JSON, and its bussType picks the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if(click != null){  //判断是否来自信鸽的打开方式
            try {
                JSONObject jsonObject = new JSONObject(click.getCustomContent());
                String bussType = jsonObject.getString("bussType");
                // The four notice types open the news centre, or the login screen when logged out;
                // CUSTOM_LINE_OPEN opens the shuttle-bus screen. Any other type is ignored, and
                // content without bussType throws a JSONException that is only printed.
                switch (bussType){
                    case "SHARE_REWARD":
                    case "REGISTER_GIFT":
                    case "AUTH_LICENSE_PASS":
                    case "ILLEGAL_NOTICE":
                        if (JumpActControl.checkLoginStatus(this)) {
                            JumpActControl.jumpActivity(this, "NewsCenterActivity", null);
                        } else {
                            JumpActControl.jumpActivity(this, "LoginActivityByMainActivity", null);
                        }
                        break;
                    case "CUSTOM_LINE_OPEN":
                        JumpActControl.jumpActivity(this, "ShuttleBusWorkActivity", null);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onActivityStoped pairs with the onActivityStarted call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped(this);
        MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
        MobclickAgent.onPause(this);
    }

    /**
     * Banner autoplay starts here and stops in onStop, so it only cycles while the screen is
     * visible. For logged-in users, account data is refreshed from the server, and the drawer is
     * repainted only when the account status comes back correct; failures are ignored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        banner.startAutoPlay();
        if(AccountManager.getInstance().isLogined()){
            AccountManager.getInstance().updateUserInfo(this, new AccountManager.ActionAfterUpdateUserInfo() {
                @Override
                public void doFailure() {

                }

                @Override
                public void doIfAccountStatusCorrect() {
                    setUserInfoViews();
                }
            });
        }
    }

    /**
     * setIntent makes later getIntent calls see the new extras. The drawer is repainted, then the
     * same extras as in onCreate are handled: phone dialog, forwarded screen and delayed drawer
     * close.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setUserInfoViews();

        boolean isCallPhone = intent.getBooleanExtra("isCallPhone", false);
        if(isCallPhone){
            showKefuPhoneDialog();
        }
        JumpActControl.jumpActivity(this, intent.getStringExtra("key_activity_flag"), intent.getExtras());
        boolean isDismissDrawer = intent.getBooleanExtra("isDismissDrawer", false);
        if(isDismissDrawer && drawerLayout.isDrawerOpen(leftMemuLayout)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(leftMemuLayout);
                }
            }, 500);
        }
    }

    /**
     * A city picked in the list replaces both the label and Constans.CENTERID, overriding any
     * match from location.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CITYSELECT_REQUSET_CODE && resultCode == CITYSELECT_RESULT_CODE){
            selectedCityName.setText(data.getStringExtra("selectedcityname"));
            Constans.CENTERID = data.getStringExtra("selectedcity_centerId");
        }
    }

    /**
     * Stops the autoplay started in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    /**
     * Cancelling the timer keeps late ticks from jumping after the screen is gone. The location
     * client exists only after startlocation, hence the null check before stopping and releasing
     * it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceievr);
        timer.cancel();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    /**
     * Repaints the drawer whenever a login broadcast arrives.
     */
    private BroadcastReceiver loginReceievr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setUserInfoViews();
        }
    };

    /**
     * Fills the drawer from AccountManager's user info and, when logged in, reloads the
     * recent-ticket strip. When logged out, it restores placeholder texts, the default head image
     * and an empty ticket strip.
     */
    public void setUserInfoViews(){
        if(AccountManager.getInstance().isLogined()){
            String headpicUrl = AccountManager.getInstance().getUserInfo().getPortrait();
            // The portrait is a relative path joined to URLConstant.BASE_URL and loaded
            // asynchronously with xUtils. On error or cancel the current image stays.
            if(!TextUtils.isEmpty(headpicUrl)){
                String picurl = URLConstant.BASE_URL + headpicUrl;
                x.image().loadDrawable(picurl, null, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        headimg.setImageDrawable(result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

            loginbtn.setVisibility(View.INVISIBLE);
            userInfoShow.setVisibility(View.VISIBLE);
            nickName.setText(AccountManager.getInstance().getUserInfo().getNickName());
            if(!TextUtils.isEmpty(AccountManager.getInstance().getUserInfo().getMobile())){
                // Only 11-character numbers are masked by replacing characters 3 to 6: 12345678901
                // becomes 123****8901. Any other length is shown unmasked, and an empty number
                // shows "---".
                if(AccountManager.getInstance().getUserInfo().getMobile().length() == 11){
                    StringBuffer buffer = new StringBuffer(AccountManager.getInstance().getUserInfo().getMobile());
                    buffer.replace(3, 7, "****");
                    phoneNum.setText(buffer.toString());
                }else{  //如果查询出来的手机号码不是11位，则全部显示出来
                    phoneNum.setText(AccountManager.getInstance().getUserInfo().getMobile());
                }
            }else{
                phoneNum.setText("---");
            }
            // The red dot and the count line appear only while the user holds unused tickets, for
            // example "您有2张未使用的车票" for a count of 2.
            if(AccountManager.getInstance().getUserInfo().hasNoUseTicket()) { //用户是否拥有未使用的车票
                ticketDotImg.setVisibility(View.VISIBLE);
                ticketNumText.setVisibility(View.VISIBLE);
                ticketNumText.setText("您有"+AccountManager.getInstance().getUserInfo().getUsableTicketCount()+"张未使用的车票");
            }else{
                ticketDotImg.setVisibility(View.GONE);
                ticketNumText.setVisibility(View.GONE);
            }
            // Each repaint while logged in also refreshes the recent-ticket strip.
            getShuttleBusTicketData();
        }else{
            headimg.setImageResource(R.mipmap.head_default_img);
            loginbtn.setVisibility(View.VISIBLE);
            userInfoShow.setVisibility(View.INVISIBLE);
            nickName.setText("---");
            phoneNum.setText("---");
            ticketDotImg.setVisibility(View.GONE);
            ticketNumText.setVisibility(View.GONE);
            adapter.clearData();
        }
    }

    /**
     * Requests the banner entries without parameters or a loading dialog; failures only show the
     * server message. On success it stores the list and builds image URLs in the same order, so
     * banner positions map back to entries. If the response has no data, the banner stays empty.
     */
    private void getActivityData(){
        HttpRequestManager.postRequest(URLConstant.ACTIVITY_MAIN_SHOW, null, new NetWorkCallBack<MainActivityListEntity>(MainActivityListEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int status, String errorcode, String message) {
                Toast.makeText(Act_Main.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(MainActivityListEntity response) {
                if (response.getData() != null) {
                    mainActivityEntityList = response.getData().getMainShowList();
                    List<String> picUrl = new ArrayList<String>();
                    for(MainActivityListEntity.Data.MainActivityEntity mainActivityEntity : mainActivityEntityList){
                        picUrl.add(URLConstant.BASE_URL + mainActivityEntity.getSmallPicUrl());
                    }
                    banner.setImages(picUrl)
                            .setBannerStyle(1)
                            .setImageLoader(new XutilsImageLoader())
                            .start();
                }
            }
        });
    }

    /**
     * Shows Constans.KEFUPHONE with a call button. The call starts only if CALL_PHONE is already
     * granted; otherwise the tap does nothing and no permission is requested here.
     */
    private void showKefuPhoneDialog(){
        AlertDialog.Builder calldialog = new AlertDialog.Builder(this);
        calldialog.setMessage(Constans.KEFUPHONE);
        calldialog.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Constans.KEFUPHONE));
                if (ActivityCompat.checkSelfPermission(Act_Main.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Act_Main.this.startActivity(intent);
                }
            }
        });
        calldialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        calldialog.create().show();
    }

    /**
     * Dispatches by view id. Screens tied to an account check login first and open the login
     * screen otherwise; the others open directly.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.main_ivPersonCenterbtn:
                drawerLayout.openDrawer(leftMemuLayout);
                break;
            case R.id.main_NewsCenter_btn:
                if (JumpActControl.checkLoginStatus(this)) {
                    JumpActControl.jumpActivity(this, "NewsCenterActivity", null);
                } else {
                    JumpActControl.jumpActivity(this, "LoginActivityByMainActivity", null);
                }
                break;
            // Loads the opened-city list first; the city list screen opens only after the request
            // succeeds.
            case R.id.main_CityView_btn:
                //获取已开通城市数据
                getAlreadyOpenCityData();
                break;
            // The flag is set before anything else so the countdown knows its destination. The
            // button jumps at once if a centre id exists or matching has already run; otherwise it
            // starts the countdown.
            case R.id.main_shuttlebus_btn:
                bus_shuttlebus_flag = 0;
                if(!TextUtils.isEmpty(Constans.CENTERID)){  //已有城市centerId则直接跳转
                    JumpActControl.jumpActivity(this, "ShuttleBusWorkActivity", null);
                }else{
                    if (isMatchingCity){
                        JumpActControl.jumpActivity(this, "ShuttleBusWorkActivity", null);
                    }else{
                         //如果定位成功后，没有匹配成功，则开启倒计时，在倒计时内再次进行匹配。
                        timer.start();
                    }
                }
                break;
            // Same flow as the shuttle-bus button, with flag 1 and the bus map as the destination.
            case R.id.main_bus_btn:
                bus_shuttlebus_flag = 1;
                if(!TextUtils.isEmpty(Constans.CENTERID)){  //已有城市centerId则直接跳转
                    JumpActControl.jumpActivity(this, "BusMapActivity", null);
                }else{
                    if (isMatchingCity){
                        JumpActControl.jumpActivity(this, "BusMapActivity", null);
                    }else{
                        //如果定位成功后，没有匹配成功，则开启倒计时，在倒计时内再次进行匹配。
                        timer.start();
                    }
                }
                break;
            case R.id.main_ticket_showView:
                if (JumpActControl.checkLoginStatus(this)) {
                    JumpActControl.jumpActivity(this, "TicketListActivity", null);
                } else {
                    JumpActControl.jumpActivity(this, "LoginActivityByMainActivity", null);
                }
                break;
            case R.id.drawer_mainmemu_headinfoBtn:
                if (JumpActControl.checkLoginStatus(this)) {
                    JumpActControl.jumpActivity(this, "EditPersonInformationActivity", null);
                } else {
                    JumpActControl.jumpActivity(this, "LoginActivityByMainActivity", null);
                }
                break;
            case R.id.drawer_mainmemu_tourbg:
                if (JumpActControl.checkLoginStatus(this)) {
                    JumpActControl.jumpActivity(this, "MyTourActivity", null);
                } else {
                    JumpActControl.jumpActivity(this, "LoginActivityByMainActivity", null);
                }
                break;
            case R.id.drawer_mainmemu_walletbg:
                if (JumpActControl.checkLoginStatus(this)) {
                    JumpActControl.jumpActivity(this, "MyWalletActivity", null);
                } else {
                    JumpActControl.jumpActivity(this, "LoginActivityByMainActivity", null);
                }
                break;
            case R.id.drawer_mainmemu_customservicebg:
                showKefuPhoneDialog();
                break;
            case R.id.drawer_mainmemu_settingbg:
                JumpActControl.jumpActivity(this, "SettingActivity", null);
                break;
            case R.id.drawer_mainmemu_activitybg:
                JumpActControl.jumpActivity(this, "ActivityCenterActivity", null);
                break;
            case R.id.drawer_mainmemu_commonProblembg:
                JumpActControl.jumpActivity(this, "CommonProblemActivity", null);
                break;
            case R.id.drawer_mainmemu_sharebg:
                JumpActControl.jumpActivity(this, "ShareRewardActivity", null);
                break;
        }
    }

    /**
     * Asks for page 1 of the user's ticket history and shows at most the first five: 8 returned
     * tickets show entries 0 to 4. An empty list leaves the current strip as it is.
     */
    private void getShuttleBusTicketData(){
        HashMap<String, String> shuttlebusParams = new HashMap<String, String>();
        shuttlebusParams.put("userId", AccountManager.getInstance().getUserId());
        shuttlebusParams.put("pageNo", "1");
        shuttlebusParams.put("isHistory", "1");
        HttpRequestManager.postRequest(URLConstant.SHUTTLE_BUS_TICKET_LIST, shuttlebusParams, new NetWorkCallBack<ShuttleBusTicketListEntity>(ShuttleBusTicketListEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int status, String errorcode, String message) {
                Toast.makeText(Act_Main.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(ShuttleBusTicketListEntity response) {
                List<ShuttleBusTicketListEntity.Data.ShuttleBusTicketEntity> latelyRideList = response.getData().getTicketList();
                if(latelyRideList.size()>0){
                    if(latelyRideList.size()>5){
                        List<ShuttleBusTicketListEntity.Data.ShuttleBusTicketEntity> list = new ArrayList<>();
                        for(int j=0;j<5;j++){
                            list.add(latelyRideList.get(j));
                        }
                        adapter.clearData();
                        adapter.addItems(list);
                    }else{
                        adapter.clearData();
                        adapter.addItems(latelyRideList);
                    }
                }
            }
        });
    }

    /**
     * The loading dialog is shown during the request through getDialog. On success the list is
     * stored in Constans.alreadlyOpenCityList, where the first-fix match and the countdown read
     * it, and the city list opens for a result with a slide-in animation.
     */
    private void getAlreadyOpenCityData(){
        HttpRequestManager.postRequest(URLConstant.ALREADY_OPEN_CITY_LIST, null, new NetWorkCallBack<AlreadlyOpenCityListEntity>(AlreadlyOpenCityListEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int status, String errorcode, String message) {
                Toast.makeText(Act_Main.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(AlreadlyOpenCityListEntity response) {
                Constans.alreadlyOpenCityList = response.getData().getCityList();
                Intent selectedcityintent = new Intent(Act_Main.this, Act_CityList.class);
                startActivityForResult(selectedcityintent, CITYSELECT_REQUSET_CODE);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_bottom);
            }
        });
    }

    /**
     * Created in initViews, started by the bus buttons and cancelled in onDestroy.
     */
    private MyCountDownTimer timer = null;

    /**
     * Retries the city match on every tick while showing the loading dialog. When a destination
     * can be decided, it jumps, cancels itself and dismisses the dialog.
     */
    class MyCountDownTimer extends CountDownTimerUtil {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            // A centre id that appeared after the button press, from the first fix or a city pick,
            // ends the wait at once.
            if (!TextUtils.isEmpty(Constans.CENTERID)){
                if (bus_shuttlebus_flag == 0){
                    JumpActControl.jumpActivity(Act_Main.this, "ShuttleBusWorkActivity", null);
                }else if (bus_shuttlebus_flag == 1) {
                    JumpActControl.jumpActivity(Act_Main.this, "BusMapActivity", null);
                }
                cancel();
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }else{
                // Matching already ran on the first fix, even without a hit, so the jump goes
                // ahead with whatever centre id there is.
                if (isMatchingCity){
                    if (bus_shuttlebus_flag == 0){
                        JumpActControl.jumpActivity(Act_Main.this, "ShuttleBusWorkActivity", null);
                    }else if (bus_shuttlebus_flag == 1) {
                        JumpActControl.jumpActivity(Act_Main.this, "BusMapActivity", null);
                    }
                    cancel();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }else{
                    // Both the city code and the list are present: the first-fix loop runs here
                    // instead, and the jump happens even if no entry matched.
                    if (!TextUtils.isEmpty(Constans.CITYCODE)&&Constans.alreadlyOpenCityList!=null){
                        isMatchingCity = true;
                        for (int i=0;i<Constans.alreadlyOpenCityList.size();i++){
                            if(Constans.alreadlyOpenCityList.get(i).getZipCode().equals(Constans.CITYCODE)){ //获取CITYCODE 与城市列表中所对应的centerid 进行逻辑判断
                                Constans.CENTERID = ""+Constans.alreadlyOpenCityList.get(i).getCenterId();//存放定位点centerid
                            }
                        }
                        if (bus_shuttlebus_flag == 0){
                            JumpActControl.jumpActivity(Act_Main.this, "ShuttleBusWorkActivity", null);
                        }else if (bus_shuttlebus_flag == 1) {
                            JumpActControl.jumpActivity(Act_Main.this, "BusMapActivity", null);
                        }
                        cancel();
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }else if (!TextUtils.isEmpty(Constans.CITYCODE)){
                        AccountManager.getInstance().getAlreadyOpenCityData();
                    }
                }
            }
        }

        /**
         * When the countdown ends, it jumps to the chosen destination whatever the match state,
         * then closes the dialog.
         */
        @Override
        public void onFinish() {
            if (bus_shuttlebus_flag == 0){
                JumpActControl.jumpActivity(Act_Main.this, "ShuttleBusWorkActivity", null);
            }else if (bus_shuttlebus_flag == 1) {
                JumpActControl.jumpActivity(Act_Main.this, "BusMapActivity", null);
            }
            if (loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // A second back press within 2000 ms of the toast exits: pressed at t and again at t+1500,
        // the app exits. At t+2500, the toast shows again and the timer resets. Exiting reports
        // the process end to MobclickAgent, finishes the activity and ends the process.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
            if((System.currentTimeMillis() - exitTime) > 2000){
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            }else{
                //友盟的结束服务
                MobclickAgent.onKillProcess(this);
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

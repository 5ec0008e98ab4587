/*
 * Shows one bus line's ticket details and takes payment for it from the wallet balance, Alipay or
 * WeChat Pay. onCreate reads the serialized line from the intent, wires the widgets and refreshes
 * the user's account before filling in the views. The shared needPayfee holds the amount to pay.
 * It starts at the ticket price, coupon results change it, and it decides both the default payment
 * method and the amount sent to the server. Listeners keep the balance switch and the radio group
 * from both being selected. submitPay picks a payment path; Alipay results come back through
 * aliPayResult and WeChat results through a local broadcast, and each success ends in paySucAfter.
 */
package com.sysabex.pony.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.suke.widget.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.bean.AlipayInfoEntity;
import com.sysabex.pony.bean.BusRunLineListEntity;
import com.sysabex.pony.bean.WeixinpayInfoEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.customview.MyRadioGroup_Pay;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.CommonUtils;
import com.sysabex.pony.utils.PayResult;
import com.sysabex.pony.utils.PaySelectUtils;

import java.util.HashMap;

/**
 * 支付车票
 */
public class Act_PayBusTicket extends BaseActivity implements PaySelectUtils.PaySelectListener{
    /**
     * Request code used when opening the coupon list; onActivityResult only acts when this code
     * comes back together with RESULTCODE.
     */
    public static final int REQUSETCODE = 304;
    /**
     * Result code the coupon screen must return for its selection to be applied.
     */
    public static final int RESULTCODE = 305;

    //控件
    private LinearLayout allViews;
    private ImageView returnbtn;
    private TextView titlebar;
    private TextView busNo;
    private TextView startStationName;
    private TextView endStationName;
    private TextView rideBusTime;
    private TextView intervalTime;
    private TextView ticketPrice;
    private TextView couponPrice;
    private TextView needPayMoney;
    private TextView balanceMoney;
    private SwitchButton switchButton;
    private MyRadioGroup_Pay myRadioGroup;
    private RelativeLayout couponbtn;
    private TextView surePaybtn;

    /**
     * Created in initViews with this activity as its listener; it receives the server's order data
     * for Alipay and WeChat Pay.
     */
    private PaySelectUtils paySelectUtils;
    /**
     * Amount due in yuan after any coupon. It is 0 until updateVies sets it to the ticket price,
     * and a value of 0 makes submitPay send a balance payment right away.
     */
    private double needPayfee=0;
    /**
     * Coupon state uses -1 (or an empty name) to mean no coupon. It is passed to the coupon list
     * so that screen can show the current choice, and it is overwritten by the returned extras.
     */
    private int couponId=-1;
    private double couponMoneynum=-1;
    private int couponMode=-1;
    private String couponName="";

    private LoadingDialog loadingDialog=null;
    /**
     * Bus line passed in as the Serializable extra "busRunLineEntity"; it supplies the bus id and
     * ticket price for every request.
     */
    private BusRunLineListEntity.Data.BusRunLineEntity busRunLineEntity=null;

    private void initViews() {
        returnbtn= (ImageView) findViewById(R.id.top_title_back);
        titlebar= (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("支付车票");

        loadingDialog=new LoadingDialog(this);
        allViews= (LinearLayout) findViewById(R.id.bus_payticket_allviews);
        busNo= (TextView) findViewById(R.id.bus_payticket_busNo);
        startStationName= (TextView) findViewById(R.id.bus_payticket_startStation);
        endStationName= (TextView) findViewById(R.id.bus_payticket_endStation);
        rideBusTime= (TextView) findViewById(R.id.bus_payticket_ridebusTime);
        intervalTime= (TextView) findViewById(R.id.bus_payticket_intervalTime);
        ticketPrice= (TextView) findViewById(R.id.bus_payticket_ticketFee);
        couponbtn= (RelativeLayout) findViewById(R.id.bus_payticket_coupon_bg);
        couponPrice= (TextView) findViewById(R.id.bus_payticket_coupon);
        needPayMoney= (TextView) findViewById(R.id.bus_payticket_needPayMoney);
        balanceMoney= (TextView) findViewById(R.id.bus_payticket_balance);
        switchButton= (SwitchButton) findViewById(R.id.bus_payticket_switchbtn);
        myRadioGroup= (MyRadioGroup_Pay) findViewById(R.id.bus_payticket_myRadioGroup);
        surePaybtn= (TextView) findViewById(R.id.bus_payticket_surePayBtn);

        paySelectUtils=new PaySelectUtils(this);
        paySelectUtils.setPaySelectListener(this);

        // Turning the switch on checks that the wallet covers needPayfee. If it does not, a toast
        // is shown and the switch is turned back off. If it does, the radio group is cleared so
        // only one method stays selected.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    if(AccountManager.getInstance().getUserInfo().getWalletDoble()<needPayfee){
                        Toast.makeText(Act_PayBusTicket.this, "您的余额不足以支付本次费用，请选择其他支付方式。", Toast.LENGTH_SHORT).show();
                        //通过handler把switchbtn选中状态取消
                        new Thread(){
                            public void run() {
                                Message msg=new Message();
                                // 344 is the only code handleMessage acts on.
                                msg.what=344;
                                handler.sendMessage(msg);
                            };
                        }.start();
                    }else{
                        myRadioGroup.setCancleAllSelected();
                    }
                }
            }
        });

        // Runs when Alipay or WeChat is picked in the radio group.
        myRadioGroup.setOnCheckedChangeListener(new MyRadioGroup_Pay.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup_Pay.PayMode payMode) {
                String paymodename="";
                switch (payMode){
                    case AliPay:
                        paymodename="支付宝";
                        break;
                    case WxPay:
                        paymodename="微信";
                        break;
                }
                // Asks only when there is something to pay and the wallet covers it. For example,
                // with needPayfee 2.0 and wallet 5.0 the dialog appears; with wallet 1.5 it does
                // not, and the radio choice simply stands.
                if(needPayfee!=0&&AccountManager.getInstance().getUserInfo().getWalletDoble()>=needPayfee){
                    // Not cancelable, so the user has to answer. "是" keeps the chosen method and
                    // turns the balance switch off; "否" clears the radio group and returns to
                    // balance payment.
                    AlertDialog.Builder builder=new AlertDialog.Builder(Act_PayBusTicket.this).setCancelable(false)
                            .setTitle("提示")
                            .setMessage("余额足够支付，是否仍选择"+paymodename+"支付？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    switchButton.setChecked(false);
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    myRadioGroup.setCancleAllSelected();
                                    if(!switchButton.isChecked()){
                                        switchButton.setChecked(true);
                                    }
                                }
                            });
                    builder.create().show();
                }
            }
        });

        // Opens the coupon list with flag 0, the bus id and the current coupon, so the choice
        // comes back through onActivityResult. Nothing happens when the bus id is null.
        couponbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(busRunLineEntity.getBusId()!=null){
                    Intent intent=new Intent(Act_PayBusTicket.this, Act_CanUseCouponList.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("flag",0);
                    bundle.putString("busId",busRunLineEntity.getBusId().toString());
                    bundle.putInt("couponId",couponId);
                    bundle.putDouble("couponMoney",couponMoneynum);
                    bundle.putInt("couponMode",couponMode);
                    bundle.putString("couponName",couponName);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,REQUSETCODE);
                }
            }
        });

        // Payment goes ahead only when JumpActControl reports the user as logged in; otherwise the
        // login screen opens.
        surePaybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(JumpActControl.checkLoginStatus(Act_PayBusTicket.this)){
                    submitPay();
                }else{
                    JumpActControl.jumpActivity(Act_PayBusTicket.this,"LoginActivityByMainActivity",null);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_bus_payticket);

        busRunLineEntity= (BusRunLineListEntity.Data.BusRunLineEntity) getIntent().getExtras().getSerializable("busRunLineEntity");
        // initViews must run before updateUserInfoData, because the refresh callbacks use the
        // views and loadingDialog that it creates.
        initViews();
        updateUserInfoData();
        // Registered here and unregistered in onDestroy, so WeChat results reach this screen for
        // as long as it exists.
        registerBroadcast();
    }

    //更新用户信息
    private void updateUserInfoData(){
        // loadingDialog is passed to the refresh. On failure only a toast is shown. The content
        // and the pay button are made visible only when the account status is reported as correct.
        AccountManager.getInstance().updateUserInfo(this,loadingDialog, new AccountManager.ActionAfterUpdateUserInfo() {
            @Override
            public void doFailure() {
                Toast.makeText(Act_PayBusTicket.this, "获取信息失败，请关闭页面重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doIfAccountStatusCorrect() {
                allViews.setVisibility(View.VISIBLE);
                surePaybtn.setVisibility(View.VISIBLE);
                // The views are filled only when a bus line arrived in the intent.
                if(busRunLineEntity!=null){
                    updateVies();
                }
            }
        });
    }

    //更新界面
    private void updateVies(){
        busNo.setText(busRunLineEntity.getBusName());
        startStationName.setText(busRunLineEntity.getStartStationName());
        endStationName.setText(busRunLineEntity.getEndStationName());
        rideBusTime.setText(busRunLineEntity.getRunStartTime()+"-"+busRunLineEntity.getRunEndTime());
        intervalTime.setText(busRunLineEntity.getIntervalTime()+" 分钟");
        ticketPrice.setText(busRunLineEntity.getTicketPrice()+"元");
        // Resets the amount due to the full ticket price, with no coupon applied.
        needPayfee=busRunLineEntity.getTicketPrice();
        needPayMoney.setText(needPayfee+"元");
        balanceMoney.setText(AccountManager.getInstance().getUserInfo().getWallet());
        // Picks the default method. A wallet below the amount preselects Alipay; otherwise the
        // balance switch is turned on and the radio group is cleared. For example, price 2.0 and
        // wallet 1.5 selects Alipay.
        if(AccountManager.getInstance().getUserInfo().getWalletDoble()<needPayfee){
            switchButton.setChecked(false);
            myRadioGroup.setChecked(MyRadioGroup_Pay.PayMode.AliPay);
        }else{
            switchButton.setChecked(true);
            myRadioGroup.setCancleAllSelected();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择了优惠券后回调
        if (requestCode == REQUSETCODE && resultCode == RESULTCODE&& data!=null){
            // Missing extras default to -1, which sends the code to the full-price branch below.
            couponId=data.getIntExtra("couponId",-1);
            couponMoneynum=data.getDoubleExtra("couponMoney",-1);
            couponMode=data.getIntExtra("couponMode",-1);
            couponName=data.getStringExtra("couponName");
            // All three values must be present for the coupon to apply; if any is -1, the full
            // ticket price is restored.
            if(couponId!=-1&&couponMoneynum!=-1&&couponMode!=-1){
                if(couponMode==1){  //抵扣
                    // Mode 1 takes the coupon value from the full ticket price, not from the
                    // current needPayfee, so choosing a coupon again does not stack. A result of
                    // zero or less is clamped to 0; for example, price 2.0 with a 3.0 coupon gives
                    // 0.
                    double result= CommonUtils.sub(busRunLineEntity.getTicketPrice(),couponMoneynum);
                    couponPrice.setTextColor(getResources().getColor(R.color.myorange));
                    if(result<=0){
                        needPayfee=0;
                        needPayMoney.setText("0.0元");
                        couponPrice.setText("抵扣"+couponMoneynum+"元");
                    }else {
                        needPayfee=result;
                        needPayMoney.setText(needPayfee+"元");
                        couponPrice.setText("抵扣"+couponMoneynum+"元");
                    }
                }else if(couponMode==2){    //按优惠券金额支付
                    // Mode 2 makes the coupon amount itself the amount due, whatever the ticket
                    // price, and shows the coupon's name instead of a deduction.
                    needPayfee=couponMoneynum;
                    needPayMoney.setText(needPayfee+"元");
                    couponPrice.setTextColor(getResources().getColor(R.color.myorange));
                    couponPrice.setText(couponName);
                }else { //不使用优惠券
                    needPayfee=busRunLineEntity.getTicketPrice();
                    needPayMoney.setText(needPayfee+"元");
                    couponPrice.setTextColor(getResources().getColor(R.color.textgray));
                    couponPrice.setText("请选择");
                }
            }else {
                needPayfee=busRunLineEntity.getTicketPrice();
                needPayMoney.setText(needPayfee+"元");
                couponPrice.setTextColor(getResources().getColor(R.color.textgray));
                couponPrice.setText("请选择");
            }

            // Chooses the default method again for the new amount, using the same rule as
            // updateVies.
            if(AccountManager.getInstance().getUserInfo().getWalletDoble()<needPayfee){
                switchButton.setChecked(false);
                myRadioGroup.setChecked(MyRadioGroup_Pay.PayMode.AliPay);
            }else{
                switchButton.setChecked(true);
                myRadioGroup.setCancleAllSelected();
            }
        }
    }

    //注册微信支付回调广播
    private void registerBroadcast(){
        LocalBroadcastManager broadcastManager=LocalBroadcastManager.getInstance(Act_PayBusTicket.this);
        // Only local broadcasts with exactly this action reach broadcastReceiver.
        IntentFilter filter=new IntentFilter("com.wxcallbak.Act_PayBusTicket");
        broadcastManager.registerReceiver(broadcastReceiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(Act_PayBusTicket.this).unregisterReceiver(broadcastReceiver);
    }

    //标题栏返回
    public void onTitleViewClick(View view){
        finish();
    }

    //余额支付
    private void getBalancePayData(){
        // Balance payment uses payType 3. It has no third-party step, so server success leads
        // straight to paySucAfter.
        HashMap<String,String> balancePayParam=new HashMap<>();
        balancePayParam.put("userId", AccountManager.getInstance().getUserId());
        if(busRunLineEntity.getBusId()!=null){
            balancePayParam.put("busId",busRunLineEntity.getBusId().toString());
            balancePayParam.put("payType","3"); //支付方式，1：支付宝 2：微信 3：账户余额
            // The double is turned into a string with Java's default formatting, so 2 becomes
            // "2.0" and 1.5 becomes "1.5".
            balancePayParam.put("payAmount",needPayfee+"");
            // The coupon is sent only when one was returned by the coupon list.
            if(couponId!=-1)    balancePayParam.put("couponId",couponId+"");
            // loadingDialog is handed to the callback through getDialog; a server failure message
            // is shown as a toast.
            HttpRequestManager.postRequest(URLConstant.BUS_TICKET_PAY,balancePayParam, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                @Override
                public Dialog getDialog() {
                    return loadingDialog;
                }

                @Override
                public void doFailure(int code,String errorcode,String message) {
                    Toast.makeText(Act_PayBusTicket.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void doSuccess(BaseEntity entity) {
                    paySucAfter();
                }
            });
        }else{
            Toast.makeText(this, "获取支付数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    //阿里支付
    private void getAlipayData(){
        // Same request as the balance payment but with payType 1. The server's answer goes to
        // paySelectUtils.alipay, and the final outcome arrives later in aliPayResult, not here.
        HashMap<String,String> alipayparam=new HashMap<>();
        alipayparam.put("userId", AccountManager.getInstance().getUserId());
        if(busRunLineEntity.getBusId()!=null){
            alipayparam.put("busId",busRunLineEntity.getBusId().toString());
            alipayparam.put("payType","1"); //支付方式，1：支付宝 2：微信 3：账户余额
            alipayparam.put("payAmount",needPayfee+"");
            if(couponId!=-1)    alipayparam.put("couponId",couponId+"");
            HttpRequestManager.postRequest(URLConstant.BUS_TICKET_PAY,alipayparam, new NetWorkCallBack<AlipayInfoEntity>(AlipayInfoEntity.class){

                @Override
                public Dialog getDialog() {
                    return loadingDialog;
                }

                @Override
                public void doFailure(int code,String errorcode,String message) {
                    Toast.makeText(Act_PayBusTicket.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void doSuccess(AlipayInfoEntity entity) {
                    paySelectUtils.alipay(entity);
                }
            });
        }else{
            Toast.makeText(this, "获取支付数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    //微信支付
    private void getWeixinpayData(){
        // Same request with payType 2. The returned pay parameters go to paySelectUtils.weixinpay,
        // and the outcome comes back through broadcastReceiver.
        HashMap<String,String> weixinpayParam=new HashMap<>();
        weixinpayParam.put("userId", AccountManager.getInstance().getUserId());
        if(busRunLineEntity.getBusId()!=null){
            weixinpayParam.put("busId",busRunLineEntity.getBusId().toString());
            weixinpayParam.put("payType","2"); //支付方式，1：支付宝 2：微信 3：账户余额
            weixinpayParam.put("payAmount",needPayfee+"");
            if(couponId!=-1)    weixinpayParam.put("couponId",couponId+"");
            HttpRequestManager.postRequest(URLConstant.BUS_TICKET_PAY,weixinpayParam, new NetWorkCallBack<WeixinpayInfoEntity>(WeixinpayInfoEntity.class){

                @Override
                public Dialog getDialog() {
                    return loadingDialog;
                }

                @Override
                public void doFailure(int code,String errorcode,String message) {
                    Toast.makeText(Act_PayBusTicket.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void doSuccess(WeixinpayInfoEntity entity) {
                    paySelectUtils.weixinpay(entity.getData().getPayParas(),2);
                }
            });
        }else{
            Toast.makeText(this, "获取支付数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    //阿里支付回调
    @Override
    public void aliPayResult(PayResult payResult) {
        // Only status 9000 counts as paid and leads to paySucAfter. Status 8000 shows that the
        // result is still being confirmed and keeps this screen open, and any other status is
        // reported as a failure.
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            paySucAfter();
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    //提交支付
    private void submitPay(){
        // A zero amount, for example when a coupon covers the whole fare, skips both the method
        // choice and the confirmation dialog and sends a balance request with payAmount "0.0".
        if(needPayfee!=0){
            // The balance path asks for confirmation first; the cancel button does nothing, so no
            // request is sent.
            if(switchButton.isChecked()){   //余额支付
                AlertDialog surePayDialog=new AlertDialog.Builder(this)
                        .setMessage("是否确认使用余额支付？")
                        .setPositiveButton("支付", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getBalancePayData();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                surePayDialog.show();
            }else{  //非余额支付
                // Reached when the balance switch is off. If no radio option is selected, the user
                // is asked to choose one.
                switch (myRadioGroup.getCheckedMode()){
                    case AliPay:
                        getAlipayData();
                        break;
                    case WxPay:
                        getWeixinpayData();
                        break;
                    default:
                        Toast.makeText(this, "请选择一种支付方式。", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }else{
            getBalancePayData();
        }
    }

    //支付成功后处理
    private void paySucAfter(){
        // Act_BusMap and Act_BusRunLine expose static instances. Each one still set is finished
        // before the ticket list opens with ticketFlag 1, and then this screen closes.
        if(Act_BusMap.act_busMap_instance!=null){
            Act_BusMap.act_busMap_instance.finish();
        }
        if(Act_BusRunLine.act_busRunLine_instance!=null){
            Act_BusRunLine.act_busRunLine_instance.finish();
        }
        Bundle busBundle=new Bundle();
        busBundle.putInt("ticketFlag",1);
        JumpActControl.jumpActivity(this, "TicketListActivity",busBundle);
        finish();
    }

    //微信支付回调
    private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 1, which falls to the status-error branch. Code 0 is
            // success, -1 is failure and -2 is cancellation, and only 0 triggers paySucAfter.
            int errcode = intent.getIntExtra("wx_errcode",1);
            switch (errcode){
                case 0:
                    paySucAfter();
                    Toast.makeText(Act_PayBusTicket.this, "支付成功", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(Act_PayBusTicket.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(Act_PayBusTicket.this, "取消支付", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(Act_PayBusTicket.this, "支付状态错误，请刷新后查看", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    //把switchbtn选中状态取消
    private Handler handler=new Handler(){
        // Runs on the thread whose looper this handler was created with; any message other than
        // 344 is ignored.
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
                case 344:
                    switchButton.setChecked(false);
                    break;
            }
        };
    };

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics page tracking; onResume and onPause are paired so each visit is counted.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows a shuttle-bus order and lets the user pay it from the account balance, Alipay or WeChat
 * before a countdown runs out, or cancel it. onCreate reads the order id and builds the views,
 * then requests the order detail. A successful response stores detailEntity and calls updateViews,
 * which fills the page, starts the countdown and computes needPayfee. needPayfee is shared state:
 * updateViews and the coupon result in onActivityResult both recompute it, and every pay request
 * sends it as the amount. The balance switch and the payment radio group are kept mutually
 * exclusive by their listeners. A balance payment, an Alipay "9000" result or a WeChat success
 * broadcast all end in afterPay, which closes the earlier booking screens and opens the ticket
 * list.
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
import com.sysabex.pony.bean.ShuttleBusOrderDetailEntity;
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
import com.sysabex.pony.utils.Constans;
import com.sysabex.pony.utils.CountDownTimerUtil;
import com.sysabex.pony.utils.PayResult;
import com.sysabex.pony.utils.PaySelectUtils;

import java.util.HashMap;

/**
 * 包车支付订单
 */
public class Act_ShuttleBus_PayTicket extends BaseActivity implements PaySelectUtils.PaySelectListener {

    /**
     * Request code used when opening the coupon list; onActivityResult only applies a coupon when
     * this code comes back together with RESULTCODE and a non-null intent.
     */
    public static final int REQUSETCODE=320;
    /**
     * Result code the coupon list has to set for its selection to be applied on this page.
     */
    public static final int RESULTCODE=321;

    private ImageView returnbtn;
    private TextView titlebar;
    /**
     * Shows either the remaining payment time, updated by TimeCount, or the timeout text set by
     * updateViews or onFinish.
     */
    private TextView countDownTime;//倒计时
    /**
     * Made visible, together with the pay button, only when the order-detail request returns
     * non-null data.
     */
    private LinearLayout allViews;//所有显示的东西

    //订单信息布局
    private TextView tv_busNo;// 车次
    private TextView tv_starttime;//发车时间
    private TextView tv_pkgname;//产品名称
    private TextView tv_startStation;//上车站名
    private TextView tv_endStation;//下车站名
    private TextView tv_ridebusDate;//乘车日期
    private TextView tv_ridebusTime;//预计上车时间
    private TextView tv_upStationList;//上车点
    private TextView tv_downStationList;//下车点
    private TextView tv_seatNum;//座位号
    private TextView tv_ticketNum;//票数
    private TextView tv_ticketPrice;//票价

    //早餐
    private RelativeLayout breakfastbg;
    private TextView tv_breakfast;

    //优惠券
    private RelativeLayout couponbtn;
    private TextView couponPrice;

    //费用布局
    private TextView needPayMoney;//需支付金额
    private TextView balanceMoney;//账户余额

    private SwitchButton switchButton;
    private MyRadioGroup_Pay myRadioGroup;
    private TextView surePaybtn;

    /**
     * Starts the Alipay and WeChat flows; this activity is registered as its listener, so Alipay
     * outcomes come back through aliPayResult.
     */
    private PaySelectUtils paySelectUtils;

    /**
     * Created only in updateViews, and only while the order is still inside its payment window;
     * onDestroy cancels it and sets it back to null.
     */
    private TimeCount timer;//计时器

    //方法参数
    private String orderId="";//订单id
    /**
     * Stays null until getOrderData succeeds; the switch, radio, coupon and onActivityResult code
     * all read it without a check, so they depend on the order having loaded first.
     */
    private ShuttleBusOrderDetailEntity detailEntity=null;

    //优惠券参数
    private  int couponId=-1;
    /**
     * For a discount coupon this amount is subtracted from orderoriginalPrice; for a cash coupon
     * it is used in place of orderoriginalPrice.
     */
    private  double couponMoneynum=0;//优惠券抵扣金额
    private int couponMode=-1;//优惠券模式 1折扣券 2现金券
    private String couponName="";//优惠券命名
    private double orderoriginalPrice=0;//产品原始支付金额，不含早餐

    private double breakfastPrice=0;//早餐价格

    /**
     * Worked example with original price 20 and breakfast 5: a discount coupon of 8 gives
     * 20-8+5=17; a discount coupon of 25 gives a negative difference, so the fee is just the
     * breakfast, 5; a cash coupon of 10 gives 10+5=15.
     */
    private double needPayfee=0;//应支付费用=orderoriginalPrice+breakfastPrice-折扣券抵扣，或者现金券价格

    /**
     * Single loading dialog that every network callback here returns from getDialog.
     */
    private LoadingDialog loadingDialog=null;

    /**
     * 计时器
     */
    class TimeCount extends CountDownTimerUtil{

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Leaves the page in the same state updateViews sets for an order that had already
            // timed out when it loaded.
            countDownTime.setText("（支付超时）");
            surePaybtn.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countDownTime.setText("（"+CommonUtils.timeStamp2Date(millisUntilFinished)+"）");
        }

    }

    /**
     * Turns the balance switch back off when a message with what 360 arrives; the switch listener
     * sends that message from a separate thread, so the uncheck runs later as its own message on
     * this handler's thread, not inside the listener that is still handling the check.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == 360){
                switchButton.setChecked(false);
            }
        };
    };

    /**
     * 微信支付回调接收器
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 1, which falls to the default branch and its "refresh to
            // check" message. Only 0 is treated as success; -1 and -2 only show a toast and leave
            // the order unpaid on this page.
            int errorCode = intent.getIntExtra("wx_errcode",1);
            switch (errorCode){
                case -1:
                    Toast.makeText(Act_ShuttleBus_PayTicket.this,"支付失败",Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(Act_ShuttleBus_PayTicket.this,"取消支付",Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    // afterPay runs before the success toast is shown, and afterPay finishes this
                    // activity.
                    afterPay();
                    Toast.makeText(Act_ShuttleBus_PayTicket.this,"支付成功",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(Act_ShuttleBus_PayTicket.this,"支付状态错误，请刷新后查看",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 初始化控件
     */
    private void initViews(){
        //找到控件
        returnbtn=(ImageView)findViewById(R.id.top_title_back);
        titlebar=(TextView)findViewById(R.id.top_title_title);
        countDownTime=(TextView)findViewById(R.id.shuttlebus_payticket_CountDownTime);
        loadingDialog=new LoadingDialog(this);

        allViews=(LinearLayout)findViewById(R.id.shuttlebus_payticket_allviews);

        tv_busNo=(TextView) findViewById(R.id.shuttlebus_payticket_busNo);
        tv_starttime=(TextView) findViewById(R.id.shuttlebus_payticket_startTime);
        tv_pkgname=(TextView) findViewById(R.id.shuttlebus_payticket_ticketPrice);
        tv_startStation=(TextView) findViewById(R.id.shuttlebus_payticket_startStationName);
        tv_endStation=(TextView) findViewById(R.id.shuttlebus_payticket_endStationName);
        tv_ridebusDate=(TextView) findViewById(R.id.shuttlebus_payticket_ridebusDate);
        tv_ridebusTime=(TextView) findViewById(R.id.shuttlebus_payticket_ridebusTime);
        tv_upStationList=(TextView) findViewById(R.id.shuttlebus_payticket_upStationName);
        tv_downStationList=(TextView) findViewById(R.id.shuttlebus_payticket_downStationName);
        tv_seatNum=(TextView) findViewById(R.id.shuttlebus_payticket_seatName);
        tv_ticketNum=(TextView) findViewById(R.id.shuttlebus_payticket_ticketNum);
        tv_ticketPrice=(TextView) findViewById(R.id.shuttlebus_payticket_ticketFee);

        breakfastbg=(RelativeLayout) findViewById(R.id.shuttlebus_payticket_breakfastbg);
        tv_breakfast=(TextView) findViewById(R.id.shuttlebus_payticket_breakfastFee);

        couponbtn=(RelativeLayout) findViewById(R.id.shuttlebus_payticket_coupon_bg);
        couponPrice=(TextView) findViewById(R.id.shuttlebus_payticket_coupon);

        needPayMoney=(TextView)findViewById(R.id.shuttlebus_payticket_needPayMoney);
        balanceMoney=(TextView)findViewById(R.id.shuttlebus_payticket_balance);

        switchButton=(SwitchButton)findViewById(R.id.shuttlebus_payticket_switchbtn);
        myRadioGroup=(MyRadioGroup_Pay) findViewById(R.id.shuttlebus_payticket_myRadioGroup);
        surePaybtn=(TextView)findViewById(R.id.shuttlebus_payticket_surePayBtn);

        // Registers this activity as the listener so that Alipay results reach aliPayResult.
        paySelectUtils=new PaySelectUtils(this);
        paySelectUtils.setPaySelectListener(this);

        //事件
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    if(detailEntity.getData().getInfo().getMemberAmount()<needPayfee){
                        Toast.makeText(Act_ShuttleBus_PayTicket.this,"您的余额不足以支付本次费用，请选择其他支付方式。",Toast.LENGTH_SHORT).show();
                        // The uncheck is posted to the handler from a new thread, not applied
                        // directly inside this callback.
                        new Thread(){
                            public void run() {
                                Message msg = new Message();
                                msg.what = 360;
                                handler.sendMessage(msg);
                            };
                        }.start();
                    }else{
                        myRadioGroup.setCancleAllSelected();
                    }
                }
            }
        });
        // Choosing Alipay or WeChat while the balance already covers needPayfee opens a dialog
        // that cannot be dismissed. "是" keeps the chosen method and turns balance off; "否" clears
        // the radio and turns balance on. If the balance is short, no dialog opens and the
        // selection stays.
        myRadioGroup.setOnCheckedChangeListener(new MyRadioGroup_Pay.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup_Pay.PayMode payMode) {
                // Stays empty for any mode other than the two listed, and the dialog text then has
                // no method name in it.
                String paymodename = "";
                switch (payMode) {
                    case AliPay:
                        paymodename = "支付宝";
                        break;
                    case WxPay:
                        paymodename = "微信";
                        break;
                    default:
                        break;
                }

                if(detailEntity.getData().getInfo().getMemberAmount()>=needPayfee){//账户余额足以支付
                    AlertDialog.Builder builder = new AlertDialog.Builder(Act_ShuttleBus_PayTicket.this)
                            .setCancelable(false)
                            .setTitle("提示")
                            .setMessage("余额足够支付，是否仍选择" + paymodename + "支付？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // With the switch off, submitPay goes to its radio-group
                                    // branch and uses the method just chosen.
                                    switchButton.setChecked(false);
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    myRadioGroup.setCancleAllSelected();
                                    // Turning the switch on also fires the switch listener, which
                                    // checks the balance again and clears the radio group a second
                                    // time.
                                    if(!switchButton.isChecked()){
                                        switchButton.setChecked(true);
                                    }
                                }
                            });
                    builder.create().show();
                }
            }
        });

        // Passes the order id and the current coupon state with flag 1 to the coupon list, so that
        // page can start from what is selected now; the choice comes back through onActivityResult
        // under REQUSETCODE.
        couponbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Act_ShuttleBus_PayTicket.this, Act_CanUseCouponList.class);
                Bundle bundle=new Bundle();
                bundle.putInt("flag",1);
                bundle.putString("orderId",""+detailEntity.getData().getInfo().getOrderId());
                bundle.putInt("couponId",couponId);
                bundle.putDouble("couponMoney",couponMoneynum);
                bundle.putInt("couponMode",couponMode);
                bundle.putString("couponName",couponName);
                intent.putExtras(bundle);
                startActivityForResult(intent,REQUSETCODE);
            }
        });

        // Pay button; TimeCount.onFinish or an already expired order disables it.
        surePaybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPay();
            }
        });
    }

    /**
     * 注册广播
     */
    private void registerBroadcast(){
        // Only intents with this exact action reach broadcastReceiver, so the WeChat result has to
        // be sent locally under this action to be handled here.
        LocalBroadcastManager broadcastManager= LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter= new IntentFilter("com.wxcallbak.Act_ShuttleBus_PayTicket");
        broadcastManager.registerReceiver(broadcastReceiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate and stops the countdown, so no later tick or
        // broadcast touches this activity's views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        //销毁定时器
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_shuttlebus_payticket);

        // If the extra is missing or empty, the order detail is never requested, so detailEntity
        // stays null and updateViews never runs.
        orderId=getIntent().getStringExtra("orderId");

        initViews();
        AccountManager.getInstance().updateUserInfo(this,null);
        if(!TextUtils.isEmpty(orderId)){
            getOrderData();
        }
        // Registered after the order request starts; that request completes asynchronously through
        // its callback.
        registerBroadcast();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUSETCODE&&resultCode==RESULTCODE&&data!=null){
            couponId=data.getIntExtra("couponId",-1);
            // A missing amount defaults to -1, which the checks below treat the same way as no
            // coupon.
            couponMoneynum=data.getDoubleExtra("couponMoney",-1);
            couponMode=data.getIntExtra("couponMode",-1);
            couponName=data.getStringExtra("couponName");
            // Mode 1 (discount): the ticket price minus the coupon, plus breakfast. Mode 2 (cash):
            // the coupon amount plus breakfast. Any other mode, including -1, shows "请选择" and
            // charges the original price plus breakfast.
            if(couponMode==1){
                if(couponId!=-1&&couponMoneynum!=-1){
                    couponPrice.setTextColor(getResources().getColor(R.color.myorange));
                    couponPrice.setText("抵扣"+couponMoneynum+"元");
                    // A discount larger than the ticket price brings the ticket part down to zero:
                    // original 10 with coupon 15 gives -5 here, so only breakfastPrice is charged.
                    if(CommonUtils.sub(orderoriginalPrice,couponMoneynum)<0){
                        needPayfee=breakfastPrice;
                    }else{
                        needPayfee=CommonUtils.add(CommonUtils.sub(orderoriginalPrice,couponMoneynum),breakfastPrice);
                    }
                    needPayMoney.setText(needPayfee + "元");
                }else{
                    couponPrice.setText("请选择");
                    couponPrice.setTextColor(getResources().getColor(R.color.textgray));
                    needPayfee=CommonUtils.add(orderoriginalPrice,breakfastPrice);
                    needPayMoney.setText(needPayfee + "元");
                }
            }else if(couponMode==2){
                if(couponId!=-1&&couponMoneynum!=-1){
                    // Cash coupon: the coupon amount replaces the ticket price entirely, so with
                    // coupon 12 and breakfast 3 the fee is 15.
                    needPayfee=CommonUtils.add(couponMoneynum,breakfastPrice);
                    couponPrice.setTextColor(getResources().getColor(R.color.myorange));
                    couponPrice.setText(couponName);
                    needPayMoney.setText(needPayfee + "元");
                }else{
                    couponPrice.setText("请选择");
                    couponPrice.setTextColor(getResources().getColor(R.color.textgray));
                    needPayfee=CommonUtils.add(orderoriginalPrice,breakfastPrice);
                    needPayMoney.setText(needPayfee + "元");
                }
            }else{
                couponPrice.setText("请选择");
                couponPrice.setTextColor(getResources().getColor(R.color.textgray));
                needPayfee=CommonUtils.add(orderoriginalPrice,breakfastPrice);
                needPayMoney.setText(needPayfee + "元");
            }
            // Same default choice as at the end of updateViews; setting the switch on also fires
            // its listener, which checks the balance once more.
            if(detailEntity.getData().getInfo().getMemberAmount()<needPayfee){//余额不足以支付
                switchButton.setChecked(false);
                myRadioGroup.setChecked(MyRadioGroup_Pay.PayMode.AliPay);
            }else{
                switchButton.setChecked(true);
                myRadioGroup.setCancleAllSelected();
            }
        }
    }

    /**
     * 根据数据更新控件
     */
    private void updateViews(){
        // Needs detailEntity to be set already, so it is only called from the detail request's
        // doSuccess. It caches the prices that onActivityResult reuses, sets up the timer, fills
        // the ticket card and computes the first needPayfee.
        orderoriginalPrice=detailEntity.getData().getInfo().getOriginalPrice();
        breakfastPrice=detailEntity.getData().getInfo().getBreakfastFee();

        long currentTimeStamp=System.currentTimeMillis();
        // The deadline is the creation time plus ORDER_PAY_TIMEOUT_TIME minutes in milliseconds.
        // With a value of 15, that is 900000 ms; an order created 5 minutes ago has 300000 ms
        // elapsed, so the timer below runs for 600000 ms.
        long creatTimeStamp=CommonUtils.date2TimeStamp(detailEntity.getData().getInfo().getCreateTime(),"yyyy-MM-dd HH:mm:ss");
        long timeoutStamp=Constans.ORDER_PAY_TIMEOUT_TIME*60*1000;//超时时间段点
        if((currentTimeStamp-creatTimeStamp)>timeoutStamp){
            countDownTime.setText("（支付超时）");
            surePaybtn.setEnabled(false);
        }else{
            // The remaining time is the deadline minus now, counted down in 1000 ms steps.
            timer=new TimeCount((creatTimeStamp+timeoutStamp)-currentTimeStamp,1000);
            timer.start();
        }

        tv_busNo.setText(detailEntity.getData().getTicket().getBusName());
        tv_starttime.setText(detailEntity.getData().getTicket().getStartTime()+"发车");
        tv_startStation.setText(detailEntity.getData().getTicket().getStartStationName());
        tv_endStation.setText(detailEntity.getData().getTicket().getEndStationName());
        tv_upStationList.setText(detailEntity.getData().getTicket().getUpStationName());
        tv_downStationList.setText(detailEntity.getData().getTicket().getDownStationName());
        tv_seatNum.setText(detailEntity.getData().getTicket().getSeatNum());

        tv_ticketPrice.setText(detailEntity.getData().getInfo().getOriginalPrice()+"元");
        // For ticket type 2, package types 1 to 3 map to the week, month and quarter names, and
        // anything else shows "未知". This type shows its start–end date range and always one
        // ticket; every other type hides the package name and shows the ticket's dates and its
        // ticket count.
        if(detailEntity.getData().getTicket().getTicketType()==2){
            switch (detailEntity.getData().getTicket().getPkgType()) {
                case 1:
                    tv_pkgname.setText("周票");
                    break;
                case 2:
                    tv_pkgname.setText("月票");
                    break;
                case 3:
                    tv_pkgname.setText("季票");
                    break;
                default:
                    tv_pkgname.setText("未知");
                    break;
            }
            tv_pkgname.setVisibility(View.VISIBLE);

            tv_ridebusDate.setText(detailEntity.getData().getTicket().getPkgStartDate()
                    +"-"
                    +detailEntity.getData().getTicket().getPkgEndDate());
            tv_ridebusTime.setText(detailEntity.getData().getTicket().getUpStationTime());
            tv_ticketNum.setText("1张");
        }else{
            tv_pkgname.setVisibility(View.GONE);

            tv_ridebusDate.setText(CommonUtils.appendDhStr(detailEntity.getData().getTicket().getTicketDates()));
            tv_ridebusTime.setText(detailEntity.getData().getTicket().getUpStationTime());
            tv_ticketNum.setText(detailEntity.getData().getTicket().getTicketNum()+"张");
        }

        // Only the visibility of the breakfast row depends on the breakfast object; breakfastPrice
        // has already been read from the fee field above and is added to the fee in every branch
        // below.
        if(detailEntity.getData().getBreakfast()!=null){
            breakfastbg.setVisibility(View.VISIBLE);
            tv_breakfast.setText(detailEntity.getData().getInfo().getBreakfastFee()+"元");
        }else{
            breakfastbg.setVisibility(View.GONE);
        }
        // Uses a coupon that comes with the order. Mode 2 is treated as a cash coupon and every
        // other mode as a discount, with the same clamp to zero as in onActivityResult. couponMode
        // itself is not assigned here.
        if(detailEntity.getData().getCoupon()!=null){
            if(detailEntity.getData().getCoupon().getCouponId()!=null){
                couponId=detailEntity.getData().getCoupon().getCouponId();
                couponMoneynum=detailEntity.getData().getCoupon().getCouponAmount();
                couponName=detailEntity.getData().getCoupon().getCouponName();
                couponPrice.setTextColor(getResources().getColor(R.color.myorange));
                if(detailEntity.getData().getCoupon().getCouponMode()==2){
                    needPayfee=CommonUtils.add(couponMoneynum,breakfastPrice);
                    couponPrice.setText(couponName);
                }else{
                    couponPrice.setText("抵扣" + couponMoneynum + "元");
                    if(CommonUtils.sub(orderoriginalPrice,couponMoneynum)<0){
                        needPayfee=breakfastPrice;
                    }else{
                        needPayfee=CommonUtils.add(CommonUtils.sub(orderoriginalPrice,couponMoneynum),breakfastPrice);
                    }
                }
            }else{
                couponPrice.setText("请选择");
                couponPrice.setTextColor(getResources().getColor(R.color.textgray));
                needPayfee=CommonUtils.add(orderoriginalPrice,breakfastPrice);
            }
        }else{
            couponPrice.setText("请选择");
            couponPrice.setTextColor(getResources().getColor(R.color.textgray));
            needPayfee=CommonUtils.add(orderoriginalPrice,breakfastPrice);
        }
        needPayMoney.setText(needPayfee + "元");
        balanceMoney.setText(detailEntity.getData().getInfo().getMemberAmount()+"元");
        // Chooses the default method: balance when it covers the fee, otherwise Alipay with the
        // switch off.
        if(detailEntity.getData().getInfo().getMemberAmount()<needPayfee){
            switchButton.setChecked(false);
            myRadioGroup.setChecked(MyRadioGroup_Pay.PayMode.AliPay);
        }else{
            switchButton.setChecked(true);
            myRadioGroup.setCancleAllSelected();
        }
    }

    /**
     * 获得订单信息
     */
    private void getOrderData(){
        // Requests the order detail for the current user. A response with null data is ignored, so
        // the page is not filled.
        HashMap<String,String> orderParams=new HashMap<String, String>();
        orderParams.put("userId", AccountManager.getInstance().getUserId());
        orderParams.put("orderId",orderId);
        HttpRequestManager.postRequest(URLConstant.SHUTTLEBUS_ORDER_DETAILED,orderParams,new NetWorkCallBack<ShuttleBusOrderDetailEntity>(ShuttleBusOrderDetailEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int code, String errorCode, String message) {
                Toast.makeText(Act_ShuttleBus_PayTicket.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(ShuttleBusOrderDetailEntity entity) {
                // Only non-null data is stored and shown; updateViews has to come after
                // detailEntity is assigned, because it reads from it.
                if(entity.getData()!=null){
                    detailEntity=entity;
                    allViews.setVisibility(View.VISIBLE);
                    surePaybtn.setVisibility(View.VISIBLE);
                    updateViews();
                }
            }
        });
    }

    /**
     * 使用余额支付
     */
    private void getBalancePayData(){
        // Pays from the balance with needPayfee as the amount and the coupon id if one is set; on
        // success it shows the server's message and then runs afterPay.
        HashMap<String,String> balanceParams=new HashMap<String, String>();
        balanceParams.put("userId", AccountManager.getInstance().getUserId());
        balanceParams.put("orderId",orderId);
        balanceParams.put("amount",needPayfee+"");
        if(couponId!=-1){
            balanceParams.put("couponId",couponId+"");
        }
        HttpRequestManager.postRequest(URLConstant.SHUTTLEBUS_ORDER_BALANCE_PAY,balanceParams,new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int code, String errorCode, String message) {
                Toast.makeText(Act_ShuttleBus_PayTicket.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                Toast.makeText(Act_ShuttleBus_PayTicket.this,entity.getErrorMessage(),Toast.LENGTH_SHORT).show();
                afterPay();
            }
        });
    }

    /**
     * 使用支付宝支付
     */
    private void getAlipayData(){
        HashMap<String,String> alipayparam=new HashMap<String, String>();
        alipayparam.put("userId", AccountManager.getInstance().getUserId());
        alipayparam.put("orderId",orderId);
        // Alipay and WeChat use the same endpoint and are told apart only by payType, "1" here and
        // "2" in getWeixinpayData.
        alipayparam.put("payType", "1");
        alipayparam.put("amount",needPayfee+"");
        if(couponId!=-1){
            alipayparam.put("couponId",couponId+"");
        }
        HttpRequestManager.postRequest(URLConstant.SHUTTLEBUS_ORDER_ALI_WX_PAY,alipayparam,new NetWorkCallBack<AlipayInfoEntity>(AlipayInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int code, String errorCode, String message) {
                Toast.makeText(Act_ShuttleBus_PayTicket.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(AlipayInfoEntity entity) {
                // Passes the returned entity to paySelectUtils, which reports the outcome through
                // aliPayResult.
                paySelectUtils.alipay(entity);
            }
        });
    }

    /**
     * 使用微信支付
     */
    private void getWeixinpayData(){
        HashMap<String,String> weixinpayParam=new HashMap<String, String>();
        weixinpayParam.put("userId", AccountManager.getInstance().getUserId());
        weixinpayParam.put("orderId",orderId);
        weixinpayParam.put("payType", "2");
        weixinpayParam.put("amount",needPayfee+"");
        if(couponId!=-1){
            weixinpayParam.put("couponId",couponId+"");
        }
        HttpRequestManager.postRequest(URLConstant.SHUTTLEBUS_ORDER_ALI_WX_PAY,weixinpayParam,new NetWorkCallBack<WeixinpayInfoEntity>(WeixinpayInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int code, String errorCode, String message) {
                Toast.makeText(Act_ShuttleBus_PayTicket.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(WeixinpayInfoEntity entity) {
                // The WeChat outcome does not come back here; it arrives later as a local
                // broadcast handled by broadcastReceiver.
                paySelectUtils.weixinpay(entity.getData().getPayParas(),0);
            }
        });
    }

    /**
     * 确定支付
     */
    private void submitPay(){
        // A fee of exactly 0 skips the confirmation and the method choice and goes straight to a
        // balance payment with amount 0. For example, original 10, a discount coupon of 12 and no
        // breakfast give needPayfee 0.
        if(needPayfee!=0){
            // Balance payment only runs after the user confirms; "取消" closes the dialog and
            // nothing is sent.
            if(switchButton.isChecked()){//开关处于打开状态
                AlertDialog surePayDialog=new AlertDialog.Builder(this)
                        .setMessage("是否确认使用余额支付？")
                        .setPositiveButton("支付", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //调用支付接口
                                getBalancePayData();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                surePayDialog.show();
            }else{
                //根据不同的支付方式进行支付操作
                switch (myRadioGroup.getCheckedMode()){
                    case AliPay://支付宝
                        getAlipayData();
                        break;
                    case WxPay://微信支付
                        getWeixinpayData();
                        break;
                    default:
                        Toast.makeText(this,"请选择一种支付方式。",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }else{
            getBalancePayData();
        }


    }

    /**
     * 取消订单
     */
    private void cancleOrder(){
        // Cancels the order on the server and finishes the page only after that succeeds; on
        // failure the user stays here and sees the message.
        HashMap<String,String> cancleParams=new HashMap<String, String>();
        cancleParams.put("userId", AccountManager.getInstance().getUserId());
        cancleParams.put("orderId",orderId);
        HttpRequestManager.postRequest(URLConstant.SHUTTLEBUS_ORDER_CANCLE,cancleParams,new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int code, String errorCode, String message) {
                Toast.makeText(Act_ShuttleBus_PayTicket.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                Toast.makeText(Act_ShuttleBus_PayTicket.this,entity.getErrorMessage(),Toast.LENGTH_SHORT).show();
                Act_ShuttleBus_PayTicket.this.finish();
            }
        });
    }

    /**
     * 退出时的提示
     */
    private void cancleOrderShow(){
        // The dialog cannot be dismissed; only "确定" cancels the order, and "取消" just closes it.
        AlertDialog.Builder cancleBuilder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("返回会取消目前的订单")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancleOrder();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        cancleBuilder.create().show();
    }

    /**
     * Title-bar click handler that leads to the same cancel confirmation as the back key.
     */
    public void onTitleViewClick(View view){
        cancleOrderShow();
    }

    @Override
    public void onBackPressed() {
        cancleOrderShow();
    }

    @Override
    public void aliPayResult(PayResult payResult) {
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
        if (TextUtils.equals(resultStatus, "9000")) {
            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
            afterPay();
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();

        } else {
            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 支付之后的回调
     */
    private void afterPay(){
        //关闭所有流程
        if(Act_ReserveTicket.reserveTicket_instance!=null){
            Act_ReserveTicket.reserveTicket_instance.finish();
        }
        if(Act_ShuttleBus_Work.shuttleBus_work_instance!=null){
            Act_ShuttleBus_Work.shuttleBus_work_instance.finish();
        }
        if(Act_LineSearch.act_lineSearch_instans!=null){
            Act_LineSearch.act_lineSearch_instans.finish();
        }
        if(Act_LineSearchList.act_lineSearchList_instans!=null){
            Act_LineSearchList.act_lineSearchList_instans.finish();
        }

        Bundle bundle1=new Bundle();
        bundle1.putInt("ticketFlag",0);
        JumpActControl.jumpActivity(this,"TicketListActivity",bundle1);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

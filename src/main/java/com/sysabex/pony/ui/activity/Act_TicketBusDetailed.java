/*
 * Shows the trip details of one electronic bus ticket order. onCreate reads the "orderId" extra
 * and calls initViews to bind every label. When the id is non-empty, it posts the id with the user
 * id to the trip-detail endpoint. On success the response's data object goes to updateViews, which
 * fills the labels, hides the coupon row when there is no discount and shows the amount actually
 * paid. initViews must run before the request, because getDialog returns loadingDialog and
 * updateViews writes to the fields initViews assigns.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.bean.MyTourDetailedEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.CommonUtils;

import java.util.HashMap;

/**
 * 功能描述：电子车票行程详情
 */

public class Act_TicketBusDetailed extends BaseActivity {

    private ImageView returnbtn;
    private TextView titlebar;
    private LoadingDialog loadingDialog;

    private TextView tv_busNo;
    private TextView tv_intervalTime;
    private TextView tv_startStation;
    private TextView tv_endStation;

    private TextView tv_OperateTime;
    private TextView tv_orderId;
    private TextView tv_ridebusTime;
    private TextView tv_payTime;
    private TextView tv_ticketFee;
    private TextView tv_couponFee;
    private TextView tv_payMode;
    private TextView tv_reallyPay;
    private RelativeLayout couponFeeBg;

    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("行程详情");

        loadingDialog = new LoadingDialog(this);

        tv_busNo = (TextView) findViewById(R.id.ticket_bus_detailed_busNo);
        tv_intervalTime = (TextView) findViewById(R.id.ticket_bus_detailed_intervalTime);
        tv_startStation = (TextView) findViewById(R.id.ticket_bus_detailed_startStation);
        tv_endStation = (TextView) findViewById(R.id.ticket_bus_detailed_endStation);

        tv_OperateTime = (TextView) findViewById(R.id.ticket_bus_detailed_OperateTime);
        tv_orderId = (TextView) findViewById(R.id.ticket_bus_detailed_orderId);
        tv_ridebusTime = (TextView) findViewById(R.id.ticket_bus_detailed_ridebusTime);
        tv_payTime = (TextView) findViewById(R.id.ticket_bus_detailed_payTime);
        tv_ticketFee = (TextView) findViewById(R.id.ticket_bus_detailed_ticketFee);
        couponFeeBg = (RelativeLayout) findViewById(R.id.ticket_bus_detailed_couponFee_bg);
        tv_couponFee = (TextView) findViewById(R.id.ticket_bus_detailed_couponFee);
        tv_payMode = (TextView) findViewById(R.id.ticket_bus_detailed_payMode);
        tv_reallyPay = (TextView) findViewById(R.id.reallypay_moneynum);
    }

    /**
     * Fills every label from one trip record; interval time and prices get their unit text
     * appended here, not from the server.
     */
    private void updateViews(MyTourDetailedEntity.Data data) {
        tv_busNo.setText(data.getBusName());
        tv_intervalTime.setText("间隔" + data.getIntervalTime() + "分钟");
        tv_startStation.setText(data.getStartStationName());
        tv_endStation.setText(data.getEndStationName());

        tv_OperateTime.setText(data.getUpStationTime());
        tv_orderId.setText(data.getOrderId()+"");

        // Only the first ticket's date is shown as the ride time; an empty ticket list shows "---"
        // instead.
        if (data.getTicketList().size() > 0){
            tv_ridebusTime.setText(data.getTicketList().get(0).getTicketDate());
        }else{
            tv_ridebusTime.setText("---");
        }

        tv_payTime.setText(data.getPayTime());
        tv_ticketFee.setText(data.getOriginalPrice() + "元");
        // The coupon row is visible only for a positive discount; a zero discount clears its text
        // and removes the row from layout with GONE.
        if (data.getDiscountAmount() > 0) {
            tv_couponFee.setText("抵扣" + data.getDiscountAmount() + "元");
            couponFeeBg.setVisibility(View.VISIBLE);
        }else{
            tv_couponFee.setText("");
            couponFeeBg.setVisibility(View.GONE);
        }
        // Pay type codes 1, 2 and 3 map to fixed labels; any other code shows "未知".
        switch (data.getPayType()) {
            case 1://支付宝支付
                tv_payMode.setText("支付宝支付");
                break;
            case 2://微信支付
                tv_payMode.setText("微信支付");
                break;
            case 3://余额支付
                tv_payMode.setText("余额支付");
                break;
            default:
                tv_payMode.setText("未知");
                break;
        }

        // The paid amount is the original price less the discount, computed by CommonUtils.sub; a
        // result of zero or below is shown as "0.0", so a discount larger than the price never
        // displays a negative amount.
        double result = CommonUtils.sub(data.getOriginalPrice(), data.getDiscountAmount());

        if (result <= 0){
            tv_reallyPay.setText("0.0");
        }else{
            tv_reallyPay.setText(result + "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_ticket_bus_detailed);

        // The order id comes only from the launching intent's extras under "orderId".
        String orderId = getIntent().getExtras().getString("orderId");

        initViews();

        // A missing or empty id skips the request, shows a toast and leaves the labels unfilled.
        if (!TextUtils.isEmpty(orderId)) {
            getTripDetailedData(orderId);
        }else{
            Toast.makeText(this,"获取行程详情失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts userId from AccountManager together with the order id; the callback parses the reply
     * into MyTourDetailedEntity.
     */
    private void getTripDetailedData(String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("orderId", orderId);

        HttpRequestManager.postRequest(URLConstant.MYTOUR_DETAILED, params, new NetWorkCallBack<MyTourDetailedEntity>(MyTourDetailedEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int code, String errorcode, String message) {
                Toast.makeText(Act_TicketBusDetailed.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(MyTourDetailedEntity data) {
                // A successful reply without a data object leaves the screen as initViews left it.
                if (data.getData() != null) {
                    updateViews(data.getData());
                }
            }
        });
    }

    public void onTitleViewClick(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

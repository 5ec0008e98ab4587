/*
 * Shows the details of a single trip order. onCreate reads the "orderId" extra and binds the
 * views. It then posts the user id and order id to the trip-detail endpoint, and a successful
 * response with data is passed to updateViews. updateViews fills the text fields and picks either
 * a ticket grid or a package summary by package type. It shows the breakfast and coupon rows only
 * for positive amounts and computes the amount actually paid. A failed request shows the server's
 * message in a toast, and tapping the ticket-count row folds or unfolds the ticket panel.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.MytourTicketListAdapter;
import com.sysabex.pony.bean.MyTourDetailedEntity;
import com.sysabex.pony.customview.MyGridView;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.CommonUtils;

import java.util.HashMap;

public class Act_MyTourDetailed extends BaseActivity {

    private ImageView returnbtn;
    private TextView titlebar;
    private LoadingDialog loadingDialog;

    private TextView tv_busNo;

    private TextView tv_starttime;
    private TextView tv_startStation;
    private TextView tv_endStation;
    private TextView tv_orderId;

    private TextView tv_ridebusTime;
    private TextView tv_upStation;
    private TextView tv_downStation;

    private TextView tv_ticketNum;
    private RelativeLayout ticketNumbtn;
    private FrameLayout ticketInfo;

    private ImageView ticketNumImg;

    private TextView tv_ticketFee;


    private RelativeLayout breakfastFeeBg;
    private TextView tv_breakfastFee;

    private RelativeLayout couponFeeBg;
    private TextView tv_couponFee;

    private TextView tv_payMode;
    private TextView tv_reallyPay;

    private TextView tv_pkgName;


    private MytourTicketListAdapter adapter = null;
    private GridView gridView;
    private LinearLayout pkgTicketInfo;
    private TextView pkgDate;
    private TextView pkgSeatName;

    private void initViews(){

        returnbtn = (ImageView)findViewById(R.id.top_title_back);
        titlebar =  (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("行程详情");

        // The request callback hands this dialog back through getDialog, so it must exist before
        // getTripDetailedData runs.
        loadingDialog = new LoadingDialog(this);

        tv_busNo = (TextView)findViewById(R.id.mytourdetailed_busNo);
        tv_starttime = (TextView)findViewById(R.id.mytourdetailed_startTime);
        tv_startStation = (TextView)findViewById(R.id.mytourdetailed_startStation);

        tv_endStation = (TextView)findViewById(R.id.mytourdetailed_endStation);
        tv_pkgName = (TextView)findViewById(R.id.mytourdetailed_pkgname);

        tv_orderId = (TextView)findViewById(R.id.mytourdetailed_orderId);
        tv_ridebusTime = (TextView)findViewById(R.id.mytourdetailed_ridebusTime);

        tv_upStation = (TextView)findViewById(R.id.mytourdetailed_upStation);
        tv_downStation = (TextView)findViewById(R.id.mytourdetailed_downStation);

        ticketNumbtn = (RelativeLayout)findViewById(R.id.mytourdetailed_ticketNum_bg);
        tv_ticketNum = (TextView)findViewById(R.id.mytourdetailed_ticketNum);
        ticketNumImg = (ImageView)findViewById(R.id.mytourdetailed_updown_Img);

        tv_ticketFee = (TextView)findViewById(R.id.mytourdetailed_ticketFee);

        breakfastFeeBg = (RelativeLayout)findViewById(R.id.mytourdetailed_breakfastFee_bg);
        tv_breakfastFee = (TextView)findViewById(R.id.mytourdetailed_breakfastFee);

        couponFeeBg = (RelativeLayout)findViewById(R.id.mytourdetailed_couponFee_bg);
        tv_couponFee = (TextView)findViewById(R.id.mytourdetailed_couponFee);

        tv_payMode = (TextView)findViewById(R.id.mytourdetailed_payMode);
        tv_reallyPay = (TextView)findViewById(R.id.reallypay_moneynum);

        ticketInfo = (FrameLayout)findViewById(R.id.mytourdetailed_ticketInfo);

        // The adapter is attached once here; updateViews later fills it through addItems instead
        // of building a new adapter.
        gridView = (MyGridView)findViewById(R.id.mytourdetailed_MyGridView);
        adapter = new MytourTicketListAdapter(this);
        gridView.setAdapter(adapter);

        pkgTicketInfo = (LinearLayout)findViewById(R.id.mytourdetailed_pkgInfo);
        pkgDate = (TextView)findViewById(R.id.mytourdetailed_pkgdate);
        pkgSeatName = (TextView)findViewById(R.id.mytourdetailed_pkgseatName);


        // toggles the ticket list panel and its arrow icon
        ticketNumbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown also needs every ancestor to be visible, so if a parent is hidden a tap
                // opens the panel and shows the up arrow.
                if(ticketInfo.isShown()){
                    ticketInfo.setVisibility(View.GONE);
                    ticketNumImg.setImageResource(R.mipmap.pull_down_img);
                }else{
                    ticketInfo.setVisibility(View.VISIBLE);
                    ticketNumImg.setImageResource(R.mipmap.pull_up_img);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_mytour_detailed);

        Bundle bundle = getIntent().getExtras();
        String orderId = bundle.getString("orderId");

        // Must come before the request, because the callback's getDialog and updateViews both use
        // fields that are set only in initViews.
        initViews();

        // A null or empty order id sends no request; the toast is shown and every view keeps its
        // layout default.
        if(!TextUtils.isEmpty(orderId)){
            getTripDetailedData(orderId);
        }else {
            Toast.makeText(this,"获取行程详情失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills every view from one response. For package types 1 to 3 it reads only the first ticket
     * of the list, so those responses need at least one ticket.
     */
    private void updateViews(MyTourDetailedEntity.Data data){
        tv_busNo.setText(data.getBusName());
        tv_starttime.setText(data.getStartTime() + "发车");
        tv_startStation.setText(data.getStartStationName());
        tv_endStation.setText(data.getEndStationName());

        // 0: single tickets, 1: weekly, 2: monthly, 3: quarterly package
        switch (data.getPkgType()){
            case 0 :
                tv_pkgName.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                adapter.addItems(data.getTicketList());
                pkgTicketInfo.setVisibility(View.GONE);
                break;
            case 1 :
                tv_pkgName.setVisibility(View.VISIBLE);
                tv_pkgName.setText("周票");
                gridView.setVisibility(View.GONE);
                pkgTicketInfo.setVisibility(View.VISIBLE);
                // A package shows one date and seat, both taken from the first ticket, instead of
                // the per-ticket grid.
                pkgDate.setText(data.getTicketList().get(0).getTicketDate());
                pkgSeatName.setText(data.getTicketList().get(0).getSeatNum());
                break;
            case 2 :
                tv_pkgName.setVisibility(View.VISIBLE);
                tv_pkgName.setText("月票");
                gridView.setVisibility(View.GONE);
                pkgTicketInfo.setVisibility(View.VISIBLE);
                pkgDate.setText(data.getTicketList().get(0).getTicketDate());
                pkgSeatName.setText(data.getTicketList().get(0).getSeatNum());
                break;
            case 3 :
                tv_pkgName.setVisibility(View.VISIBLE);
                tv_pkgName.setText("季票");
                gridView.setVisibility(View.GONE);
                pkgTicketInfo.setVisibility(View.VISIBLE);
                pkgDate.setText(data.getTicketList().get(0).getTicketDate());
                pkgSeatName.setText(data.getTicketList().get(0).getSeatNum());
                break;
            // Any package type outside 0 to 3 is shown like type 0, as a grid of single tickets.
            default:
                tv_pkgName.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                adapter.addItems(data.getTicketList());
                pkgTicketInfo.setVisibility(View.GONE);
                break;
        }
        // Appending "" turns the order id into text whatever type the getter returns.
        tv_orderId.setText(data.getOrderId() + "");
        tv_ridebusTime.setText(data.getUpStationTime());

        tv_upStation.setText(data.getUpStationName());
        tv_downStation.setText(data.getDownStationName());

        tv_ticketNum.setText(data.getTicketNum() + "张");
        tv_ticketFee.setText(data.getOriginalPrice() + "元");

        // A breakfast fee of zero or less clears the text and removes the row from the layout with
        // GONE.
        if(data.getBreakfastFee() > 0){
            tv_breakfastFee.setText(data.getBreakfastFee() + "元");
            breakfastFeeBg.setVisibility(View.VISIBLE);
        }else{
            tv_breakfastFee.setText("");
            breakfastFeeBg.setVisibility(View.GONE);
        }

        // The coupon row follows the same rule as breakfast. A positive discount is shown after
        // "抵扣" with the unit "元".
        if(data.getDiscountAmount() > 0){
            tv_couponFee.setText("抵扣" + data.getDiscountAmount() + "元");
            couponFeeBg.setVisibility(View.VISIBLE);
        }else{
            tv_couponFee.setText("");
            couponFeeBg.setVisibility(View.GONE);
        }

        // Pay type codes are 1 for Alipay, 2 for WeChat Pay and 3 for account balance. Any other
        // value shows "---".
        switch (data.getPayType()){
            case 1 :
                tv_payMode.setText("支付宝支付");
                break;
            case 2 :
                tv_payMode.setText("微信支付");
                break;
            case 3 :
                tv_payMode.setText("余额支付");
                break;
            default:
                tv_payMode.setText("---");
                break;
        }

        // ticket price after discount, never below zero, plus breakfast
        double result = CommonUtils.sub(data.getOriginalPrice(),data.getDiscountAmount());

        // Worked example: with a price of 10, a discount of 12 and breakfast of 3, the difference
        // is -2, so only 3 is shown. With a discount of 4 the difference is 6, and 6 plus 3 shows
        // 9.
        if(result <= 0){
            tv_reallyPay.setText(data.getBreakfastFee() + "");
        }else{
            double d = CommonUtils.add(data.getBreakfastFee(),result);
            tv_reallyPay.setText(d + "");
        }
    }

    /**
     * Posts the user id from AccountManager and the order id to MYTOUR_DETAILED. The response is
     * parsed into MyTourDetailedEntity and handled by the anonymous callback below.
     */
    private void getTripDetailedData(String orderId){
        HashMap<String,String> tripParams = new HashMap<>();
        tripParams.put("userId", AccountManager.getInstance().getUserId());
        tripParams.put("orderId",orderId);

        HttpRequestManager.postRequest(URLConstant.MYTOUR_DETAILED,tripParams,new NetWorkCallBack<MyTourDetailedEntity>(MyTourDetailedEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {

                Toast.makeText(Act_MyTourDetailed.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(MyTourDetailedEntity entity) {

                // A response with no data changes no view and shows no message.
                if(entity.getData() != null ){
                    updateViews(entity.getData());
                }
            }
        });
    }

    public void onTitleViewClick(View view){
        finish();
    }

    /**
     * The MobclickAgent onResume and onPause calls are paired so the Umeng analytics SDK can track
     * this page's visible time.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

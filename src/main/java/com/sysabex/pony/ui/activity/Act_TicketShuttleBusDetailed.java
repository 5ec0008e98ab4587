/*
 * Shows the details of one shuttle bus ticket handed over in the launching intent. `onCreate`
 * binds the views, reads the ticket and fills in every field once. The screen never reloads or
 * edits the ticket.
 */
package com.sysabex.pony.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.bean.ShuttleBusTicketListEntity.Data.ShuttleBusTicketEntity;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.utils.CommonUtils;

public class Act_TicketShuttleBusDetailed extends BaseActivity{
	
	private ImageView returnbtn;
	private TextView titlebar;
	private TextView tv_busNo;
	private TextView tv_starttime;
	private TextView tv_startStation;
	private TextView tv_endStation;
	private TextView tv_orderId;
	private TextView tv_ridebusTime;
	private TextView tv_upStationList;
	private TextView tv_downStationList;
	private TextView tv_seatNum;
	private TextView tv_ticketFee;
	private TextView tv_breakfastFee;
	private TextView tv_payMode;
	private TextView tv_pkgname;
	private TextView tv_reallyPay;
	
	
	private void initViews() {
		returnbtn = (ImageView) findViewById(R.id.top_title_back);
		titlebar = (TextView) findViewById(R.id.top_title_title);
		
		titlebar.setText("车票详情");
		
		tv_busNo = (TextView) findViewById(R.id.ticket_shuttlebus_detailed_busNo);
		tv_starttime = (TextView) findViewById(R.id.ticket_shuttlebus_detailed_startTime);
		tv_pkgname = (TextView) findViewById(R.id.ticket_shuttlebus_detailed_pkgname);
		tv_startStation = (TextView) findViewById(R.id.ticket_shuttlebus_detailed_startStation);
		tv_endStation = (TextView) findViewById(R.id.ticket_shuttlebus_detailed_endStation);
		
		tv_orderId = (TextView) findViewById(R.id.ticket_shuttlebus_detailed_orderId);
		tv_ridebusTime = (TextView) findViewById(R.id.ticket_shuttlebus_detailed_ridebusTime);
		tv_upStationList = (TextView) findViewById(R.id.ticket_shuttlebus_detailed_startStationlist);
		tv_downStationList = (TextView) findViewById(R.id.ticket_shuttlebus_detailed_endStationlist);
		tv_seatNum = (TextView) findViewById(R.id.ticket_shuttlebus_detailed_seatNum);
		
		tv_ticketFee = (TextView) findViewById(R.id.ticket_shuttlebus_detailed_ticketFee);
		tv_breakfastFee = (TextView) findViewById(R.id.ticket_shuttlebus_detailed_breakfastFee);
		tv_payMode = (TextView) findViewById(R.id.ticket_shuttlebus_detailed_payMode);
		tv_reallyPay=(TextView) findViewById(R.id.reallypay_moneynum);
	}
	
	private void updateViews(ShuttleBusTicketEntity shuttleBusTicketEntity) {
		// Ticket type 2 shows the package name and type 1 hides it. Any other type leaves the
		// visibility the layout gives it.
		if (shuttleBusTicketEntity.getTicketType() == 2) {
			tv_pkgname.setText(shuttleBusTicketEntity.getPkgName());
			tv_pkgname.setVisibility(View.VISIBLE);
		} else if (shuttleBusTicketEntity.getTicketType() == 1) {
			tv_pkgname.setVisibility(View.GONE);
		}
		tv_busNo.setText(shuttleBusTicketEntity.getBusnumName());
		tv_starttime.setText(shuttleBusTicketEntity.getStartTime()+"发车");
		
		tv_startStation.setText(shuttleBusTicketEntity.getStartStationName());
		tv_endStation.setText(shuttleBusTicketEntity.getEndStationName());
		// `getOrderId` returns an object, and calling `toString()` on it throws if it is null.
		tv_orderId.setText(shuttleBusTicketEntity.getOrderId().toString());
		
		// The ride time is the ticket date and the boarding-stop arrival time joined by one space.
		tv_ridebusTime.setText(shuttleBusTicketEntity.getTicketDate()+" "+shuttleBusTicketEntity.getUpArriveTime());
		tv_upStationList.setText(shuttleBusTicketEntity.getUpStationName());
		tv_downStationList.setText(shuttleBusTicketEntity.getDownStationName());
		tv_seatNum.setText(shuttleBusTicketEntity.getSeatNum());
		tv_ticketFee.setText(shuttleBusTicketEntity.getTicketPrice()+"元");
		
		// When `buyBreakfast` is 1, the breakfast price is shown and the amount paid comes from
		// `CommonUtils.add` over the breakfast and ticket prices. Otherwise breakfast reads 0.0
		// and the amount paid is the ticket price alone.
		if (shuttleBusTicketEntity.getBuyBreakfast() == 1) {
			tv_breakfastFee.setText(shuttleBusTicketEntity.getBreakfastPrice()+"元");
			
			tv_reallyPay.setText(""+CommonUtils.add(shuttleBusTicketEntity.getBreakfastPrice(), shuttleBusTicketEntity.getTicketPrice()));
		} else {
			tv_breakfastFee.setText("0.0元");
			tv_reallyPay.setText(shuttleBusTicketEntity.getTicketPrice()+"");
		}
		// Pay type codes 1, 2 and 3 each map to a fixed payment-method label, and any other code
		// shows the unknown label.
		switch (shuttleBusTicketEntity.getPayType()) {
		case 1:
			tv_payMode.setText("支付宝支付");
			break;
		case 2:
			tv_payMode.setText("微信支付");
			break;
		case 3:
			tv_payMode.setText("余额支付");
			break;
		default:
			tv_payMode.setText("未知");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_ticket_shuttlebus_detailed);
		initViews();
		// The ticket arrives as a `Serializable` under the key `"shuttlebusTicketEntity"`.
		// `getExtras()` returns null when the intent carries no extras, so whoever launches this
		// screen must supply it. `initViews` runs first because `updateViews` writes to the fields
		// it assigns.
		ShuttleBusTicketEntity shuttleBusTicketEntity = (ShuttleBusTicketEntity) getIntent().getExtras().getSerializable("shuttlebusTicketEntity");
		updateViews(shuttleBusTicketEntity);
	}
	
	public void onTitleViewClick(View v) {
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Analytics session start for this screen, matched by the call in `onPause`.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}

/*
 * Builds a two-option payment picker from an inflated layout and keeps the two check boxes
 * mutually exclusive, like a radio group. Taps on either row go through onClick, which checks that
 * option, clears the other and reports the new PayMode to the listener. setChecked and
 * setCancleAllSelected change the boxes without notifying the listener. The check boxes hold the
 * only selection state, and getCheckedMode reads it back from them.
 */
package com.sysabex.pony.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sysabex.pony.R;

public class MyRadioGroup_Pay extends LinearLayout
		implements android.view.View.OnClickListener {
	private RelativeLayout aliPaybg;  // 支付宝支付
	private CheckBox aliPayCheckbox;
	private RelativeLayout wxPaybg;  // 微信支付
	private CheckBox wxPayCheckbox;
	/**
	 * When true, tapping an already checked row unchecks it, which leaves neither option selected.
	 */
	private boolean isRepeatSelected = false; // 是否支持重复点击
	private Context context;
	private OnCheckedChangeListener onCheckedChangeListener = null;
	
	public MyRadioGroup_Pay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		this.initWidget(inflater);
	}
	
	private void initWidget(LayoutInflater inflater) {
		// Inflated with attachToRoot false so that the match-parent/wrap-content params below
		// apply when it is added.
		View contentView = inflater.inflate(R.layout.my_radiogroup_view, this, false);
		aliPaybg = (RelativeLayout) contentView.findViewById(R.id.myradiogroup_aliPay);
		aliPayCheckbox = (CheckBox) contentView.findViewById(R.id.myradiogroup_aliPay_Checkbox);
		wxPaybg = (RelativeLayout) contentView.findViewById(R.id.myradiogroup_wxPay);
		wxPayCheckbox = (CheckBox) contentView.findViewById(R.id.myradiogroup_wxPay_Checkbox);
		
		this.aliPaybg.setOnClickListener(this);
		this.wxPaybg.setOnClickListener(this);
		
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(contentView, lParams);
	}
	
	/**
	 * 设置选中项. 
	 * @param _mode
	 */
	public void setChecked(PayMode _mode){
		// Unkown or null matches neither branch and leaves both boxes unchanged.
		if(_mode == PayMode.AliPay){
			aliPayCheckbox.setChecked(true);
			wxPayCheckbox.setChecked(false);
		}else if(_mode == PayMode.WxPay){
			aliPayCheckbox.setChecked(false);
			wxPayCheckbox.setChecked(true);
		}
	}
	
	/**
	 * 取消所有被选中项
	 */
	public void setCancleAllSelected(){
		aliPayCheckbox.setChecked(false);
		wxPayCheckbox.setChecked(false);
	}
	
	/**
	 * 获取选中的支付方式. 
	 * @return
	 */
	public PayMode getCheckedMode() {
		// Anything other than exactly one checked box yields Unkown, for example both cleared
		// after setCancleAllSelected.
		if(aliPayCheckbox.isChecked()&&!wxPayCheckbox.isChecked()){
			return PayMode.AliPay;
		}else if(!aliPayCheckbox.isChecked()&&wxPayCheckbox.isChecked()){
			return PayMode.WxPay;
		}else{
			return PayMode.Unkown;
		}
	}
	
	/**
	 * 设置是否可以重复选中. 
	 * @param _value
	 */
	public void setRepeatSelectedEnable(boolean _value){
		isRepeatSelected = _value;
	}
	
	/**
	 * 设置选中项改变callback. 
	 * @param _listener
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener _listener){
		// Passing null stops the callbacks, because onClick checks for null before calling.
		this.onCheckedChangeListener = _listener;
	}
	
	public static enum PayMode {
		AliPay,	// 支付宝
		WxPay,  // 微信支付
		Unkown	// 未知
	}

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(PayMode _mode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myradiogroup_aliPay:
			// The listener fires only on a change from unchecked to checked; a repeat tap that
			// clears the box does not notify it.
			if (!aliPayCheckbox.isChecked()) {
				aliPayCheckbox.setChecked(true);
				wxPayCheckbox.setChecked(false);
				if(this.onCheckedChangeListener != null){
					this.onCheckedChangeListener.onCheckedChanged(PayMode.AliPay);
				}
			} else {
				if (isRepeatSelected) {
					aliPayCheckbox.setChecked(false);
				}
			}
			break;
		case R.id.myradiogroup_wxPay:
			if (!wxPayCheckbox.isChecked()) {
				aliPayCheckbox.setChecked(false);
				wxPayCheckbox.setChecked(true);
				if(this.onCheckedChangeListener != null){
					this.onCheckedChangeListener.onCheckedChanged(PayMode.WxPay);
				}
			} else {
				if (isRepeatSelected) {
					wxPayCheckbox.setChecked(false);
				}
			}
			break;
		default:
			break;
		}
	}
}

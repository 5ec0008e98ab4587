/*
 * Shows the user's wallet balance and coupon count, and opens the recharge or coupon-list screen.
 * On each onStart it asks AccountManager to refresh the user info. Only when the account-status
 * callback fires does it write the balance and coupon count from the refreshed info. If the
 * refresh fails, both fields keep what they showed before. Taps on the two rows are routed through
 * JumpActControl by screen name.
 */
package com.sysabex.pony.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.utils.AccountManager;

public class Act_MyWallet extends BaseActivity implements View.OnClickListener{


    private ImageView returnbtn;
    private TextView titlebar;

    private TextView tv_balancenum;
    private RelativeLayout chargebtn;

    private RelativeLayout couponbtn;
    private TextView tv_couponNum;

    private void initViews(){

        returnbtn = (ImageView)findViewById(R.id.top_title_back);
        titlebar =  (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("钱包");

        tv_balancenum = (TextView)findViewById(R.id.mywallet_balancetext);
        chargebtn = (RelativeLayout)findViewById(R.id.mywallet_rechargebg);
        chargebtn.setOnClickListener(this);

        couponbtn = (RelativeLayout)findViewById(R.id.mywallet_couponbg);
        couponbtn.setOnClickListener(this);

        tv_couponNum = (TextView)findViewById(R.id.mywallet_coupon_num);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_mywallet);

        initViews();

    }

    /**
     * Refreshing in onStart instead of onCreate lets the balance and coupon count update when the
     * user comes back from the recharge or coupon screens.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AccountManager.getInstance().updateUserInfo(this, new AccountManager.ActionAfterUpdateUserInfo() {
            @Override
            public void doIfAccountStatusCorrect() {
                tv_balancenum.setText(AccountManager.getInstance().getUserInfo().getWallet());

                // INVISIBLE keeps the count's space in the row when there are no coupons. GONE
                // would remove that space from the layout.
                if(AccountManager.getInstance().getUserInfo().getCouponCount() > 0){
                    tv_couponNum.setVisibility(View.VISIBLE);
                    tv_couponNum.setText(AccountManager.getInstance().getUserInfo().getCouponCount() + "张");
                }else{
                    tv_couponNum.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void doFailure() {

            }
        });

    }

    public void onTitleViewClick(View view){
        finish();
    }

    @Override
    public void onClick(View v) {
        // Both screens are opened by name with a null bundle, so neither gets any extras.
        switch (v.getId()){
            case R.id.mywallet_rechargebg:
                JumpActControl.jumpActivity(this,"RechargeActivity",null);
                break;
            case R.id.mywallet_couponbg:
                JumpActControl.jumpActivity(this,"CouponListActivity",null);
                break;
        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

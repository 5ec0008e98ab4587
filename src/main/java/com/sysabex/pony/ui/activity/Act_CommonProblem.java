/*
 * Shows a help menu of two rows, each opening the in-app web view on a fixed URL passed under
 * "key_url": one for the ticket rules and one for the user agreement. The title view closes the
 * screen, and resume and pause report the page to the analytics SDK.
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
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;

public class Act_CommonProblem extends BaseActivity implements View.OnClickListener {

    private ImageView returnbtn;
    private TextView titlebar;
    private RelativeLayout ticketRulebtn;
    private RelativeLayout licenseAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_commonproblen);

        returnbtn = (ImageView) findViewById(R.id.top_title_back);

        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("常见问题");

        ticketRulebtn = (RelativeLayout) findViewById(R.id.commonproblem_ticketRule);
        ticketRulebtn.setOnClickListener(this);

        licenseAgreement = (RelativeLayout) findViewById(R.id.commonproblem_licenseAgreement);
        licenseAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Rows are told apart by view id. Any other view reaches the default branch and does
        // nothing.
        switch (view.getId()) {
            case R.id.commonproblem_ticketRule: {
                Bundle bundle = new Bundle();
                // Both rows build the same bundle shape and differ only in the URL constant.
                bundle.putString("key_url", URLConstant.URL_PAY_TICKET);
                JumpActControl.jumpActivity(this, "WebViewActivity", bundle);
                break;
            }
            case R.id.commonproblem_licenseAgreement: {
                Bundle agreementbundle = new Bundle();
                agreementbundle.putString("key_url", URLConstant.URL_USER_PROTOCOL);
                JumpActControl.jumpActivity(this, "WebViewActivity", agreementbundle);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Closes the screen without looking at the clicked view.
     */
    public void onTitleViewClick(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the pause call below, so the analytics SDK can time this page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

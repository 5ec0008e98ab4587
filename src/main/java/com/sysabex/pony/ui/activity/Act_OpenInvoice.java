/*
 * Menu screen for invoices with two rows. One opens the by-amount invoice screen and the other
 * opens the invoice history, each through JumpActControl by a screen-name string. Umeng analytics
 * calls in onResume and onPause bracket the page session.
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

public class Act_OpenInvoice extends BaseActivity{

    private TextView titlebar;
    private ImageView returnbtn;
    private RelativeLayout openInvoiceMoneybtn;
    private RelativeLayout openInvoiceHistorybtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_open_invoice);
        returnbtn=(ImageView)findViewById(R.id.top_title_back);
        titlebar=(TextView)findViewById(R.id.top_title_title);

        titlebar.setText("开发票");

        openInvoiceMoneybtn  = (RelativeLayout)findViewById(R.id.openinvoice_moneybtn);
        openInvoiceHistorybtn  = (RelativeLayout)findViewById(R.id.openinvoice_history);

        openInvoiceMoneybtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The target is chosen by name and gets null as the extra argument, so no data
                // from this screen is passed on.
                JumpActControl.jumpActivity(Act_OpenInvoice.this, "ByAmountOpenInvoiceActivity", null);
            }
        });
        openInvoiceHistorybtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                JumpActControl.jumpActivity(Act_OpenInvoice.this, "InvoiceHistoryListActivity", null);

            }
        });
    }

    /**
     * Closes this screen and returns to the previous one.
     */
    public void onTitleViewClick(View v){
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the onPause call below so the page session is timed correctly.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

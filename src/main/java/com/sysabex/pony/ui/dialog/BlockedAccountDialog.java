/*
 * Non-cancelable notice that the signed-in account is frozen, showing the reason and end date from
 * AccountManager's user info between three string resources. Either button clears the stored user
 * info and search history, starts Act_Main and dismisses the dialog; the customer-service button
 * also sets the "isCallPhone" extra to true.
 */
package com.sysabex.pony.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.ui.activity.Act_Main;
import com.sysabex.pony.utils.AccountManager;

public class BlockedAccountDialog extends Dialog implements View.OnClickListener {

    private Context context = null;
    private TextView tv_reason;
    private TextView kefubtn;
    private TextView knowedbtn;

    /**
     * 禁用账户提示
     * @param context
     */
    public BlockedAccountDialog(Context context) {
        super(context, R.style.common_dialog);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_blocked_account);
        // Together these block both the back key and outside touches, so the user must press one
        // of the two buttons, and both of them log the user out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
    }


    private void initViews(){
        tv_reason = (TextView)findViewById(R.id.dialog_blocked_account_reason);
        kefubtn = (TextView)findViewById(R.id.dialog_blocked_account_kefubtn);
        kefubtn.setOnClickListener(this);
        knowedbtn = (TextView)findViewById(R.id.dialog_blocked_account_knowedbtn);
        knowedbtn.setOnClickListener(this);
        // The user info must be non-null when the dialog is first shown; the text is built once
        // here, so later changes to the account data are not reflected.
        tv_reason.setText(context.getString(R.string.blocked_account_first)+ AccountManager.getInstance().getUserInfo().getFrozenReason()
                +context.getString(R.string.blocked_account_second)+ AccountManager.getInstance().getUserInfo().getFrozenEndDate()
                +context.getString(R.string.blocked_account_third));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The user data is cleared before Act_Main starts; the "isCallPhone" extra is the only
            // difference from the other button.
            case R.id.dialog_blocked_account_kefubtn:
                           /*清除用户信息*/
                AccountManager.getInstance().clearUserInfo();
                AccountManager.getInstance().clearSearchHistory();
                Intent intent = new Intent(context, Act_Main.class);
                intent.putExtra("isCallPhone",true);
                context.startActivity(intent);
                this.dismiss();
                break;
            case R.id.dialog_blocked_account_knowedbtn:
                AccountManager.getInstance().clearUserInfo();
                AccountManager.getInstance().clearSearchHistory();
                Intent intent1 = new Intent(context, Act_Main.class);
                context.startActivity(intent1);
                this.dismiss();
                break;
        }
    }
}

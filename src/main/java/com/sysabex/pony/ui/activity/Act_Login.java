/*
 * Signs a user in with a phone number and an SMS code. Two text watchers keep one bit each in
 * bitTag, one for a valid mobile number and one for a code of at least four characters, and the
 * login button is enabled only while both are set. The code button posts the number to
 * ACCOUNT_GET_CODE and, on success, starts a sixty-second TimeCount that shows the remaining
 * seconds on that button. The login button posts the number, the code, and device and location
 * details to ACCOUNT_VERIFY_LOGIN. On success the account is stored, screens named in the
 * launching extras are opened, and a local BROADCAST_LOGIN broadcast is sent before the screen
 * closes, unless the status is 0, which shows a blocked-account dialog instead.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.bean.UserInfoEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.BlockedAccountDialog;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.CommonUtils;
import com.sysabex.pony.utils.Constans;
import com.sysabex.pony.utils.CountDownTimerUtil;
import com.sysabex.pony.utils.ScreenUtils;

import java.util.HashMap;

public class Act_Login extends BaseActivity implements View.OnClickListener {

    private ImageView returnbtn;

    private TimeCount timer;
    private TextView btn_getVerificationcode;
    private TextView btn_login;
    private EditText edt_phone;
    private EditText edt_verificationcode;
    private Dialog dialog;
    private ImageView edtphone_delete;
    public static final String KEY_NEXT_ACTIVITY = "key_next_activity";
    /**
     * Extras of the launching intent, read once in initViews and possibly null; the keys
     * activitybylogin and loginbypaybusticket name screens to open on back or after login.
     */
    private Bundle bundle;
    private TextView btn_protcal;

    /**
     * Action of the local broadcast sent after a login whose account status is not 0.
     */
    public static final String BROADCAST_LOGIN = "com.intent.login";

    /**
     * Input flags: 0x01 is set while the phone field holds a valid mobile number, and 0x02 is set
     * while the code field holds at least four characters. Each watcher sets or clears only its
     * own bit, so a value of 0x03 means both inputs are ready.
     */
    private int bitTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_login);
        initViews();
        initData();
    }


    private void initViews() {
        bundle = getIntent().getExtras();
        returnbtn = (ImageView) findViewById(R.id.login_returnbtn);
        // Sixty seconds in one-second steps, created once and started again after each successful
        // code request.
        timer = new TimeCount(60000, 1000);
        btn_getVerificationcode = (TextView) findViewById(R.id.login_tvloginpsdyanzheng);
        btn_login = (TextView) findViewById(R.id.login_btnlogin);
        btn_protcal = (TextView) findViewById(R.id.login_tvxieyi);
        edt_phone = (EditText) findViewById(R.id.login_etloginuser);
        edt_verificationcode = (EditText) findViewById(R.id.login_etloginpsd);
        edtphone_delete = (ImageView) findViewById(R.id.login_delete);
        returnbtn.setOnClickListener(this);
        btn_protcal.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        // Starts disabled because both bitTag bits are clear until the watchers see valid input.
        btn_login.setEnabled(false);
        btn_getVerificationcode.setOnClickListener(this);
        // Shared by both requests, and each callback hands it back through getDialog.
        dialog = new LoadingDialog(this);

        edt_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the clear icon whenever the phone field has any text.
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    edtphone_delete.setVisibility(View.VISIBLE);
                } else {
                    edtphone_delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: a valid number sets 0x01 and enables the code button; deleting a digit
                // makes it invalid, and & 0x06 clears 0x01 while keeping the code bit. Both
                // branches set the same colour, so only the enabled state differs.
                if (!TextUtils.isEmpty(editable.toString()) && CommonUtils.isMobileNO(editable.toString())) {
                    bitTag = bitTag | 0x01;
                    btn_getVerificationcode.setTextColor(getResources().getColor(R.color.textgray));
                    btn_getVerificationcode.setEnabled(true);
                } else {
                    bitTag = bitTag & 0x06;
                    btn_getVerificationcode.setTextColor(getResources().getColor(R.color.textgray));
                    btn_getVerificationcode.setEnabled(false);
                }
                // Recomputed after every edit so the login button follows the combined state of
                // both fields.
                btn_login.setEnabled(checkInputCorrect());
            }
        });

        edt_verificationcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A code of 0 to 3 characters clears 0x02 with & 0x05, and four or more sets it.
                // Example: typing 1234 after a valid number gives bitTag 0x03 and enables login.
                if (TextUtils.isEmpty(editable.toString()) || editable.toString().length() < 4) {
                    bitTag = bitTag & 0x05;
                } else {
                    bitTag = bitTag | 0x02;
                }
                btn_login.setEnabled(checkInputCorrect());
            }
        });


        edt_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // While the field is focused the clear icon follows its text, and losing focus
                // hides it.
                if (b) {
                    if (!TextUtils.isEmpty(edt_phone.getText().toString())) {
                        edtphone_delete.setVisibility(View.VISIBLE);
                    } else {
                        edtphone_delete.setVisibility(View.GONE);
                    }
                } else {
                    edtphone_delete.setVisibility(View.GONE);
                }
            }
        });

        edtphone_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field runs the phone watcher, which clears 0x01 and disables both
                // the code and the login button.
                edt_phone.setText("");
                edtphone_delete.setVisibility(View.GONE);
            }
        });

        // This replaces the listener set to this activity above, so taps on the protocol text open
        // the web page directly and never reach onClick.
        btn_protcal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSystemKeyBoard(view);
                Bundle bundle = new Bundle();
                // Passes the user protocol address under key_url to WebViewActivity, which
                // JumpActControl opens by name.
                bundle.putString("key_url", URLConstant.URL_USER_PROTOCOL);
                JumpActControl.jumpActivity(Act_Login.this, "WebViewActivity", bundle);
            }
        });
    }

    /**
     * True only when exactly both flag bits are set.
     */
    private boolean checkInputCorrect() {
        return bitTag == 0x03;
    }

    /**
     * Resets the flags and empties both fields so the screen starts with no accepted input.
     */
    private void initData() {
        bitTag = 0;
        edt_phone.setText("");
        edt_verificationcode.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back arrow: MainActivity is reopened first only when the caller named it under
            // activitybylogin, and any other named screen is ignored here before this screen
            // closes.
            case R.id.login_returnbtn:
                hideSystemKeyBoard(view);
                if (bundle != null) {
                    if (bundle.containsKey("activitybylogin")) {
                        String act_str = bundle.get("activitybylogin").toString();
                        if (act_str.equals("MainActivity")) {
                            JumpActControl.jumpActivity(this, act_str, null);
                        }
                    }
                }
                finish();
                break;
            case R.id.login_tvloginpsdyanzheng:
                hideSystemKeyBoard(view);
                getAccessCode();
                break;
            case R.id.login_btnlogin:
                hideSystemKeyBoard(view);
                login();
                break;
        }
    }

    private void login() {
        // Builds the form from the trimmed inputs plus the platform, push token, stored
        // coordinates, area code and device model.
        String userphone = edt_phone.getText().toString().trim();
        String verifycode = edt_verificationcode.getText().toString().trim();
        HashMap<String, String> parameterHashMap = new HashMap<>();
        parameterHashMap.put("mobile", userphone);
        parameterHashMap.put("code", verifycode);
        parameterHashMap.put("platform", Constans.PLATFORM);
        parameterHashMap.put("deviceToken", AccountManager.getInstance().getXgtoken());
        parameterHashMap.put("lat", String.valueOf(Constans.MYLAT));
        parameterHashMap.put("lng", String.valueOf(Constans.MYLNG));
        parameterHashMap.put("city", Constans.AREACODE);
        parameterHashMap.put("deviceModel", ScreenUtils.getDeviceModel());
        HttpRequestManager.postRequest(URLConstant.ACCOUNT_VERIFY_LOGIN, parameterHashMap, new NetWorkCallBack<UserInfoEntity>(UserInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return dialog;
            }

            @Override
            public void doFailure(int errorType, String errorCode, String errorMessage) {
                Toast.makeText(Act_Login.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(UserInfoEntity head) {
                // Runs before the status check, so the token and user info are stored even for a
                // blocked account.
                AccountManager.getInstance().storeUserToken(head);
                AccountManager.getInstance().storeUserInfo(head);
                // A caller can ask for two follow-up screens. "activitybylogin" opens with no
                // extras, and "loginbypaybusticket" receives this whole bundle, so both may open
                // one after the other. A blocked account (status 0) opens neither.
                if (bundle != null && head.getData().getUser().getStatus() != 0) {
                    if (bundle.containsKey("activitybylogin")) {
                        String act_str = bundle.get("activitybylogin").toString();
                        JumpActControl.jumpActivity(Act_Login.this, act_str, null);
                    }
                }
                if (bundle != null && head.getData().getUser().getStatus() != 0) {
                    if (bundle.containsKey("loginbypaybusticket")) {
                        String act_str = bundle.get("loginbypaybusticket").toString();
                        JumpActControl.jumpActivity(Act_Login.this, act_str, bundle);
                    }
                }
                // Status 0 keeps this screen open under the dialog. Any other status notifies
                // listeners and closes it.
                if (head.getData().getUser().getStatus() == 0) {
                    BlockedAccountDialog blockedAccountDialog = new BlockedAccountDialog(Act_Login.this);
                    blockedAccountDialog.show();
                } else {
                    Intent intent = new Intent(BROADCAST_LOGIN);
                    LocalBroadcastManager.getInstance(Act_Login.this).sendBroadcast(intent);
                    finish();
                }
            }
        });
    }

    private void getAccessCode() {
        // Checks the field text again before sending; a bad number shows a toast and sends no
        // request.
        String userphone = edt_phone.getText().toString();
        if (!CommonUtils.isMobileNO(userphone)) {
            Toast.makeText(this, "手机号输入错误", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> parameterHashMap = new HashMap<>();
            parameterHashMap.put("mobile", userphone);
            HttpRequestManager.postRequest(URLConstant.ACCOUNT_GET_CODE, parameterHashMap, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                @Override
                public Dialog getDialog() {
                    return dialog;
                }

                @Override
                public void doFailure(int errorType, String errorCode, String errorMessage) {
                    // Every error type falls to the default branch, so the server message is
                    // always shown.
                    switch (errorType) {
                        default:
                            Toast.makeText(Act_Login.this, errorMessage, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                @Override
                public void doSuccess(BaseEntity head) {
                    // Starts the countdown and disables the button so no second request goes out
                    // while it runs. It then moves focus and the keyboard to the code field.
                    timer.start();
                    btn_getVerificationcode.setEnabled(false);
                    edt_verificationcode.setFocusable(true);
                    edt_verificationcode.setFocusableInTouchMode(true);
                    edt_verificationcode.requestFocus();
                    edt_verificationcode.findFocus();
                    showSystemKeyBoard(edt_verificationcode);

                    Toast.makeText(Act_Login.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Inner class so its callbacks can update this screen's code button and read bitTag.
     */
    class TimeCount extends CountDownTimerUtil {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_getVerificationcode.setText("获取验证码");
            btn_getVerificationcode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Example: with 42500 ms left, integer division shows 42 in the resend_countdown text.
            btn_getVerificationcode.setText(Act_Login.this.getString(R.string.resend_countdown, (millisUntilFinished / 1000)));
            // An even bitTag means the phone bit 0x01 is clear. Editing the number into an invalid
            // one therefore stops the countdown and restores the label on the next tick.
            if (bitTag % 2 == 0) {
                btn_getVerificationcode.setText("获取验证码");
                this.cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The resend countdown would otherwise keep ticking on this screen's views after it is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Hardware back acts like the back arrow: MainActivity is reopened only when it was named
        // under activitybylogin.
        if (bundle != null) {
            if (bundle.containsKey("activitybylogin")) {
                String act_str = bundle.get("activitybylogin").toString();
                if (act_str.equals("MainActivity")) {
                    JumpActControl.jumpActivity(this, act_str, null);
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page resume and pause to the Umeng analytics agent, paired with the call in
        // onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

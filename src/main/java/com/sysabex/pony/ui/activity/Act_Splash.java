/*
 * Launch screen that starts the global-parameter and open-city fetches, then shows a guide
 * fragment when the stored version code differs from the running app's, or a splash fragment
 * otherwise. It also registers for XG push and stores the returned token. The splash's
 * jumpMainActivity moves on right away when registration has failed or a token is already stored;
 * otherwise it sets isGoto, and the push success callback moves on later. gotoMainActivity does
 * nothing while the guide is shown. getUserInfo and a reusable retry dialog handle account checks
 * for logged-in users.
 */
package com.sysabex.pony.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.PonyTripApplication;
import com.sysabex.pony.R;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.fragment.Fm_Guide;
import com.sysabex.pony.ui.fragment.Fm_Splash;
import com.sysabex.pony.utils.AccountManager;

public class Act_Splash extends BaseActivity implements Fm_Splash.OnFlashClickListener {

    /**
     * Fixed in onCreate. While it is true, gotoMainActivity never starts the main screen.
     */
    private boolean showGuidePage = false;

    /**
     * A user who is not logged in goes straight on. A logged-in user's info is refreshed first: a
     * correct account status continues to the main screen, and a failure shows the retry dialog.
     */
    private void getUserInfo(){
        if(!AccountManager.getInstance().isLogined())
            gotoMainActivity();
        else {
            AccountManager.getInstance().updateUserInfo(Act_Splash.this, new AccountManager.ActionAfterUpdateUserInfo() {
                @Override
                public void doFailure() {
                    showDialog();
                }

                @Override
                public void doIfAccountStatusCorrect() {
                    gotoMainActivity();
                }
            });
        }

    }

    private void gotoMainActivity(){
        if(!showGuidePage) {
            startActivity(new Intent(Act_Splash.this, Act_Main.class));
            finish();
        }
    }


    private void didntNeedUpdate() {
        gotoMainActivity();
    }

    /**
     * isGoto means the splash finished before any token existed. isGetToken is set only when push
     * registration fails, so the splash stops waiting.
     */
    private boolean isGoto = false;
    private boolean isGetToken = false;

    private AlertDialog tipResentDialog;

    /**
     * Built once and then reused. It is not cancelable, so the user has to pick one of its
     * buttons.
     */
    private Dialog getDialog() {
        if (tipResentDialog != null)
            return tipResentDialog;
        tipResentDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.tips_resent_http_requset))
                .setCancelable(false)
                .setPositiveButton(R.string.tips_btn_resend, onDialogClickListener)
                .setNegativeButton(R.string.tips_btn_dont_send, onDialogClickListener)
                .create();
        return tipResentDialog;
    }

    private void showDialog() {
        if (getDialog() != null) ;
        // Any exception thrown by show() is swallowed, leaving the screen as it was.
        try {
            getDialog().show();
        } catch (Exception e) {
        }
    }

    private DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Positive goes on to the main screen through didntNeedUpdate. Negative only closes
            // the dialog, and any other button finishes the activity.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    didntNeedUpdate();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                default:
                    finish();
                    break;
            }
        }
    };

    /**
     * 显示内容
     */
    private void initViews() {
        AccountManager.getInstance().getGlobalParams();  // 启动时获取全局参数
        AccountManager.getInstance().getAlreadyOpenCityData();      // 获取已经开通的城市...
        if (showGuidePage) {
            Fm_Guide guideFragment = new Fm_Guide();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, guideFragment);
            transaction.commit();
        }else {
            Fm_Splash splashFragment = new Fm_Splash();
            splashFragment.setOnFlashClickListener(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, splashFragment);
            transaction.commit();
        }
    }

    /**
     * True when the app's version code is below the latest one. For example, 12 against "15" gives
     * true and 12 against "12" gives false. An unparsable or null value leaves the default true.
     */
    private boolean isNeedForceUpdate(String latest) {
        boolean isForce = true;
        try {
            isForce = PonyTripApplication.getVersionCode() < Integer.parseInt(latest);
        } catch (Exception e) {
        }
        return isForce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The guide appears whenever the stored version code doesn't match the running one.
        showGuidePage = !AccountManager.getInstance().equalsVersionCode(PonyTripApplication.getVersionCode());

        // From API 21 the window draws behind transparent status and navigation bars;
        // setStatusBarColor needs this level.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
            window.setNavigationBarColor(0);
        }
        setContentView(R.layout.activity_act_splash);


        // Registration completes asynchronously, before or after the splash ends, so both
        // callbacks check isGoto to decide whether to navigate.
        XGPushManager.registerPush(getApplicationContext(),
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        String xgToken = (String) data;
                        AccountManager.getInstance().storeXGToken(xgToken);
                        Log.w("xingetoken", xgToken);
                        if(isGoto)
                            gotoMainActivity();
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.w("xingetokenhh", errCode + "_" + msg);
                        // Marking failure lets a later jumpMainActivity proceed without waiting
                        // for a token.
                        isGetToken = true;
                        if(isGoto)
                            gotoMainActivity();
                    }
                });


        // Runs after setContentView because it replaces content_frame, which comes from that
        // layout.
        initViews();
    }

    @Override
    public void jumpMainActivity() {
        // A registration failure or an already stored token proceeds now. Otherwise navigation is
        // deferred to the push success callback.
        if (isGetToken) {
            gotoMainActivity();
        } else {
            if (TextUtils.isEmpty(AccountManager.getInstance().getXgtoken()))
                isGoto = true;
            else
                gotoMainActivity();
        }

    }

    public void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

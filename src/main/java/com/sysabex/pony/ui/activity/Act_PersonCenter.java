/*
 * Shows the signed-in user's profile (avatar, nickname and a masked phone number) and handles the
 * back, edit-profile and logout actions. onCreate binds the views and builds the loading dialog.
 * Each onStart asks AccountManager to refresh the user info, and on success updateViews fills the
 * views from the user AccountManager holds. Logout posts the user id to the logout endpoint; on
 * success it clears the stored account data and opens the main screen. onResume and onPause report
 * the page to Umeng analytics.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.PonyTripApplication;
import com.sysabex.pony.R;
import com.sysabex.pony.bean.UserInfoEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.customview.CircleImageView;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.x;

public class Act_PersonCenter extends BaseActivity implements View.OnClickListener{

    /**
     * Shared by the user-info refresh in onStart and the logout request, both of which receive it
     * as their progress dialog.
     */
    private LoadingDialog loadingDialog;
    private TextView nickName, phoneNum, rideShuttlebusNum, timeLeaseNum, dayLeaseNum;
    private ImageView returnbtn;
    private CircleImageView headImg;
    private TextView editInformation,logoutbtn;
    private void initViews() {
        //返回按钮
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        returnbtn.setOnClickListener(this);

        //编辑个人信息按钮
        editInformation = (TextView) findViewById(R.id.top_title_right);
        editInformation.setOnClickListener(this);

        // The dialog is built here, inside onCreate, so it already exists when onStart hands it to
        // AccountManager.
        loadingDialog = new LoadingDialog(this);
        //个人头像
        headImg = (CircleImageView) findViewById(R.id.personcenter_headimgview);
        //昵称
        nickName = (TextView) findViewById(R.id.personcenter_nickname);
        //手机号
        phoneNum = (TextView) findViewById(R.id.personcenter_phonetext);
        //乘坐班车次数
        rideShuttlebusNum = (TextView) findViewById(R.id.personcenter_shuttleBusNum);
        //租时间次数
        timeLeaseNum = (TextView) findViewById(R.id.personcenter_timeLeaseNum);
        // 租天次数
        dayLeaseNum = (TextView) findViewById(R.id.personcenter_dayLeaseNum);
        //退出登录按钮
        logoutbtn = (TextView) findViewById(R.id.personcenter_logoutbtn);
        logoutbtn.setOnClickListener(this);
    }

    //更新View
    private void updateViews(UserInfoEntity.Data.User user) {

        // The portrait is a relative path. When it is empty, the avatar keeps whatever image it
        // already shows.
        String urlhead = user.getPortrait();
        if(!TextUtils.isEmpty(urlhead)){
            String picurl = URLConstant.BASE_URL+urlhead;
            // The image loads asynchronously. Only a successful load replaces the avatar; error,
            // cancel and finish do nothing, so a failed download leaves the previous picture in
            // place.
            x.image().loadDrawable(picurl, null, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    headImg.setImageDrawable(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

        nickName.setText(user.getNickName());
        // An empty or null mobile shows "---" instead of a number.
        if (!TextUtils.isEmpty(user.getMobile())) {
            StringBuffer buffer = new StringBuffer(user.getMobile());
            // Characters 3 through 6 are masked, so "13812345678" becomes "138****5678".
            buffer.replace(3, 7,"****");
            phoneNum.setText(buffer.toString());
        } else {
            phoneNum.setText("---");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_personcenter);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart rather than only in onCreate. Returning from the edit-profile
        // screen therefore reloads the user info and redraws the views with any changes.
        AccountManager.getInstance().updateUserInfo(Act_PersonCenter.this, loadingDialog, new AccountManager.ActionAfterUpdateUserInfo() {
            @Override
            public void doIfAccountStatusCorrect() {
                // The user is read back from AccountManager after the refresh, not passed into
                // this callback.
                updateViews(AccountManager.getInstance().getUserInfo());
            }

            @Override
            public void doFailure() {
                Toast.makeText(Act_PersonCenter.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 调接口退出登录，
     * 成功后清空用户信息和搜索历史，
     * 跳转首页
     */
    public void logout(){
        // Without a stored user id, no request is sent and the user sees no feedback.
        String userid = AccountManager.getInstance().getUserId();
        if(!TextUtils.isEmpty(userid)){
            HashMap<String,String> parameterHashMap = new HashMap<String,String>();
            parameterHashMap.put("userId",userid);

            // NetWorkCallBack parses the response into BaseEntity and uses getDialog to obtain the
            // loading dialog for this request.
            HttpRequestManager.postRequest(URLConstant.ACCOUNT_LOGOUT, parameterHashMap, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                @Override
                public Dialog getDialog() {
                    return loadingDialog;
                }

                @Override
                public void doFailure(int statusCode, String errorcode, String errorMessage) {
                    // The toast's context is the application's current activity rather than this
                    // screen.
                    Toast.makeText(PonyTripApplication.getCurrentActivity(),errorMessage,Toast.LENGTH_SHORT).show();
                }

                @Override
                public void doSuccess(BaseEntity entity) {
                    // Stored account data and search history are cleared only after the server
                    // confirms the logout; a failed request leaves both untouched.
                    AccountManager.getInstance().clearUserInfo();
                    AccountManager.getInstance().clearSearchHistory();
                    // This opens the main screen without finishing this activity.
                    Intent intent = new Intent(Act_PersonCenter.this,Act_Main.class);
                    startActivity(intent);
                    Toast.makeText(PonyTripApplication.getCurrentActivity(),entity.getErrorMessage(),Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //返回
            case R.id.top_title_back:
                finish();
                break;
            //编辑个人信息
            case R.id.top_title_right:
                // The edit screen is opened by its name string through JumpActControl, with no
                // extras.
                JumpActControl.jumpActivity(Act_PersonCenter.this,"EditPersonInformationActivity",null);
                break;
            //退出登录
            case R.id.personcenter_logoutbtn:
                logout();
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The Umeng onResume and onPause calls are paired so that the analytics session for this
        // page is opened and closed with it.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

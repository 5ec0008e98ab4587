/*
 * Lets a user share an invite link to a chosen social platform. The three direct buttons and the
 * "more" dialog (through onShareClick) all funnel into shareMethod with a SHARE_MEDIA value.
 * shareMethod builds a web link whose inviteCode query carries the logged-in user's code, or stays
 * empty when the user chooses to share without logging in. umShareListener shows a wait dialog
 * when sharing starts, closes it on every outcome and toasts the result. onActivityResult forwards
 * results to UMShareAPI so the SDK receives what the external share screen returns.
 */
package com.sysabex.pony.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.sysabex.pony.R;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.ui.dialog.ShareDialog;
import com.sysabex.pony.utils.AccountManager;

public class Act_ShareReward extends BaseActivity implements View.OnClickListener,ShareDialog.OnShareClickListener{

    private TextView titlebar;
    private ImageView returnbtn;
    private ImageView shareAdImg;
    private LinearLayout wxsharebtn;
    private LinearLayout wxcirlesharebtn;
    private LinearLayout qqsharebtn;
    private TextView moresharebtn;
    private LoadingDialog shareWaitDialog = null;
    /**
     * Built once in initViews from the share logo resource and reused as the thumbnail of every
     * shared link.
     */
    private UMImage umImage = null;

    /**
     * Initialized before initViews runs, but its callbacks only fire after a share begins, and
     * shareWaitDialog is assigned by then.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            shareWaitDialog.show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform"+platform);
            if(shareWaitDialog.isShowing()){
                shareWaitDialog.dismiss();
            }
            Toast.makeText(Act_ShareReward.this,"分享成功",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(shareWaitDialog.isShowing()){
                shareWaitDialog.dismiss();
            }
            Toast.makeText(Act_ShareReward.this,"分享失败",Toast.LENGTH_SHORT).show();
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if(shareWaitDialog.isShowing()){
                shareWaitDialog.dismiss();
            }
            Toast.makeText(Act_ShareReward.this,"您已取消操作",Toast.LENGTH_SHORT).show();
        }
    };
    private ShareDialog shareMoreDialog;

    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("分享");
        umImage = new UMImage(this, R.mipmap.share_logo_img);
        shareWaitDialog = new LoadingDialog(this);
        // This activity listens to the dialog, so a platform picked there comes back through
        // onShareClick.
        shareMoreDialog = new ShareDialog(this);
        shareMoreDialog.setOnShareClickListener(this);

        shareAdImg = (ImageView) findViewById(R.id.share_reward_adimg);
        wxsharebtn = (LinearLayout) findViewById(R.id.share_reward_wxbtn);
        wxcirlesharebtn = (LinearLayout) findViewById(R.id.share_reward_wxcirlebtn);
        qqsharebtn = (LinearLayout) findViewById(R.id.share_reward_qqbtn);
        moresharebtn = (TextView) findViewById(R.id.share_reward_more);
        wxsharebtn.setOnClickListener(this);
        wxcirlesharebtn.setOnClickListener(this);
        qqsharebtn.setOnClickListener(this);
        moresharebtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_sharereward);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Closes a wait dialog left open by onStart when the user comes back to this screen before
        // a result callback has closed it.
        if(shareWaitDialog.isShowing()){
            shareWaitDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.share_reward_wxcirlebtn:
                shareMethod(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_reward_wxbtn:
                shareMethod(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_reward_qqbtn:
                shareMethod(SHARE_MEDIA.QQ);
                break;
            case R.id.share_reward_more:
                // Only opens the dialog; the actual share happens when a platform in it is chosen.
                shareMoreDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Umeng share SDK so the listener callbacks can fire after the
        // external app returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When logged in, the user's invite code is appended; for example, code "AB12" gives URL_SHARE
     * + "?inviteCode=AB12". A logged-in user with no user info gets a retry toast and nothing is
     * shared.
     */
    private void shareMethod(final SHARE_MEDIA platform){
        if(AccountManager.getInstance().isLogined()){
            if(AccountManager.getInstance().getUserInfo()!=null) {

                UMWeb web = new UMWeb(URLConstant.URL_SHARE + "?inviteCode=" + AccountManager.getInstance().getUserInfo().getInviteCode());
                web.setTitle("飞鸟出行邀请您的加入");//标题
                web.setThumb(umImage);  //缩略图
                web.setDescription("飞鸟出行，定义新的出行生活。");//描述

                new ShareAction(this).setPlatform(platform)
                        .withMedia(web)
                        .setCallback(umShareListener).share();
            }else{
                Toast.makeText(this,"分享失败，请重试",Toast.LENGTH_SHORT).show();
            }
        }else{
            // setCancelable(false) forces a choice: the positive button opens the login screen
            // without sharing, and the negative button shares straight away.
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false).setTitle("温馨提醒").setMessage("当前未登录，是否继续分享？").setPositiveButton("去登陆", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    JumpActControl.jumpActivity(Act_ShareReward.this,"LoginActivityByMainActivity",null);
                }
            }).setNegativeButton("继续分享", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Shares the same page with the inviteCode parameter left empty, because no
                    // user code is available.
                    UMWeb web = new UMWeb(URLConstant.URL_SHARE + "?inviteCode=");
                    web.setTitle("飞鸟出行邀请您的加入");//标题
                    web.setThumb(umImage);  //缩略图
                    web.setDescription("飞鸟出行，定义新的出行生活。");//描述

                    new ShareAction(Act_ShareReward.this).setPlatform(platform)
                            .withMedia(web)
                            .setCallback(umShareListener).share();
                }
            });
            builder.create().show();
        }
    }

    public void onTitleViewClick(View v) {
        this.finish();
    }

    @Override
    public void onShareClick(ShareDialog.ShareMode shareMode) {
        // Maps each ShareDialog mode to its SHARE_MEDIA constant (WB to SINA, QQZone to QZONE);
        // any mode not listed does nothing.
        switch (shareMode){
            case WX:
                shareMethod(SHARE_MEDIA.WEIXIN);
                break;
            case WXCIRCLE:
                shareMethod(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case QQ:
                shareMethod(SHARE_MEDIA.QQ);
                break;
            case QQZone:
                shareMethod(SHARE_MEDIA.QZONE);
                break;
            case WB:
                shareMethod(SHARE_MEDIA.SINA);
                break;
            case SMS:
                shareMethod(SHARE_MEDIA.SMS);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics session that onResume started.
        MobclickAgent.onPause(this);
    }
}

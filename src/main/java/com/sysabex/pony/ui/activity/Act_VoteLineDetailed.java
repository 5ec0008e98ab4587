/*
 * Shows one vote line passed in as the serializable "voteLineEntity" extra, lets the user vote for
 * it, and shares a link to it through the Umeng share SDK. onCreate reads the entity, initViews
 * builds the views and dialogs, and updateViews fills them only when the entity is present. The
 * submit button posts userId and voteId to the vote endpoint and closes the screen on success. The
 * title-bar share icon opens ShareDialog, whose choice reaches onShareClick and is mapped to a
 * SHARE_MEDIA platform for shareMethod, while umShareListener shows and dismisses shareWaitDialog
 * around the share.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.sysabex.pony.adapter.VoteLineStationListAdapter;
import com.sysabex.pony.bean.VoteLineListEntity;
import com.sysabex.pony.customview.MyListView;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.ui.dialog.ShareDialog;
import com.sysabex.pony.utils.AccountManager;

import java.util.HashMap;

/**
 * 投票线路详情界面
 *
 */
public class Act_VoteLineDetailed extends BaseActivity implements ShareDialog.OnShareClickListener {

    private TextView titlebar;
    private ImageView returnbtn;
    private ImageView titleright;

    private TextView voteNum;
    private TextView lineState;
    private TextView startStation;
    private TextView startTime;
    private TextView endStation;
    private TextView endTime;
    private MyListView listView;
    private TextView submitbtn;
    private VoteLineListEntity.Data.VoteLineEntity voteLineEntity = null;
    private VoteLineStationListAdapter adapter = null;
    private LoadingDialog loadingDialog = null;
    //友盟定制分享
    private UMImage umImage = null;
    private ShareDialog shareMoreDialog;
    private LoadingDialog shareWaitDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_act_voteline_detailed);
        // getExtras() is dereferenced directly, so the activity must be started with extras; a
        // missing key leaves the entity null and updateViews is then skipped, keeping the layout's
        // default texts.
        voteLineEntity = (VoteLineListEntity.Data.VoteLineEntity)getIntent().getExtras().getSerializable("voteLineEntity");
        initViews();
        if(voteLineEntity != null){
            updateViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // shareWaitDialog is created in initViews during onCreate, so it exists by the time
        // onResume runs; this closes a wait dialog opened in umShareListener.onStart when the user
        // comes back from another app.
        if(shareWaitDialog.isShowing()) shareWaitDialog.dismiss();
    }


    /**
     * *初始化控件
     */
    private void initViews() {
        //初始化标题栏
        returnbtn = (ImageView) findViewById(R.id.top_title_back1);

        titlebar = (TextView) findViewById(R.id.top_title_title1);
        titlebar.setText("线路详情");

        titleright = (ImageView) findViewById(R.id.top_title_right1);
        titleright.setImageResource(R.mipmap.shareline_img);
        titleright.setVisibility(View.VISIBLE);
        loadingDialog = new LoadingDialog(this);
        // One thumbnail is built here and reused for every share made from this screen.
        umImage = new UMImage(this, R.mipmap.share_logo_img);  //资源文件
        shareMoreDialog = new ShareDialog(this);
        // The activity itself receives the chosen share mode through onShareClick.
        shareMoreDialog.setOnShareClickListener(this);
        shareWaitDialog = new LoadingDialog(this);

        voteNum = (TextView) findViewById(R.id.voteline_detailed_voteNum);
        lineState = (TextView) findViewById(R.id.voteline_detailed_lineState);
        startStation = (TextView) findViewById(R.id.voteline_detailed_startStation);
        startTime = (TextView) findViewById(R.id.voteline_detailed_startStationTime);
        endStation = (TextView) findViewById(R.id.voteline_detailed_endStation);
        endTime = (TextView) findViewById(R.id.voteline_detailed_endStationTime);
        listView = (MyListView)findViewById(R.id.voteline_detailed_lineListinfo);
        listView.setFocusable(false);
        adapter = new VoteLineStationListAdapter(this);
        listView.setAdapter(adapter);
        submitbtn = (TextView) findViewById(R.id.voteline_detailed_submitbtn);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty voteId leads to a request; a null or empty id shows an error
                // toast and sends nothing.
                if(!TextUtils.isEmpty(voteLineEntity.getVoteId())){
                    voteLineSubmit();
                }else{
                    Toast.makeText(Act_VoteLineDetailed.this,"获取到投票线路错误",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Requires voteLineEntity to be non-null and its station list to be non-null, since both are
     * dereferenced without checks.
     */
    private void updateViews(){
        voteNum.setText(voteLineEntity.getVoteNum()+"人");
        // Status 1 shows the line as open; every other value, including 0 or unknown codes, shows
        // it as pending.
        if(voteLineEntity.getStatus() == 1){
            lineState.setText("开通");
        }else{
            lineState.setText("待定");
        }
        startStation.setText(voteLineEntity.getStartAddr());
        startTime.setText(voteLineEntity.getStartTime()+"发车");
        endStation.setText(voteLineEntity.getEndAddr());
        endTime.setText(voteLineEntity.getEndTime()+"到达");
        // The adapter is cleared and refilled only when there is at least one station; an empty
        // list leaves the adapter as it was.
        if(voteLineEntity.getStations().size()>0) {
            adapter.clearData();
            adapter.addItems(voteLineEntity.getStations());
        }
        // An already-voted line disables the button so no second request can be sent; otherwise
        // the button stays enabled with the vote label.
        if(voteLineEntity.getIsVote()){
            submitbtn.setText("已投票");
            submitbtn.setEnabled(false);
        }else{
            submitbtn.setText("立即投票");
        }
    }

    /**
     * 投票
     */
    private void voteLineSubmit() {

        HashMap<String, String> submitParams = new HashMap<>();
        submitParams.put("userId", AccountManager.getInstance().getUserId());
        submitParams.put("voteId", voteLineEntity.getVoteId());
        // loadingDialog is handed to the callback through getDialog; a failure only toasts the
        // message and keeps the screen open for another try, while success toasts the server's
        // message and closes the screen.
        HttpRequestManager.postRequest(URLConstant.VOTE_LINE_SUBMIT, submitParams, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {
                Toast.makeText(Act_VoteLineDetailed.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                Toast.makeText(Act_VoteLineDetailed.this, entity.getErrorMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Forwards every activity result to UMShareAPI so the share SDK receives results of
            // screens it launched from this activity.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onStart shows the wait dialog; each of the result, error and cancel callbacks dismisses it
     * if still showing and toasts the outcome.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            shareWaitDialog.show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);
            if(shareWaitDialog.isShowing()) shareWaitDialog.dismiss();
            Toast.makeText(Act_VoteLineDetailed.this,"分享成功",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(shareWaitDialog.isShowing()) shareWaitDialog.dismiss();
            Toast.makeText(Act_VoteLineDetailed.this,"分享失败",Toast.LENGTH_SHORT).show();
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if(shareWaitDialog.isShowing()) shareWaitDialog.dismiss();
            Toast.makeText(Act_VoteLineDetailed.this,"您已取消操作", Toast.LENGTH_SHORT).show();
        }
    };

    private void shareMethod(SHARE_MEDIA platform){
        // The vote id is appended as a query parameter, so a voteId of "12" gives
        // URL_VOTE_LINE_SHARE followed by "?voteId=12".
        UMWeb web = new UMWeb(URLConstant.URL_VOTE_LINE_SHARE + "?voteId=" + voteLineEntity.getVoteId());
        web.setTitle("蓝鲸巴士邀请您的加入");
        web.setThumb(umImage);
        web.setDescription("蓝鲸巴士，定义新的出行生活。");
        new ShareAction(this).setPlatform(platform).withMedia(web).setCallback(umShareListener).share();
    }

    /**
     * 分享链接
     * @param v
     */
    public void onTitleRightimgClick(View v) {
        // The public View-parameter signature is the one layout onClick attributes bind to; it
        // only opens the share chooser.
        shareMoreDialog.show();
    }

    public void onTitleimgViewClick(View v) {
        finish();
    }

    @Override
    public void onShareClick(ShareDialog.ShareMode shareMode) {
        // Each share mode maps to one SHARE_MEDIA platform; a mode with no case here does nothing.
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
    /**
     * Paired with MobclickAgent.onResume in onResume so the analytics session covers the time this
     * screen is visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

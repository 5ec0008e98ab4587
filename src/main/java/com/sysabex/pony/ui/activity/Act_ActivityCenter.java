/*
 * Loads the activity-center list from the server, shows it in a ListView and routes a tapped row
 * by its Android URL. onCreate builds views and helpers in initViews and only then calls getData,
 * because the network callbacks use the dialog, the loading helper, the adapter and the empty-view
 * helper. The LoadingHelper is passed into the request and also calls back onRefresh, which
 * repeats getData. Results are appended to the adapter. The empty view appears only when the
 * server returns nothing and the adapter still holds no rows.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.ActivityCenterListAdapter;
import com.sysabex.pony.bean.ActivityCenterListEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.customview.ListViewEmptyHelper;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.LoadingHelper;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;

import java.util.List;

public class Act_ActivityCenter extends BaseActivity implements LoadingHelper.LoadingListener {

    private ImageView returnbtn;
    private TextView titlebar;

    private ListView listView;
    private ActivityCenterListAdapter adapter;
    private ListViewEmptyHelper emptyHelper;

    private LoadingDialog dialog;
    private LoadingHelper helper;


    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("活动中心");

        listView = (ListView) findViewById(R.id.activitycenter_listview);

        dialog = new LoadingDialog(this);
        // helper wraps the loading_container view and starts hidden; this activity is its refresh
        // listener, so its retry action leads to onRefresh.
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.hide();
        helper.setOnRefreshListener(this);

        // The empty placeholder starts hidden and is shown only from doSuccess.
        emptyHelper=new ListViewEmptyHelper(this,findViewById(R.id.list_emptyview));
        emptyHelper.hide();

        adapter = new ActivityCenterListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row URLs come in two kinds. Anything starting with http, https included, opens
                // in Act_WebView under the key_url extra; any other string is treated as a route
                // name. An empty or null URL makes the tap do nothing.
                String url = adapter.getItem(position).getAndroidUrl();
                if(!TextUtils.isEmpty(url)){
                    if(url.startsWith("http")){
                        Intent intentweb = new Intent(Act_ActivityCenter.this, Act_WebView.class);
                        intentweb.putExtra("key_url",url);
                        startActivity(intentweb);
                    }else {
                        // Only two route names are handled; any other name falls through the
                        // switch and the tap is ignored.
                        switch (url){
                            case "Act_Recharge":// 充值
                                // Recharge needs a logged-in user. Otherwise the login screen
                                // opens with activitybylogin set to RechargeActivity, naming the
                                // screen to continue to after login.
                                if(JumpActControl.checkLoginStatus(Act_ActivityCenter.this)){
                                    JumpActControl.jumpActivity(Act_ActivityCenter.this,"RechargeActivity",null);
                                }else{
                                    Bundle bundle = new Bundle();
                                    bundle.putString("activitybylogin","RechargeActivity");
                                    JumpActControl.jumpActivity(Act_ActivityCenter.this,"LoginActivityByMainActivity",bundle);
                                }
                                break;
                            case "Act_ShareReward":// 好友推荐
                                JumpActControl.jumpActivity(Act_ActivityCenter.this,"ShareRewardActivity",null);
                                break;
                        }
                    }

                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_activitycenter);

        initViews();
        getData();
    }


    private void getData(){
        // Posts with no parameters; the helper and the dialog returned by getDialog are the
        // loading views for this request.
        HttpRequestManager.postRequest(helper,URLConstant.ACTIVITY_CENTER_LIST,null,new NetWorkCallBack<ActivityCenterListEntity>(ActivityCenterListEntity.class) {
            @Override
            public Dialog getDialog() {
                return dialog;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {
                // On failure the server message is toasted and the loading helper hidden; the list
                // and the empty view are left as they were.
                Toast.makeText(Act_ActivityCenter.this,message,Toast.LENGTH_SHORT).show();
                helper.hide();
            }

            @Override
            public void doSuccess(ActivityCenterListEntity response) {
                helper.hide();
                List<ActivityCenterListEntity.Data.ActivityCenterEntity> list = response.getData().getActiveCenterList();
                // Items are added, not replaced, so each successful call grows the adapter. With
                // an empty result the empty view is shown only if the adapter has no earlier rows.
                // For example, an empty first load shows it, but an empty reload after 3 rows were
                // loaded does not.
                if(list.size()>0){
                    emptyHelper.hide();
                    adapter.addItems(list);
                }else{
                    if(adapter.isEmpty()){
                        emptyHelper.show();
                    }
                }
            }
        });
    }


    /**
     * Called through LoadingHelper's refresh; it reissues the same request.
     */
    @Override
    public void onRefresh() {
        getData();
    }

    public void onTitleViewClick(View v) {
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

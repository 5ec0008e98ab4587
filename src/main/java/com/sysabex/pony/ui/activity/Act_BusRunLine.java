/*
 * Shows the bus run lines for the current user and opens ticket payment for a tapped line. Each
 * start of the activity triggers a swipe refresh, and the refresh callback empties the adapter and
 * posts the user id to the run-line endpoint. The response either fills the adapter or reveals the
 * empty view. A failed load shows a toast, and the loading helper's retry goes back through the
 * swipe list's own refresh.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.BusRunLineListAdapter;
import com.sysabex.pony.bean.BusRunLineListEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.customview.ListViewEmptyHelper;
import com.sysabex.pony.customview.SwipeRefreshListView;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.LoadingHelper;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.utils.AccountManager;

import java.util.HashMap;
import java.util.List;

/**
 * 巴士列表
 */
public class Act_BusRunLine extends BaseActivity implements SwipeRefreshListView.onScrollChangeListener, LoadingHelper.LoadingListener {

    /**
     * Holds the most recently created instance. onDestroy clears it only when it still points at
     * the instance being destroyed, so an older screen finishing late does not wipe out a newer
     * one.
     */
    public static Act_BusRunLine act_busRunLine_instance = null;

    private ImageView returnbtn;
    private TextView titlebar;

    private SwipeRefreshListView mSwipeRefreshListView;
    private ListView listView;
    private BusRunLineListAdapter adapter = null;

    private LoadingHelper helper;
    private ListViewEmptyHelper emptyHelper;

    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("巴士列表");

        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        emptyHelper = new ListViewEmptyHelper(this, findViewById(R.id.list_emptyview));

        mSwipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.busrunline_listview);
        mSwipeRefreshListView.setOnScrollChangeListener(this);
        listView = mSwipeRefreshListView.getListView();
        // The empty header takes list position 0, so every adapter row appears one position later
        // in click callbacks.
        listView.addHeaderView(new View(this));

        adapter = new BusRunLineListAdapter(this);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (JumpActControl.checkLoginStatus(Act_BusRunLine.this)) {
                    // Position 0 is the header. With three lines, positions 1 to 3 map through
                    // position - 1 to adapter items 0 to 2, and taps outside that range are
                    // ignored.
                    if (position > 0 && position <= adapter.getCount()) {
                        BusRunLineListEntity.Data.BusRunLineEntity busRunLineEntity = adapter.getItem(position - 1);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("busRunLineEntity", busRunLineEntity);
                        JumpActControl.jumpActivity(Act_BusRunLine.this, "PayBusTicketActivity", bundle);
                    }
                } else {
                    // A logged-out user is sent to login with no bundle, so the tapped line is not
                    // carried along.
                    JumpActControl.jumpActivity(Act_BusRunLine.this, "LoginActivityByMainActivity", null);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_busrunline);
        act_busRunLine_instance = this;
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every return to the screen, not only the first, so the list reloads after
        // coming back from another activity.
        mSwipeRefreshListView.refresh();
    }

    private void getBusRunLineListData() {
        HashMap<String, String> runlineParams = new HashMap<>();
        runlineParams.put("userId", AccountManager.getInstance().getUserId());

        HttpRequestManager.postRequest(helper, URLConstant.BUSRUNLINE_LIST, runlineParams, new NetWorkCallBack<BusRunLineListEntity>(BusRunLineListEntity.class) {

            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int status, String errorcode, String message) {
                Toast.makeText(Act_BusRunLine.this, message, Toast.LENGTH_SHORT).show();
                // A failure still ends the refresh. Because onRefreshData cleared the adapter
                // first, the list is left with no rows, and this path does not show the empty
                // view.
                mSwipeRefreshListView.onRefreshFinish();
                helper.hide();
            }

            @Override
            public void doSuccess(BusRunLineListEntity entity) {
                helper.hide();
                List<BusRunLineListEntity.Data.BusRunLineEntity> list = entity.getData().getLineList();
                // A non-empty result is added to the adapter that onRefreshData has just cleared,
                // and the refresh is finished with the flag and the end-of-list text.
                if (list.size() > 0) {
                    emptyHelper.hide();
                    adapter.addItems(list);
                    mSwipeRefreshListView.onRefreshFinish(true, "没有更多了");
                } else {
                    // An empty response shows the empty view only when the adapter has no rows.
                    if (adapter.isEmpty()) {
                        emptyHelper.show();
                    }
                    mSwipeRefreshListView.onRefreshFinish();
                }
            }
        });
    }

    @Override
    public void onLoadMoreData() {

    }

    @Override
    public void onRefreshData() {
        // Clearing before the request makes a refresh replace the rows rather than append to them,
        // because doSuccess only ever adds items.
        adapter.clearData();
        getBusRunLineListData();
    }

    @Override
    public void onRefresh() {
        // A retry from the loading helper is routed through the swipe list, so it follows the same
        // path as a pull to refresh.
        mSwipeRefreshListView.onRefresh();
    }

    public void onTitleViewClick(View v) {
        finish();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (act_busRunLine_instance == this) {
            act_busRunLine_instance = null;
        }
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

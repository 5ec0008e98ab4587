/*
 * Loads the user's recharge records page by page into a swipe-refresh list. onRefreshData and
 * onLoadMoreData reset or advance the shared page counter and then call getRechargeHistoryData.
 * Its callback appends rows, tells the list when the last page is reached, or shows the
 * empty-state text. A failed request steps the counter back so the same page is asked for again.
 * onCreate begins the first load by calling the list view's onRefresh.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.RechargeHistoryListAdapter;
import com.sysabex.pony.bean.RechargeHistoryListEntity;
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
 * 充值历史（分页）
 */
public class Act_RechargeHistory extends BaseActivity implements SwipeRefreshListView.onScrollChangeListener, LoadingHelper.LoadingListener {
    private ImageView returnbtn;
    private TextView titlebar;
    private ListView listView;
    private RechargeHistoryListAdapter adapter;
    /**
     * The 1-based page of the latest request, sent as pageNo.
     */
    private int page = 1;
    private SwipeRefreshListView swipeRefreshListView;
    private LoadingHelper helper;
    private ListViewEmptyHelper emptyHelper;

    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("充值历史");

        swipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.rechargehistory_listview);
        swipeRefreshListView.setOnScrollChangeListener(this);

        listView = swipeRefreshListView.getListView();
        listView.addHeaderView(new View(this));

        adapter = new RechargeHistoryListAdapter(this);
        listView.setAdapter(adapter);

        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        emptyHelper = new ListViewEmptyHelper(this, findViewById(R.id.list_emptyview));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_rechargehistory);
        initViews();
        swipeRefreshListView.onRefresh();
    }

    private void getRechargeHistoryData() {
        HashMap<String, String> rechargeParams = new HashMap<>();
        rechargeParams.put("userId", AccountManager.getInstance().getUserId());
        rechargeParams.put("pageNo", "" + page);
        HttpRequestManager.postRequest(helper, URLConstant.RECHARGE_HISTORY_LIST, rechargeParams, new NetWorkCallBack<RechargeHistoryListEntity>(RechargeHistoryListEntity.class) {
            @Override
            public Dialog getDialog() {
                // No blocking dialog is used for this request.
                return null;
            }

            @Override
            public void doFailure(int code, String errorcode, String message) {
                Toast.makeText(Act_RechargeHistory.this, message, Toast.LENGTH_SHORT).show();
                // This ends the refresh indicator. Together with the step-back below, a failed
                // first page leaves page at 0, so the next load-more raises it to 1 and asks for
                // the first page again.
                swipeRefreshListView.onRefreshFinish();
                page--;// the failed page is asked for again next time
                helper.hide();
            }

            @Override
            public void doSuccess(RechargeHistoryListEntity entity) {
                List<RechargeHistoryListEntity.Data.RechargeHistoryEntity> list = entity.getData().getRechargeList();
                if (list.size() > 0) {
                    emptyHelper.hide();
                    adapter.addItems(list);
                    // The list is marked finished once this page reaches pageCount; for example,
                    // page 3 of 3 passes true along with the no-more text.
                    swipeRefreshListView.onRefreshFinish(page >= entity.getData().getPageCount(), "没有更多了");
                } else {
                    // An empty later page keeps the rows already shown; the empty-state text
                    // appears only when nothing has been loaded at all.
                    if (adapter.isEmpty()) {
                        emptyHelper.setShowText("暂无充值记录").show();
                    }
                    swipeRefreshListView.onRefreshFinish();
                }
            }
        });
    }

    public void onLoadMoreData() {
        // The counter moves before the request is sent, and doFailure undoes the step.
        page++;
        getRechargeHistoryData();
    }

    public void onRefreshData() {
        page = 1;
        // Rows are cleared before the first page is requested, so the reloaded page replaces the
        // list instead of being appended to it.
        adapter.clearData();
        getRechargeHistoryData();
    }

    public void onRefresh() {
        // A retry requested through the loading helper is handed on to the list view's refresh.
        swipeRefreshListView.refresh();
    }

    public void onTitleViewClick(View view) {
        finish();
    }

    public void onResume() {
        super.onResume();
        // Umeng session tracking is paired with this screen's visibility.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

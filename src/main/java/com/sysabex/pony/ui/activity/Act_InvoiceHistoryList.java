/*
 * Shows the user's invoice history as a paged list with pull-to-refresh and load-more. The field
 * page holds the next page to request. A refresh resets it to 1 and clears the adapter, load-more
 * increments it, and a failed request undoes the increment. SwipeRefreshListView and LoadingHelper
 * call back into onRefreshData, onLoadMoreData and onRefresh, which all feed the single
 * getInvoiceHistoryData request.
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
import com.sysabex.pony.adapter.InvoiceHistoryListAdapter;
import com.sysabex.pony.bean.InvoiceHistoryListEntity;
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

public class Act_InvoiceHistoryList extends BaseActivity implements SwipeRefreshListView.onScrollChangeListener,LoadingHelper.LoadingListener {
    private ImageView returnbtn;
    private TextView titlebar;
    private ListView listView;
    private InvoiceHistoryListAdapter adapter;
    /**
     * Page number sent as pageNo; it is 1-based, and it is also compared with the server's page
     * count to decide when no more data remains.
     */
    private int page = 1;
    private SwipeRefreshListView swipeRefreshListView;
    private LoadingHelper helper;
    private ListViewEmptyHelper emptyHelper;

    private void initViews() {
        returnbtn = (ImageView)findViewById(R.id.top_title_back);

        titlebar = (TextView)findViewById(R.id.top_title_title);
        titlebar.setText("开票历史");

        swipeRefreshListView = (SwipeRefreshListView)findViewById(R.id.invoicehistory_listview);
        swipeRefreshListView.setOnScrollChangeListener(this);

        listView = swipeRefreshListView.getListView();
        // An empty header view is added before the adapter is set.
        listView.addHeaderView(new View(this));

        adapter = new InvoiceHistoryListAdapter(this);
        listView.setAdapter(adapter);

        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        emptyHelper = new ListViewEmptyHelper(this,findViewById(R.id.list_emptyview));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_invoicehistorylist);
        initViews();
        // Starts the first load through the list's own refresh path rather than calling the
        // request directly.
        swipeRefreshListView.onRefresh();
    }

    private void getInvoiceHistoryData(){
        HashMap<String,String> invoiceParams = new HashMap<>();
        invoiceParams.put("userId", AccountManager.getInstance().getUserId());
        invoiceParams.put("pageNo",""+page);
        // The LoadingHelper is passed to the request, and no dialog is used (getDialog returns
        // null).
        HttpRequestManager.postRequest( helper, URLConstant.INVOICE_HISTORY_LIST, invoiceParams, new NetWorkCallBack<InvoiceHistoryListEntity>(InvoiceHistoryListEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int code, String errorcode, String message) {
                Toast.makeText(Act_InvoiceHistoryList.this, message, Toast.LENGTH_SHORT).show();
                swipeRefreshListView.onRefreshFinish();
                // Example: load-more from page 2 raises page to 3; if that fails it drops back to
                // 2, so the next load-more asks for page 3 again. If a refresh fails, page drops
                // to 0 and the next load-more asks for page 1.
                page--;// the failed page is asked for again next time
                helper.hide();
            }

            @Override
            public void doSuccess(InvoiceHistoryListEntity entity) {
                List<InvoiceHistoryListEntity.Data.InvoiceHistoryEntity> list = entity.getData().getInvoiceList();
                if (list.size() > 0) {
                    emptyHelper.hide();
                    adapter.addItems(list);
                    // The flag is true once page reaches pageCount; for example, with pageCount 3,
                    // loading page 3 marks the list as finished.
                    swipeRefreshListView.onRefreshFinish(page >= entity.getData().getPageCount(),"没有更多了");
                } else{
                    // An empty page shows the empty view only when nothing has been loaded yet, so
                    // an empty later page leaves existing rows in place.
                    if(adapter.isEmpty()){
                        emptyHelper.show();
                    }
                    swipeRefreshListView.onRefreshFinish();
                }
            }
        });
    }

    public void onLoadMoreData() {
        page++;
        getInvoiceHistoryData();
    }

    public void onRefreshData() {
        page=1;
        // Rows are cleared before the request, so a failed refresh leaves the list empty.
        adapter.clearData();
        getInvoiceHistoryData();
    }

    /**
     * Retry from the loading view; it goes through the list's refresh so the same reset path runs.
     */
    public void onRefresh() {
        swipeRefreshListView.refresh();
    }

    public void onTitleViewClick(View view) {
        finish();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

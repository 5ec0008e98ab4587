/*
 * Shows the current user's message history as a paged list that grows as the user scrolls. getData
 * posts the user id and the current page to the history-message endpoint, and its callback appends
 * each non-empty page to the adapter, so a refresh clears the adapter and restarts at page 1 while
 * load-more steps the page forward. The list widget's refresh and load-more callbacks and the
 * LoadingHelper's retry callback all lead into getData. Every outcome ends the list's refresh
 * state and hides the loading helper. onStart asks the list to refresh each time the screen
 * becomes visible.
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
import com.sysabex.pony.adapter.NewsCenterListAdapter;
import com.sysabex.pony.bean.MsgListEntity;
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
import java.util.Map;

public class Act_NewsCenter extends BaseActivity implements SwipeRefreshListView.onScrollChangeListener,LoadingHelper.LoadingListener{

    private TextView titlebar;
    private ImageView returnbtn;
    private NewsCenterListAdapter adapter=null;
    /**
     * One-based page number sent as pageNo. A refresh resets it to 1 and each load-more adds one;
     * a failed request takes its page back.
     */
    private int page=1;
    private LoadingHelper helper;
    private ListViewEmptyHelper emptyHelper;
    private ListView listView;
    private SwipeRefreshListView mSwipeRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_newscenter);
        initViews();
    }

    private void initViews(){
        returnbtn=(ImageView)findViewById(R.id.top_title_back);
        titlebar=(TextView)findViewById(R.id.top_title_title);

        titlebar.setText("消息中心");

        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        emptyHelper = new ListViewEmptyHelper(this,findViewById(R.id.list_emptyview));

        mSwipeRefreshListView=(SwipeRefreshListView)findViewById(R.id.newscenter_listView1);
        mSwipeRefreshListView.setOnScrollChangeListener(this);

        listView = mSwipeRefreshListView.getListView();
        listView.addHeaderView(new View(this));//empty header view
        adapter = new NewsCenterListAdapter(this);
        listView.setAdapter(adapter);
    }

    public void getData(){
        Map<String, String> parmMap = new HashMap<String, String>();
        parmMap.put("userId", AccountManager.getInstance().getUserId());
        parmMap.put("pageNo", page + "");

        HttpRequestManager.postRequest(helper,
                URLConstant.GET_HISTORY_MSG, parmMap, new NetWorkCallBack<MsgListEntity>(MsgListEntity.class) {
					@Override
					public Dialog getDialog() {
						return null;
					}

					@Override
					public void doFailure(int statusCode, String errorcode, String message) {
                        Toast.makeText(Act_NewsCenter.this, message, Toast.LENGTH_SHORT).show();
                        mSwipeRefreshListView.onRefreshFinish();
                        // For example, if load-more raised page from 2 to 3 and that request
                        // fails, page drops back to 2, so the next load-more asks for 3 again.
                        page--;// the failed page is asked for again next time
                        helper.hide();
                    }

					@Override
					public void doSuccess(MsgListEntity result) {
                        helper.hide();
                        List<MsgListEntity.Data.MsgEntity> list = result.getData().getMessageList();
                        // A non-empty page hides the empty view and is appended. The list is
                        // flagged as finished once page reaches the server's pageCount: page 3 of
                        // 3 passes true along with the footer text, and page 2 of 3 passes false.
                        if (list.size()>0) {
                            emptyHelper.hide();

                            adapter.addItems(list);
                            mSwipeRefreshListView.onRefreshFinish(page >= result.getData().getPageCount(), "没有更多了");

                        } else {
                            // An empty page shows the empty view only when nothing is listed yet,
                            // so an empty later page leaves earlier items on screen.
                            if (adapter.isEmpty()){
                                emptyHelper.show();
                            }
                            mSwipeRefreshListView.onRefreshFinish();
                        }
                    }

		}) ;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, not just the first one.
        mSwipeRefreshListView.refresh();
    }

    public void onTitleViewClick(View v){
        finish();
    }
    @Override
    public void onLoadMoreData() {
        // The page is raised before the request, so getData sends the next page number.
        page++;
        getData();
    }

    @Override
    public void onRefreshData() {
        page = 1;
        // The adapter is cleared before the request because doSuccess only appends. Without this,
        // refreshed items would be listed again beneath the old ones.
        adapter.clearData();
        getData();
    }

    @Override
    public void onRefresh() {
        // The LoadingHelper's retry goes through the list's own refresh, the same path as a
        // pull-to-refresh.
        mSwipeRefreshListView.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so Umeng analytics can time this page's session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

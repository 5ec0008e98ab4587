/*
 * Lists the user's current tickets in two tabs, shuttle (班车) and bus (巴士), each with its own
 * pull-to-refresh list and adapter, with only one list visible at a time. ticketFlag selects the
 * active tab, and a single page counter is shared by both tabs. A refresh resets the counter to 1
 * and clears that tab's adapter, load-more increments it, and a failed request decrements it. Each
 * fetch stores its cancelable so a tab switch or onDestroy can cancel a request still in flight.
 * onCreate picks the starting tab from the "ticketFlag" extra, and onStart asks the visible list
 * to refresh every time the screen starts.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.NewSlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.BusTicketListAdapter;
import com.sysabex.pony.adapter.ShuttleBusTicketListAdapter;
import com.sysabex.pony.bean.BusTicketListEntity;
import com.sysabex.pony.bean.ShuttleBusTicketListEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.customview.ListViewEmptyHelper;
import com.sysabex.pony.customview.SwipeRefreshListView;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.LoadingHelper;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.utils.AccountManager;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：车票列表
 */

public class Act_TicketList extends BaseActivity implements SwipeRefreshListView.onScrollChangeListener,
        LoadingHelper.LoadingListener,
        OnTabSelectListener {

    //用来区分当前是对哪部分进行操作。0:班车  1:巴士
    private int ticketFlag = 0;
    /**
     * Values held by ticketFlag; they also match the tab positions passed to setCurrentTab and
     * received in onTabSelect.
     */
    private static final int FLAG_SHUTTLEBUS = 0;
    private static final int FLAG_BUS = 1;

    // 头部左右布局及标题
    private ImageView returnbtn;
    private TextView titlebar;
    private TextView titleright;

    //布局控件
    private LoadingHelper helper;
    private ListViewEmptyHelper emptyHelper;

    private SwipeRefreshListView swipeRefreshListView_shuttlebus;
    private SwipeRefreshListView swipeRefreshListView_bus;
    private ListView listView_shuttlebus;
    private ListView listView_bus;

    //适配器
    private ShuttleBusTicketListAdapter adapter_shuttlebus = null;
    private BusTicketListAdapter adapter_bus;
    /**
     * Handle of the most recent list request; each fetch overwrites it, and it is set back to null
     * after a tab switch or onDestroy.
     */
    private Callback.Cancelable cancelable = null;

    //布局容器
    private NewSlidingTabLayout slidingTabLayout;
    //tab标题
    private String[] mTitles = {"班车", "巴士"};

    //页码从1开始
    private int page = 1;

    /**
     * Binds the title bar, tab strip, loading and empty-view helpers and both lists. This activity
     * is registered as the scroll listener of both lists, the tab listener and the loading
     * helper's refresh listener.
     */
    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("车票");

        titleright = (TextView)findViewById(R.id.top_title_right);
        titleright.setText("历史车票");
        titleright.setVisibility(View.VISIBLE);

        slidingTabLayout = (NewSlidingTabLayout)findViewById(R.id.ticketlist_selected);
        slidingTabLayout.setTabTitles(mTitles);
        slidingTabLayout.setOnTabSelectListener(this);

        //第一次加载时的效果
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        emptyHelper = new ListViewEmptyHelper(this, findViewById(R.id.list_emptyview));

        //列表初始化
        //班车
        swipeRefreshListView_shuttlebus = (SwipeRefreshListView) findViewById(R.id.ticketlist_shuttlebus_listview);
        swipeRefreshListView_shuttlebus.setOnScrollChangeListener(this);
        listView_shuttlebus = swipeRefreshListView_shuttlebus.getListView();
        listView_shuttlebus.addHeaderView(new View(this));//空的头部占位View
        adapter_shuttlebus = new ShuttleBusTicketListAdapter(this);
        listView_shuttlebus.setAdapter(adapter_shuttlebus);
        // After a ticket is checked, this refreshes whichever list is current, not necessarily the
        // one whose adapter fired. swipeRefreshListView_bus is read only when the callback runs,
        // after initViews has assigned it below.
        adapter_shuttlebus.setOnCheckedTicketSucListener(new ShuttleBusTicketListAdapter.OnCheckedTicketSucListener() {
            @Override
            public void onCheckedTicketSuc() {
                if (ticketFlag == FLAG_SHUTTLEBUS) {
                    swipeRefreshListView_shuttlebus.refresh();
                }else if (ticketFlag == FLAG_BUS){
                    swipeRefreshListView_bus.refresh();
                }
            }
        });

        //巴士
        swipeRefreshListView_bus = (SwipeRefreshListView) findViewById(R.id.ticketlist_bus_listview);
        swipeRefreshListView_bus.setOnScrollChangeListener(this);
        listView_bus = swipeRefreshListView_bus.getListView();
        listView_bus.addHeaderView(new View(this));//空的头部占位View
        adapter_bus = new BusTicketListAdapter(this);
        listView_bus.setAdapter(adapter_bus);
        adapter_bus.setOnCheckedTicketSucListener(new BusTicketListAdapter.OnCheckedTicketSucListener() {
            @Override
            public void onCheckedTicketSuc() {
                if (ticketFlag == FLAG_SHUTTLEBUS) {
                    swipeRefreshListView_shuttlebus.refresh();
                }else if (ticketFlag == FLAG_BUS){
                    swipeRefreshListView_bus.refresh();
                }
            }
        });
    }

    //获取当前（非历史）班车车票列表
    private void getShuttleBusTicketData() {
        // Requests the page numbered by page with isHistory "0" and passes helper to the request
        // layer. Results are appended to the adapter, so callers must clear it first when starting
        // over from page 1.
        HashMap<String, String> Params = new HashMap<>();
        Params.put("userId", AccountManager.getInstance().getUserId());
        Params.put("pageNo", "" + page);
        Params.put("isHistory", "0");
        cancelable = HttpRequestManager.postRequest_cancle(helper, URLConstant.SHUTTLE_BUS_TICKET_LIST, Params, new NetWorkCallBack<ShuttleBusTicketListEntity>(ShuttleBusTicketListEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int code, String errorcode, String message) {
                Toast.makeText(Act_TicketList.this, message, Toast.LENGTH_SHORT).show();
                swipeRefreshListView_shuttlebus.onRefreshFinish();
                page--;// the failed page is asked for again next time
                helper.hide();
            }

            @Override
            public void doSuccess(ShuttleBusTicketListEntity shuttleBusTicketListEntities) {
                helper.hide();
                List<ShuttleBusTicketListEntity.Data.ShuttleBusTicketEntity> list = shuttleBusTicketListEntities.getData().getTicketList();
                // A non-empty page is appended, and the list is marked finished once page reaches
                // totalPage. For example, page 3 with totalPage 3 shows "没有更多了". An empty page
                // shows the empty view only if earlier pages left the adapter empty.
                if (list.size() > 0) {
                    emptyHelper.hide();
                    adapter_shuttlebus.addItems(list);
                    swipeRefreshListView_shuttlebus.onRefreshFinish(page >= shuttleBusTicketListEntities.getData().getTotalPage(), "没有更多了");
                } else {
                    if (adapter_shuttlebus.isEmpty()) {
                        emptyHelper.show();
                    }
                    swipeRefreshListView_shuttlebus.onRefreshFinish();
                }
            }
        });
    }

    //获取当前（非历史）巴士车票列表
    private void getBusTicketData() {
        // Same flow as the shuttle fetch, but against the bus endpoint, adapter and list.
        HashMap<String, String> Params = new HashMap<>();
        Params.put("userId", AccountManager.getInstance().getUserId());
        Params.put("pageNo", "" + page);
        Params.put("isHistory", "0");
        cancelable = HttpRequestManager.postRequest_cancle(helper, URLConstant.BUS_TICKET_LIST, Params, new NetWorkCallBack<BusTicketListEntity>(BusTicketListEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int code, String errorcode, String message) {
                Toast.makeText(Act_TicketList.this, message, Toast.LENGTH_SHORT).show();
                swipeRefreshListView_bus.onRefreshFinish();
                page--;// the failed page is asked for again next time
                helper.hide();
            }

            @Override
            public void doSuccess(BusTicketListEntity busTicketListEntities) {
                helper.hide();
                List<BusTicketListEntity.Data.BusTicketEntity> list = busTicketListEntities.getData().getTicketList();
                if (list.size() > 0) {
                    emptyHelper.hide();
                    adapter_bus.addItems(list);
                    swipeRefreshListView_bus.onRefreshFinish(page >= busTicketListEntities.getData().getTotalPage(), "没有更多了");
                } else {
                    if (adapter_bus.isEmpty()) {
                        emptyHelper.show();
                    }
                    swipeRefreshListView_bus.onRefreshFinish();
                }
            }
        });
    }

    //切换顶部Tab上导航
    @Override
    public void onTabSelect(int position) {
        // Before ticketFlag changes, an unfinished request is cancelled and the old tab's refresh
        // indicator is stopped, so that list is not left spinning and its late reply cannot fill
        // the newly chosen tab. Positions other than 0 and 1 only do this cleanup.
        emptyHelper.hide();
        helper.hide();
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
                if (ticketFlag == FLAG_SHUTTLEBUS) {
                    swipeRefreshListView_shuttlebus.onRefreshFinish();
                }else if (ticketFlag == FLAG_BUS){
                    swipeRefreshListView_bus.onRefreshFinish();
                }
            }
            cancelable = null;
        }
        switch (position) {
            case 0:// 班车
                ticketFlag = FLAG_SHUTTLEBUS;
                swipeRefreshListView_bus.setVisibility(View.GONE);
                swipeRefreshListView_shuttlebus.setVisibility(View.VISIBLE);
                swipeRefreshListView_shuttlebus.refresh();
                break;
            case 1:// 巴士
                ticketFlag = FLAG_BUS;
                swipeRefreshListView_bus.setVisibility(View.VISIBLE);
                swipeRefreshListView_shuttlebus.setVisibility(View.GONE);
                swipeRefreshListView_bus.refresh();
                break;
        }
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onLoadMoreData() {
        // The counter is shared by both tabs; this is consistent only because every tab switch
        // refreshes the newly shown list.
        page++;
        if (ticketFlag == FLAG_SHUTTLEBUS) {
            getShuttleBusTicketData();
        }else if (ticketFlag == FLAG_BUS){
            getBusTicketData();
        }
    }

    @Override
    public void onRefreshData() {
        // A refresh starts over at page 1 and clears the current tab's items first, since the
        // fetch methods only append.
        page = 1;
        if (ticketFlag == FLAG_SHUTTLEBUS) {
            adapter_shuttlebus.clearData();
            getShuttleBusTicketData();
        }else if (ticketFlag == FLAG_BUS){
            adapter_bus.clearData();
            getBusTicketData();
        }
    }

    @Override
    public void onRefresh() {
        // Retry entry for the loading helper; it repeats the refresh on whichever list is visible.
        if (ticketFlag == FLAG_SHUTTLEBUS) {
            swipeRefreshListView_shuttlebus.refresh();
        }else if (ticketFlag == FLAG_BUS){
            swipeRefreshListView_bus.refresh();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_ticketlist);

        initViews();

        // A missing extra or any value other than 1 starts on the shuttle tab, because getInt
        // returns 0 for an absent key. This only sets visibility; loading waits for onStart.
        int flag = getIntent().getExtras().getInt("ticketFlag");
        if (flag == FLAG_BUS){
            ticketFlag = FLAG_BUS;
            slidingTabLayout.setCurrentTab(FLAG_BUS);
            swipeRefreshListView_bus.setVisibility(View.VISIBLE);
            swipeRefreshListView_shuttlebus.setVisibility(View.GONE);
        }else{
            ticketFlag = FLAG_SHUTTLEBUS;
            slidingTabLayout.setCurrentTab(FLAG_SHUTTLEBUS);
            swipeRefreshListView_bus.setVisibility(View.GONE);
            swipeRefreshListView_shuttlebus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity starts, including on return from the history screen, so the
        // current tab is reloaded.
        if (ticketFlag == FLAG_SHUTTLEBUS) {
            swipeRefreshListView_shuttlebus.refresh();
        }else if (ticketFlag == FLAG_BUS){
            swipeRefreshListView_bus.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still in flight before the activity goes away, so its callback does
        // not touch the views afterwards.
        if(cancelable!=null){
            if(!cancelable.isCancelled()){
                cancelable.cancel();
            }
            cancelable = null;
        }
        super.onDestroy();
    }

    //点击历史车票，跳转到历史车票管理界面
    public void onTitleRightClick(View view){
        // Opens the history screen by the name string handled in JumpActControl, passing no extra
        // data.
        JumpActControl.jumpActivity(this, "TicketListHistoryActivity", null);
    }

    public void onTitleViewClick(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

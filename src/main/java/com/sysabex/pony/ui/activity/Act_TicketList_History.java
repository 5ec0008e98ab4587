/*
 * Shows the signed-in user's past tickets in two tabs, one for shuttle bus tickets and one for bus
 * tickets, each with its own pull-to-refresh list and adapter. Choosing a tab, a pull-refresh, a
 * load-more or a retry on the loading view all go through `ticketFlag` to pick which of two fetch
 * methods runs. Both fetch methods post a paged request with `isHistory=1` and append the returned
 * tickets to their adapter. They share `page`, the `cancelable` request handle, the loading view
 * and the empty view. The list footer stops offering more items once the last page is reached.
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
import com.sysabex.pony.customview.ListViewEmptyHelper;
import com.sysabex.pony.customview.SwipeRefreshListView;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.LoadingHelper;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.utils.AccountManager;

import org.xutils.common.Callback.Cancelable;

import java.util.HashMap;
import java.util.List;

public class Act_TicketList_History extends BaseActivity implements SwipeRefreshListView.onScrollChangeListener, LoadingHelper.LoadingListener, OnTabSelectListener{
	/**
	 * `ticketFlag` decides which tab's list, adapter and fetch method are active. Its two values
	 * match tab positions 0 and 1, as `onTabSelect` sets them.
	 */
	private static final int FLAG_SHUTTLEBUS = 0;
	private static final int FLAG_BUS = 1;
	private int ticketFlag = FLAG_SHUTTLEBUS;
	private SwipeRefreshListView swipeRefreshListView_shuttlebus;
	private SwipeRefreshListView swipeRefreshListView_bus;
	private ListView listView_shuttlebus;
	private ListView listView_bus;
	private ImageView returnbtn;
	private TextView titlebar,titleright;
	private ShuttleBusTicketListAdapter adapter_shuttlebus = null;
	private BusTicketListAdapter adapter_bus;
	/**
	 * Holds only the newest request, since each fetch overwrites it. `onTabSelect` and `onDestroy`
	 * cancel it if it is still running.
	 */
	private Cancelable cancelable = null;
	private LoadingHelper helper;
	private ListViewEmptyHelper emptyHelper;
	private NewSlidingTabLayout slidingTabLayout;
	private String[] mTitles = {"班车", "巴士"};
	/**
	 * Both tabs share this counter. `onRefreshData` resets it to 1, `onLoadMoreData` raises it
	 * before a fetch, and a failed fetch lowers it again.
	 */
	private int page = 1;
	
	private void initViews(){
		returnbtn = (ImageView) findViewById(R.id.top_title_back);
		titlebar = (TextView) findViewById(R.id.top_title_title);
		
		titlebar.setText("历史车票");
		
		slidingTabLayout = (NewSlidingTabLayout) findViewById(R.id.ticketlist_history_selected);
		slidingTabLayout.setTabTitles(mTitles);
		slidingTabLayout.setOnTabSelectListener(this);
		
		helper = new LoadingHelper(this, findViewById(R.id.loading_container));
		helper.setOnRefreshListener(this);
		
		emptyHelper=new ListViewEmptyHelper(this, findViewById(R.id.list_emptyview));
		
		swipeRefreshListView_shuttlebus = (SwipeRefreshListView) findViewById(R.id.ticketlist_history_shuttlebus_listview);
		swipeRefreshListView_shuttlebus.setOnScrollChangeListener(this);
		listView_shuttlebus = swipeRefreshListView_shuttlebus.getListView();
		// The header goes in before `setAdapter`, which older `ListView` versions require. An
		// empty `View` adds no visible content.
		listView_shuttlebus.addHeaderView(new View(this));
		adapter_shuttlebus = new ShuttleBusTicketListAdapter(this);
		listView_shuttlebus.setAdapter(adapter_shuttlebus);
		
		swipeRefreshListView_bus = (SwipeRefreshListView) findViewById(R.id.ticketlist_history_bus_listview);
		swipeRefreshListView_bus.setOnScrollChangeListener(this);
		listView_bus = swipeRefreshListView_bus.getListView();
		listView_bus.addHeaderView(new View(this));
		adapter_bus = new BusTicketListAdapter(this);
		listView_bus.setAdapter(adapter_bus);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_ticketlist_history);
		initViews();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the visible tab every time the activity becomes visible, so coming back to this
		// screen shows fresh data.
		if (ticketFlag == FLAG_SHUTTLEBUS) {
			swipeRefreshListView_shuttlebus.refresh();
		} else if (ticketFlag == FLAG_BUS) {
			swipeRefreshListView_bus.refresh();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (cancelable != null) {
			if (!cancelable.isCancelled()) {
				cancelable.cancel();
			}
			cancelable = null ;
		}
		super.onDestroy();
	}
	
	/**
	 * Asks for the current page. On success it appends to the adapter rather than replacing it, so
	 * a full reload depends on `onRefreshData` clearing the adapter first.
	 */
	private void getShuttleBusTicketData() {
		HashMap<String, String> shuttlebusParams = new HashMap<String, String>();
		shuttlebusParams.put("userId", AccountManager.getInstance().getUserId());
		shuttlebusParams.put("pageNo", "" + page);
		shuttlebusParams.put("isHistory", "1");
		cancelable = HttpRequestManager.postRequest_cancle(helper, URLConstant.SHUTTLE_BUS_TICKET_LIST, shuttlebusParams,new NetWorkCallBack<ShuttleBusTicketListEntity>(ShuttleBusTicketListEntity.class) {
			
			@Override
			public Dialog getDialog() {
				return null;
			}
			
			@Override
			public void doFailure(int statusCode,String errorcode,  String message) {
				Toast.makeText(Act_TicketList_History.this, message, Toast.LENGTH_SHORT).show();
				swipeRefreshListView_shuttlebus.onRefreshFinish();
				page--;// the failed page is asked for again next time
				helper.hide();
			}
			
			@Override
			public void doSuccess(ShuttleBusTicketListEntity entity) {
				helper.hide();
				List<ShuttleBusTicketListEntity.Data.ShuttleBusTicketEntity> list = entity.getData().getTicketList();
				if (list.size() > 0) {
					emptyHelper.hide();
					adapter_shuttlebus.addItems(list);
					// When page is 3 and `totalPage` is 3, the flag is true, so the list shows the
					// end-of-data text and stops loading more. When page is 2, it keeps allowing
					// load-more.
					swipeRefreshListView_shuttlebus.onRefreshFinish(page >= entity.getData().getTotalPage(), "没有更多了");
				} else {
					// An empty result shows the empty view only if nothing was loaded before. An
					// empty later page leaves the tickets already shown in place.
					if (adapter_shuttlebus.isEmpty()) {
						emptyHelper.show();
					}
					swipeRefreshListView_shuttlebus.onRefreshFinish();
				}
			}
		});
	}
	
	/**
	 * Same flow as the shuttle bus fetch, but against the bus ticket URL, adapter and list.
	 */
	private void getBusTicketData() {
		HashMap<String, String> busParams = new HashMap<String, String>();
		busParams.put("userId", AccountManager.getInstance().getUserId());
		busParams.put("pageNo", "" + page);
		busParams.put("isHistory", "1");
		cancelable = HttpRequestManager.postRequest_cancle(helper, URLConstant.BUS_TICKET_LIST, busParams, new NetWorkCallBack<BusTicketListEntity>(BusTicketListEntity.class) {
			
			@Override
			public Dialog getDialog() {
				return null;
			}
			
			@Override
			public void doFailure(int statusCode,String errorcode,  String message) {
				Toast.makeText(Act_TicketList_History.this, message, Toast.LENGTH_SHORT).show();
				swipeRefreshListView_bus.onRefreshFinish();
				page--;// the failed page is asked for again next time
				helper.hide();
			}
			
			@Override
			public void doSuccess(BusTicketListEntity entity) {
				helper.hide();
				List<BusTicketListEntity.Data.BusTicketEntity> list = entity.getData().getTicketList();
				if (list.size() > 0) {
					emptyHelper.hide();
					adapter_bus.addItems(list);
					swipeRefreshListView_bus.onRefreshFinish(page >= entity.getData().getTotalPage(), "没有更多了");
				} else {
					if (adapter_bus.isEmpty()) {
						emptyHelper.show();
					}
					swipeRefreshListView_bus.onRefreshFinish();
				}
			}
		});
	}
	
	@Override
	public void onTabSelect(int position) {
		emptyHelper.hide();
		helper.hide();
		// Cancels the leaving tab's unfinished request and ends that tab's refresh indicator, so
		// the hidden list is not left stuck mid-refresh.
		if (cancelable != null) {
			if (!cancelable.isCancelled()) {
				cancelable.cancel();
				if (ticketFlag == FLAG_SHUTTLEBUS) {
					swipeRefreshListView_shuttlebus.onRefreshFinish();
				} else if (ticketFlag == FLAG_BUS) {
					swipeRefreshListView_bus.onRefreshFinish();
				}
			}
			cancelable = null ;
		}
		switch (position) {
		case 0:
			// `ticketFlag` is set before `refresh()`, so the load callbacks it triggers go to this
			// tab's fetch method.
			ticketFlag = FLAG_SHUTTLEBUS;
			swipeRefreshListView_bus.setVisibility(View.GONE);
			swipeRefreshListView_shuttlebus.setVisibility(View.VISIBLE);
			swipeRefreshListView_shuttlebus.refresh();
			break;
		case 1:
			ticketFlag = FLAG_BUS;
			swipeRefreshListView_bus.setVisibility(View.VISIBLE);
			swipeRefreshListView_shuttlebus.setVisibility(View.GONE);
			swipeRefreshListView_bus.refresh();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onTabReselect(int position) {
		
	}

	@Override
	public void onLoadMoreData() {
		// The page is raised before the request so the fetch asks for the next page. `doFailure`
		// undoes the increase.
		page++;
		if (ticketFlag == FLAG_SHUTTLEBUS) {
			getShuttleBusTicketData();
		} else if (ticketFlag == FLAG_BUS) {
			getBusTicketData();
		}
	}

	@Override
	public void onRefreshData() {
		// Restarts at page 1 and clears only the active tab's adapter. The other tab keeps its
		// items until its own refresh.
		page = 1;
		if (ticketFlag == FLAG_SHUTTLEBUS) {
			adapter_shuttlebus.clearData();
			getShuttleBusTicketData();
		} else if (ticketFlag == FLAG_BUS) {
			adapter_bus.clearData();
			getBusTicketData();
		}
	}

	@Override
	public void onRefresh() {
		// A retry from the loading view starts the active tab's pull-refresh instead of fetching
		// directly, so the page reset and adapter clearing still happen.
		if (ticketFlag == FLAG_SHUTTLEBUS) {
			swipeRefreshListView_shuttlebus.refresh();
		} else if (ticketFlag == FLAG_BUS) {
			swipeRefreshListView_bus.refresh();
		}
	}
	
	public void onTitleViewClick(View v) {
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; the matching `onPause` call ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows a paged list of shuttle bus runs for either the to-work or the off-work direction, chosen
 * with a two-tab strip, and opens ticket reservation for a tapped run that is on sale. The list
 * view drives loading through onRefreshData, which resets to page 1 and clears the adapter, and
 * onLoadMoreData, which advances the page and appends. Both fetch methods store their request in
 * one shared cancelable handle. Tab switches and onDestroy cancel that handle before anything else
 * happens. onStart refreshes the current tab every time the screen becomes visible.
 */
package com.sysabex.pony.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.NewSlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.ShuttleBusWorkListAdapter;
import com.sysabex.pony.bean.ShuttleBusWorkListEntity;
import com.sysabex.pony.bean.ShuttleBusWorkListEntity.Data.ShuttleBusWorkEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.customview.ListViewEmptyHelper;
import com.sysabex.pony.customview.SwipeRefreshListView;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.LoadingHelper;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.Constans;

import org.xutils.common.Callback.Cancelable;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for tab selection, for the list's refresh and load-more events, and for the
 * loading helper's retry (onRefresh).
 */
public class Act_ShuttleBus_Work extends BaseActivity implements OnTabSelectListener,SwipeRefreshListView.onScrollChangeListener,LoadingHelper.LoadingListener{
	
	/**
	 * Holds the most recently created instance. It is set in onCreate and cleared in onDestroy
	 * only while it still points to the instance being destroyed.
	 */
	public static Act_ShuttleBus_Work shuttleBus_work_instance = null;
	
	private SwipeRefreshListView swipeRefreshListView = null;
	private ListView listView = null;
	private ShuttleBusWorkListAdapter adapter = null;
	private ListViewEmptyHelper emptyHelper;
	
	private LoadingDialog loadingDialog = null;
	/**
	 * Only the most recent request is tracked, because each fetch overwrites this handle when it
	 * starts.
	 */
	private Cancelable cancelable = null;
	/**乘车类型 0上班，1下班 */
	private int workFlag = 0;

	/**
	 * Tab positions double as these flags: position 0 is the to-work tab and position 1 is the
	 * off-work tab, matching the order of mTitles.
	 */
	private static final int FLAG_TOWORK = 0;
	private static final int FLAG_OFFWORK = 1;
	
	private NewSlidingTabLayout slidingTabLayout;
	private String[] mTitles = {"上班", "下班"};
	
	/**
	 * A 1-based page number that is sent as pageNo. Load-more increments it before the request,
	 * and a failed request decrements it again.
	 */
	private int page = 1;
	private LoadingHelper helper;
	private ImageView returnbtn, titleright;
	private TextView titlebar;

	private void initViews() {
		returnbtn = (ImageView) findViewById(R.id.top_title_back1);
		titlebar = (TextView) findViewById(R.id.top_title_title1);
		titlebar.setText("小马班车");
		titleright = (ImageView) findViewById(R.id.top_title_right1);
		titleright.setImageResource(R.mipmap.search_img);
		titleright.setVisibility(View.VISIBLE);

		loadingDialog = new LoadingDialog(this);
		
        slidingTabLayout = (NewSlidingTabLayout) findViewById(R.id.shuttlebus_work_selected);

        slidingTabLayout.setTabTitles(mTitles);
        slidingTabLayout.setOnTabSelectListener(this);
		
		helper = new LoadingHelper(this, findViewById(R.id.loading_container));
		helper.setOnRefreshListener(this);
		emptyHelper = new ListViewEmptyHelper(this, findViewById(R.id.list_emptyview));
		swipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.shuttlebus_work_listview);
		swipeRefreshListView.setOnScrollChangeListener(this);
		listView = swipeRefreshListView.getListView();
		listView.addHeaderView(new View(this));
		
		adapter = new ShuttleBusWorkListAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表带一个头部视图，位置需减一
				if(position > 0 && position <= adapter.getCount()){
					// The bounds check keeps position - 1 inside 0..count-1. With 5 items, taps at
					// positions 1..5 map to items 0..4, and the header at position 0 or anything
					// past 5 is ignored.
					Bundle bundle = new Bundle();
					ShuttleBusWorkEntity entity = adapter.getItem(position-1);
					// Only saleStatus 1 leads to reservation, which receives rbId as a string
					// along with isEnterprise. Any other status shows the stop-sale notice
					// instead.
					if(entity.getSaleStatus() == 1){
						bundle.putString("rbId", entity.getRbId()+"");
						bundle.putInt("isEnterprise",entity.getIsEnterprise());
						JumpActControl.jumpActivity(Act_ShuttleBus_Work.this, "ReserveTicketActivity", bundle);
					}else{
						// Uses the built-in text when Constans.STOP_SALE_MSG is null or empty. The
						// button has no action beyond dismissing the dialog.
						new AlertDialog.Builder(Act_ShuttleBus_Work.this).setMessage(TextUtils.isEmpty(Constans.STOP_SALE_MSG)?"该班次暂停售票，不能购买":Constans.STOP_SALE_MSG).setPositiveButton("我知道了",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).create().show();
					}
				}
			}
		});
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_shuttlebus_work);
		shuttleBus_work_instance = this;
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads page 1 of the selected tab each time the activity returns to the foreground, not
		// only on first launch.
		swipeRefreshListView.refresh();
	}
	
	
	/**
	 * Posts the user id and current page to the to-work list endpoint. Whatever comes back goes
	 * into the shared adapter.
	 */
	private void getToWorkData(){
		HashMap<String, String> toworkParams = new HashMap<String, String>();
		toworkParams.put("userId", AccountManager.getInstance().getUserId());
		toworkParams.put("pageNo", page+"");
		cancelable = HttpRequestManager.postRequest_cancle(helper, URLConstant.SHUTTLEBUS_TOWORK_LIST, toworkParams, new NetWorkCallBack<ShuttleBusWorkListEntity>(ShuttleBusWorkListEntity.class){

			@Override
			public Dialog getDialog() {
				return null;
			}

			@Override
			public void doFailure(int statusCode, String errorcode, String message) {
				Toast.makeText(Act_ShuttleBus_Work.this, message, Toast.LENGTH_SHORT).show();
				swipeRefreshListView.onRefreshFinish();
				page--;// the failed page is asked for again next time
				helper.hide();
			}

			@Override
			public void doSuccess(ShuttleBusWorkListEntity data) {
				helper.hide();
				List<ShuttleBusWorkEntity> list = data.getData().getRbs();
				if(list.size() > 0){
					emptyHelper.hide();
					adapter.addItems(list);
					// Appends the page and tells the list whether it was the last one. For
					// example, page 3 with totalPage 3 stops further loading and shows "没有更多了".
					swipeRefreshListView.onRefreshFinish(page >= data.getData().getTotalPage(), "没有更多了");
				}else{
					// An empty page shows the empty view only when the adapter holds nothing, so
					// an empty later page leaves earlier items visible.
					if(adapter.isEmpty()){
						emptyHelper.show();
					}
					swipeRefreshListView.onRefreshFinish();
				}
			}
			
		});
	}

	/**
	 * Mirrors getToWorkData against the off-work endpoint. Changes to paging or to the empty-view
	 * handling must be made in both methods.
	 */
	private void getOffWorkData(){
		HashMap<String, String> offworkParams = new HashMap<String, String>();
		offworkParams.put("userId", AccountManager.getInstance().getUserId());
		offworkParams.put("pageNo", page+"");
		cancelable = HttpRequestManager.postRequest_cancle(helper, URLConstant.SHUTTLEBUS_OFFWORK_LIST, offworkParams, new NetWorkCallBack<ShuttleBusWorkListEntity>(ShuttleBusWorkListEntity.class){

			@Override
			public Dialog getDialog() {
				return null;
			}

			@Override
			public void doFailure(int statusCode, String errorcode, String message) {
				Toast.makeText(Act_ShuttleBus_Work.this, message, Toast.LENGTH_SHORT).show();
				swipeRefreshListView.onRefreshFinish();
				page--;// the failed page is asked for again next time
				helper.hide();
			}

			@Override
			public void doSuccess(ShuttleBusWorkListEntity data) {
				helper.hide();
				List<ShuttleBusWorkEntity> list = data.getData().getRbs();
				if(list.size() > 0){
					emptyHelper.hide();
					adapter.addItems(list);
					swipeRefreshListView.onRefreshFinish(page >= data.getData().getTotalPage(), "没有更多了");
				}else{
					if(adapter.isEmpty()){
						emptyHelper.show();
					}
					swipeRefreshListView.onRefreshFinish();
				}
			}
			
		});
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any request still pending so its callbacks don't run against a destroyed
		// activity.
		if(cancelable != null){
			if(!cancelable.isCancelled()){
				cancelable.cancel();
			}
			cancelable = null;
		}
		// The reference is cleared only if it still points here, so a newer instance created
		// before this one is destroyed keeps its reference.
		if(shuttleBus_work_instance == this){
			shuttleBus_work_instance = null;
		}
		super.onDestroy();
	}
	

	@Override
	public void onTabReselect(int position) {
	}


	@Override
	public void onTabSelect(int position) {
		// Clears both overlays and cancels the previous tab's pending request. It also ends the
		// refresh indicator that request had started, so the new tab loads from a clean state.
		emptyHelper.hide();
		helper.hide();
		if(cancelable != null){
			if(!cancelable.isCancelled()){
				cancelable.cancel();
				swipeRefreshListView.onRefreshFinish();
			}
			cancelable = null;
		}
		// Positions other than 0 and 1 change nothing and trigger no load.
		switch (position) {
		case Act_ShuttleBus_Work.FLAG_TOWORK:
			workFlag = Act_ShuttleBus_Work.FLAG_TOWORK;
			swipeRefreshListView.refresh();
			break;
		case Act_ShuttleBus_Work.FLAG_OFFWORK:
			workFlag = Act_ShuttleBus_Work.FLAG_OFFWORK;
			swipeRefreshListView.refresh();
			break;
		default:
			break;
		}
		
	}


	@Override
	public void onLoadMoreData() {
		// The page moves forward before the request. If workFlag were neither flag, no request
		// would be made and the counter would stay advanced.
		page ++;
		if(workFlag == FLAG_TOWORK){
			getToWorkData();
		}else if(workFlag == FLAG_OFFWORK){
			getOffWorkData();
		}
	}


	@Override
	public void onRefreshData() {
		// Resetting the page and clearing the adapter before fetching makes the results replace
		// the list instead of being appended to stale rows.
		page = 1;
		adapter.clearData();
		if(workFlag == FLAG_TOWORK){
			getToWorkData();
		}else if(workFlag == FLAG_OFFWORK){
			getOffWorkData();
		}
	}
	
	@Override
	public void onRefresh() {
		// The loading helper's retry restarts a full refresh of the current tab.
		swipeRefreshListView.refresh();
	}

	public void onTitleimgViewClick(View view) {
		finish();
	}

	public void onTitleRightimgClick(View view) {
		// 这里是跳转到小马班车的搜索界面...
		JumpActControl.jumpActivity(Act_ShuttleBus_Work.this, "LineSearchActivity", null);
	}

	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

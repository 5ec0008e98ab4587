/*
 * Lists the user's trips one page at a time. SwipeRefreshListView drives loading: a refresh resets
 * the page to 1, cancels any pending request, clears the adapter and fetches again. A load-more
 * moves to the next page and fetches. Each response is appended to the adapter, and the list is
 * told when the last page has been reached. The pending request is kept in cancelable so a refresh
 * or onDestroy can cancel it. Tapping a trip opens a detail screen or the payment screen,
 * depending on the trip's status and bus type.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.MyTourListAdapter;
import com.sysabex.pony.bean.MyTourListEntity;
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

public class Act_Mytour extends BaseActivity implements SwipeRefreshListView.onScrollChangeListener,LoadingHelper.LoadingListener {

    private ImageView returnbtn;
    private TextView titlebar;
    private TextView titleright;

    private SwipeRefreshListView swipeRefreshListView;
    private ListView listView;

    private MyTourListAdapter adapter = null;

    private LoadingHelper helper;

    private ListViewEmptyHelper emptyHelper;

    private void initVies(){

        returnbtn = (ImageView)findViewById(R.id.top_title_back);
        titlebar = (TextView)findViewById(R.id.top_title_title);
        titlebar.setText("我的行程");

        titleright = (TextView)findViewById(R.id.top_title_right);
        titleright.setText("开发票");
        titleright.setVisibility(View.VISIBLE);

        // The helper wraps the loading container. It is also passed to postRequest_cancle, and
        // both request callbacks hide it.
        helper = new LoadingHelper(this,findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);

        emptyHelper = new ListViewEmptyHelper(this,findViewById(R.id.list_emptyview));

        swipeRefreshListView = (SwipeRefreshListView)findViewById(R.id.mytour_listview);
        swipeRefreshListView.setOnScrollChangeListener(this);

        listView = swipeRefreshListView.getListView();

        // The empty header shifts every list position by one, so the click handler reads item
        // position - 1.
        listView.addHeaderView(new View(this));

        adapter = new MyTourListAdapter(this);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the empty header view
                if(position > 0 && position <= adapter.getCount()){
                    // Positions past the adapter count are ignored. For example, a tap at position
                    // 3 reads adapter item 2.
                    MyTourListEntity.Data.MyTourEntity myTourEntity = adapter.getItem(position -1);

                    // A trip with status 1 opens a detail screen chosen by bus type, and status 0
                    // opens payment. Any other status or bus type does nothing. The order id is
                    // always passed as a String under "orderId".
                    if(myTourEntity.getStatus() == 1){

                        if(myTourEntity.getBusType() == 1){
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId",myTourEntity.getOrderId() + "");
                            JumpActControl.jumpActivity(Act_Mytour.this,"MyTourDetailedActivity",bundle);
                        }else if(myTourEntity.getBusType() == 2){
                            Bundle busBundle = new Bundle();
                            busBundle.putString("orderId",myTourEntity.getOrderId() + "");
                            JumpActControl.jumpActivity(Act_Mytour.this,"TicketBusDetailedActivity",busBundle);
                        }
                    }else if(myTourEntity.getStatus() == 0){
                        Intent orderIntent = new Intent(Act_Mytour.this, Act_ShuttleBus_PayTicket.class);
                        orderIntent.putExtra("orderId",myTourEntity.getOrderId() + "");
                        startActivity(orderIntent);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_mytour);

        initVies();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshing on every start reloads the list from page 1 each time the screen comes back
        // into view.
        swipeRefreshListView.refresh();
    }

    @Override
    protected void onDestroy() {
        // A request still pending is cancelled so its response is not delivered to this finished
        // screen.
        if(cancelable != null){
            if(!cancelable.isCancelled()){
                cancelable.cancel();
            }
            cancelable = null;
        }

        super.onDestroy();
    }

    /**
     * Page number sent as "pageNo". It starts at 1, is reset to 1 only by onRefreshData and is
     * taken back by a failed request.
     */
    private int page = 1;

    /**
     * Each fetch overwrites this handle, so only the most recent request can be cancelled.
     */
    private Callback.Cancelable cancelable = null;
    private void getMyTourData(){
        HashMap<String,String> mytourparam = new HashMap<>();
        mytourparam.put("userId", AccountManager.getInstance().getUserId());
        mytourparam.put("pageNo",page + "");

        cancelable = HttpRequestManager.postRequest_cancle(helper, URLConstant.MYTOUR_LIST, mytourparam, new NetWorkCallBack<MyTourListEntity>(MyTourListEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {
                // If a refresh fails, page drops from 1 to 0, so the next load-more asks for page
                // 1 again.
                Toast.makeText(Act_Mytour.this,message,Toast.LENGTH_SHORT).show();
                swipeRefreshListView.onRefreshFinish();
                page--;// the failed page is asked for again next time
                helper.hide();
            }

            @Override
            public void doSuccess(MyTourListEntity entity) {
                helper.hide();

                // A non-empty page is appended. Once page reaches pageCount the list gets true and
                // the text "没有更多了" (no more); for example, page 3 of 3 passes true.
                List<MyTourListEntity.Data.MyTourEntity> list = entity.getData().getTriplist();
                if(list.size() > 0){
                    emptyHelper.hide();
                    adapter.addItems(list);
                    swipeRefreshListView.onRefreshFinish(page >= entity.getData().getPageCount(),"没有更多了");
                }else{
                    // The empty view appears only when nothing is loaded at all. An empty later
                    // page leaves the rows already shown in place.
                    if(adapter.isEmpty()){
                        emptyHelper.setShowText("没有行程").show();
                    }
                    swipeRefreshListView.onRefreshFinish();
                }
            }
        });
    }

    @Override
    public void onLoadMoreData() {
        // page is increased before the request and rolled back on failure, so the next scroll asks
        // for a failed page again.
        page++;
        getMyTourData();
    }

    @Override
    public void onRefreshData() {
        page = 1;
        // A load-more still pending would append its page to the list cleared below.
        if(cancelable != null && !cancelable.isCancelled()){
            cancelable.cancel();
        }
        // Clearing before the fetch makes page 1 replace the old rows instead of being appended
        // after them.
        adapter.clearData();
        getMyTourData();
    }

    @Override
    public void onRefresh() {
        swipeRefreshListView.refresh();
    }

    public void onTitleViewClick(View v){
        finish();
    }

    /**
     * Opens the invoice screen by name, with no extras.
     */
    public void onTitleRightClick(View v) {
        JumpActControl.jumpActivity(this,"OpenInvoiceActivity",null);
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

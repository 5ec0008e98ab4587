/*
 * Shows the current user's coupons in a pull-to-refresh list and lets the user redeem a code. The
 * list switches between a usable view and a history view. Reloads start with
 * swipeRefreshListView.refresh(). The list's callbacks onRefreshData and onLoadMoreData reset or
 * advance the shared page counter and call getData. getData posts userId and pageNo to the
 * endpoint that changeflag selects. The pending list request is kept in cancelable, so switching
 * view or destroying the screen can cancel it, and a successful redemption reloads the list.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.ShadowLayout;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.CouponListAdapter;
import com.sysabex.pony.bean.CouponListEntity;
import com.sysabex.pony.customview.ListViewEmptyHelper;
import com.sysabex.pony.customview.SwipeRefreshListView;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.LoadingHelper;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.utils.AccountManager;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.List;

public class Act_CouponList extends BaseActivity implements SwipeRefreshListView.onScrollChangeListener,LoadingHelper.LoadingListener{

    /**
     * The two values changeflag can take; getData and onTitleRightClick branch on them, and
     * adapter.addItems receives the value along with each page of coupons.
     */
    private static final int USABLE_FLAG = 0;
    private static final int HISTORY_FLAG = 1;
    private ImageView returnbtn;
    private TextView titlebar;
    private TextView titleright;
    private ShadowLayout exchangebg;
    private EditText exchangeEdit;
    private TextView exchangebtn;
    private SwipeRefreshListView swipeRefreshListView;
    private ListView listView;
    private CouponListAdapter adapter;
    private LoadingHelper helper;  //加载框
    private ListViewEmptyHelper emptyHelper;
    /**
     * Next page number to request, starting at 1: onRefreshData sets it back to 1, onLoadMoreData
     * increments it before fetching, and a failed fetch decrements it.
     */
    private int page = 1;
    private int changeflag = USABLE_FLAG; //默认为可用优惠券

    /**
     * Handle of the list request in flight, if any; only getData stores it, so the redemption
     * request is never reached through this field.
     */
    private Callback.Cancelable cancelable = null;

    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titleright = (TextView) findViewById(R.id.top_title_right);
        titlebar.setText("优惠券");
        titleright.setVisibility(View.VISIBLE);
        titleright.setText("历史优惠券");
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        emptyHelper = new ListViewEmptyHelper(this,findViewById(R.id.list_emptyview));
        emptyHelper.setBackgroundTransparent();

        exchangebg = (ShadowLayout) findViewById(R.id.couponlist_exchangebg);
        exchangeEdit = (EditText) findViewById(R.id.couponlist_exchange_et);
        exchangebtn = (TextView) findViewById(R.id.couponlist_exchangebtn);

        swipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.couponlist_listView);
        swipeRefreshListView.setOnScrollChangeListener(this);
        listView = swipeRefreshListView.getListView();
        // An empty header view occupies list position 0, ahead of every adapter row.
        listView.addHeaderView(new View(this));
        adapter = new CouponListAdapter(this);

        listView.setAdapter(adapter);

        exchangebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSystemKeyBoard(view);
                // The code is trimmed first, so input of only spaces counts as empty and shows the
                // toast without sending a request.
                String exchangcode = exchangeEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(exchangcode)) {
                    getExchangeCouponData(exchangcode);
                } else {
                    Toast.makeText(Act_CouponList.this, "兑换码不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_couponlist);
        initViews();
    }


    /**
     * 兑换优惠券
     * @param exchangeCode 兑换码
     */
    private void getExchangeCouponData(String exchangeCode) {
        HashMap<String, String> exchangeParam = new HashMap<>();
        exchangeParam.put("userId", AccountManager.getInstance().getUserId());
        exchangeParam.put("couponCode", exchangeCode);
        // No dialog is supplied and the returned handle is not kept, so onTitleRightClick and
        // onDestroy do not cancel this request.
        HttpRequestManager.postRequest(URLConstant.COUPON_EXCHANGE, exchangeParam, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int errorType, String errorcode, String message) {
                Toast.makeText(Act_CouponList.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                // On success the list is reloaded so a newly redeemed coupon can appear, and the
                // input field is emptied for the next code.
                swipeRefreshListView.refresh();
                exchangeEdit.setText("");
            }
        });
    }

    /**
     * 获取优惠券 数据
     * @param flag 分为两个
     *             USABLE_FLAG = 0;
     *             HISTORY_FLAG = 1;
     */
    private void getData(final int flag) {
        String url = "";
        // Only USABLE_FLAG and HISTORY_FLAG select an endpoint; changeflag is only ever assigned
        // one of these two.
        if(flag == USABLE_FLAG) {
            url = URLConstant.COUPON_LIST_USABLE;
        } else if(flag == HISTORY_FLAG) {
            url = URLConstant.COUPON_LIST_HISTORY;
        }
        HashMap<String,String> couponParams = new HashMap<>();
        couponParams.put("userId", AccountManager.getInstance().getUserId());
        // pageNo is sent as the decimal string of the current page.
        couponParams.put("pageNo","" + page);

        cancelable = HttpRequestManager.postRequest_cancle(helper, url, couponParams, new NetWorkCallBack<CouponListEntity>(CouponListEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int errorType, String errorcode, String message) {
                Toast.makeText(Act_CouponList.this, message, Toast.LENGTH_SHORT).show();
                // The indicator is stopped and page stepped back: a load-more that moved page from
                // 2 to 3 and failed leaves it at 2, so the next load-more asks for 3 again.
                swipeRefreshListView.onRefreshFinish();
                page--;// the failed page is asked for again next time
                helper.hide();
            }

            @Override
            public void doSuccess(CouponListEntity entity) {
                helper.hide();
                List<CouponListEntity.Data.CouponEntity> list = entity.getData().getCoupons();
                // A non-empty page is appended, and the end-of-list state is passed once page
                // reaches pageCount, e.g. page 3 with pageCount 3 gives true along with the text
                // 没有更多了.
                if (list.size() > 0) {
                    emptyHelper.hide();
                    adapter.addItems(list,flag);
                    swipeRefreshListView.onRefreshFinish(page >= entity.getData().getPageCount(),"没有更多了");
                }else{
                    // An empty page shows the empty view only when nothing was loaded before, so
                    // an empty later page keeps the rows already on screen.
                    if(adapter.isEmpty()) {
                        emptyHelper.show();
                    }
                    swipeRefreshListView.onRefreshFinish();
                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the list is reloaded each time the screen comes back into view.
        swipeRefreshListView.refresh();
    }

    public void onTitleRightClick(View v) {
        hideSystemKeyBoard(v);
        emptyHelper.hide();
        helper.hide();
        // Any list request still pending for the current view is cancelled and its refresh
        // indicator stopped before the flag changes and the adapter is cleared.
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
                swipeRefreshListView.onRefreshFinish();
            }
            cancelable = null;
        }
        // Toggles between the two views: the titles swap, the adapter is emptied, the flag flips
        // and a reload starts; the redemption bar is visible only in the usable view.
        if(changeflag == USABLE_FLAG) {
            titlebar.setText("历史优惠券");
            titleright.setText("优惠券");
            adapter.clearData();
            changeflag = HISTORY_FLAG;
            swipeRefreshListView.refresh();
            exchangebg.setVisibility(View.GONE);
        }else if(changeflag == HISTORY_FLAG){
            titlebar.setText("优惠券");
            titleright.setText("历史优惠券");
            adapter.clearData();
            changeflag = USABLE_FLAG;
            swipeRefreshListView.refresh();
            exchangebg.setVisibility(View.VISIBLE);
        }
    }

    public void onTitleViewClick(View v) {
        finish();
    }


    @Override
    public void onLoadMoreData() {
        page ++;
        getData(changeflag);
    }

    @Override
    public void onRefreshData() {
        // A refresh restarts from page 1 with an empty adapter, so rows from the earlier load are
        // not kept.
        page = 1 ;
        adapter.clearData();
        getData(changeflag);
    }

    @Override
    public void onRefresh() {
        // A retry from the loading view goes through the list's own refresh.
        swipeRefreshListView.refresh();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a list request that is still pending when the screen is destroyed.
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
            }
            cancelable = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking is paired, started here and paused in onPause.
        MobclickAgent.onResume(this);//统计
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

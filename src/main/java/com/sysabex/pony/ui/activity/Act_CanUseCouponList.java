/*
 * Lets the user pick at most one coupon, either for a bus ticket or for a shuttle-bus order, and
 * returns the choice to the calling screen. The intent extras set the mode through flag (0 uses
 * busId, 1 uses orderId) and seed the current coupon. The mode decides which endpoint is queried
 * and which result code is sent back. After the list loads, the row whose id matches the seeded
 * coupon is pre-selected, and taps then toggle the selection. Leaving through the title view or
 * the back button returns whatever the selection fields hold, even if nothing was tapped.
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
import com.sysabex.pony.adapter.CanUseCouponListAdapter;
import com.sysabex.pony.bean.CouponListEntity;
import com.sysabex.pony.customview.ListViewEmptyHelper;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.LoadingHelper;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;

import java.util.HashMap;
import java.util.List;

/**
 * 可用优惠券列表
 */
public class Act_CanUseCouponList extends BaseActivity implements LoadingHelper.LoadingListener {

    private ImageView returnbtn;

    private TextView titlebar;

    private LoadingHelper helper;

    private ListViewEmptyHelper emptyHelper;

    private ListView listView;

    private CanUseCouponListAdapter adapter;

    private LoadingDialog loadingDialog;

    /**
     * 0 selects the bus request and result code, and 1 selects the shuttle-bus ones. Any other
     * value loads nothing and sets no result.
     */
    private int flag = 0;

    private String busId = "";

    private String orderId = "";

    /**
     * The four coupon fields hold the current selection. The values -1, -1.0, -1 and an empty name
     * mean no coupon. They start from the extras and go back unchanged if the user taps nothing.
     */
    private int couponId = -1;

    private double couponMoneynum = -1.0;

    private int couponMode = -1;

    private String couponName = "";

    /**
     * Index of the highlighted row, or -1 for none. It is also the toggle memory for clicks. The
     * list has no header, so click positions are adapter indices.
     */
    private int lastposition = -1;

    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so an absent flag means bus mode.
        flag = bundle.getInt("flag");
        if (flag == 0) {
            busId = bundle.getString("busId");
        } else if (flag == 1) {
            orderId = bundle.getString("orderId");
        }
        couponId = bundle.getInt("couponId");
        couponMoneynum = bundle.getDouble("couponMoney");
        couponMode = bundle.getInt("couponMode");
        couponName = bundle.getString("couponName");

        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("可用优惠券");
        listView = (ListView) findViewById(R.id.canuse_coupon_listview);
        adapter = new CanUseCouponListAdapter(this);
        listView.setAdapter(adapter);

        loadingDialog = new LoadingDialog(this);
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        emptyHelper = new ListViewEmptyHelper(this, findViewById(R.id.list_emptyview));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a new row copies that coupon into the selection fields. Tapping the
                // highlighted row again clears the highlight and the fields. For example, with ids
                // 3, 7 and 9 and row 1 selected, tapping row 1 resets couponId to -1, and tapping
                // row 2 sets it to 9.
                if (lastposition != position) {
                    adapter.setSelectPosition(position);
                    lastposition = position;
                    CouponListEntity.Data.CouponEntity couponEntity = adapter.getItem(position);
                    couponId = couponEntity.getCouponId();
                    couponMoneynum = couponEntity.getAmountDouble();
                    couponMode = couponEntity.getCouponMode();
                    couponName = couponEntity.getName();
                } else {
                    adapter.setSelectPosition(-1);
                    couponId = -1;
                    couponMoneynum = -1.0;
                    couponMode = -1;
                    couponName = "";
                    lastposition = -1;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_canuse_coupon_list);

        initViews();
        // If the needed id is empty, no request is made, and neither the list nor the empty view
        // changes.
        if (flag == 0) {
            if (!TextUtils.isEmpty(busId)) {
                getBusCanUseCouponData();
            }
        } else if (flag == 1) {
            if (!TextUtils.isEmpty(orderId)) {
                getShuttleBusCanUseCouponData();
            }
        }

    }

    private void getBusCanUseCouponData() {
        HashMap<String, String> usecouponparam = new HashMap<>();
        usecouponparam.put("userId", AccountManager.getInstance().getUserId());
        usecouponparam.put("busId", busId);

        HttpRequestManager.postRequest(helper, URLConstant.BUS_CANUSE_COUPON_LIST, usecouponparam, new NetWorkCallBack<CouponListEntity>(CouponListEntity.class) {

            @Override
            public Dialog getDialog() {
                // Both coupon requests give the same loading dialog to the callback.
                return loadingDialog;
            }

            @Override
            public void doFailure(int status, String errorcode, String message) {
                Toast.makeText(Act_CanUseCouponList.this, message, Toast.LENGTH_SHORT).show();
                helper.hide();
            }

            @Override
            public void doSuccess(CouponListEntity entity) {
                helper.hide();
                List<CouponListEntity.Data.CouponEntity> list = entity.getData().getCoupons();
                if (list.size() > 0) {
                    emptyHelper.hide();
                    // Finds the seeded coupon in the response. With an incoming couponId of 7 and
                    // ids 3, 7 and 9, lastposition becomes 1 and that index is passed to the
                    // adapter. If ids repeat, the last match wins. If nothing matches, the earlier
                    // lastposition is kept, which is -1 on the first load.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getCouponId() == couponId) {
                            lastposition = i;
                        }
                    }
                    adapter.addItems(list, lastposition);
                } else {
                    // The empty text is set just before the view is shown, and only when the
                    // adapter has no earlier rows.
                    if (adapter.isEmpty()) {
                        emptyHelper.setShowText("暂无可用优惠券").show();
                    }
                }
            }
        });
    }

    private void getShuttleBusCanUseCouponData() {
        HashMap<String, String> couponParams = new HashMap<>();
        couponParams.put("userId", AccountManager.getInstance().getUserId());
        couponParams.put("orderId", orderId);

        HttpRequestManager.postRequest(helper, URLConstant.SHUTTLEBUS_CANUSE_COUPON_LIST, couponParams, new NetWorkCallBack<CouponListEntity>(CouponListEntity.class) {

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int status, String errorcode, String message) {
                Toast.makeText(Act_CanUseCouponList.this, message, Toast.LENGTH_SHORT).show();
                helper.hide();
            }

            @Override
            public void doSuccess(CouponListEntity entity) {
                helper.hide();
                List<CouponListEntity.Data.CouponEntity> list = entity.getData().getCoupons();
                if (list.size() > 0) {
                    emptyHelper.hide();
                    // Same matching as the bus request, so a preset coupon is highlighted in
                    // shuttle-bus mode too.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getCouponId() == couponId) {
                            lastposition = i;
                        }
                    }
                    adapter.addItems(list, lastposition);
                } else {
                    if (adapter.isEmpty()) {
                        emptyHelper.setShowText("暂无可用优惠券").show();
                    }
                }
            }
        });
    }

    public void onTitleViewClick(View view) {
        // Sends the selection back with the result code declared by the caller's own screen for
        // this mode, then closes.
        Intent intentresult = new Intent();
        intentresult.putExtra("couponId", couponId);
        intentresult.putExtra("couponMoney", couponMoneynum);
        intentresult.putExtra("couponMode", couponMode);
        intentresult.putExtra("couponName", couponName);
        if (flag == 0) {
            setResult(Act_PayBusTicket.RESULTCODE, intentresult);
        } else if (flag == 1) {
            setResult(Act_ShuttleBus_PayTicket.RESULTCODE, intentresult);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the title view instead of calling super. In either mode the caller
        // gets the selection rather than the default cancelled result.
        Intent intentresult = new Intent();
        intentresult.putExtra("couponId", couponId);
        intentresult.putExtra("couponMoney", couponMoneynum);
        intentresult.putExtra("couponMode", couponMode);
        intentresult.putExtra("couponName", couponName);
        if (flag == 0) {
            setResult(Act_PayBusTicket.RESULTCODE, intentresult);
        } else if (flag == 1) {
            setResult(Act_ShuttleBus_PayTicket.RESULTCODE, intentresult);
        }
        finish();
    }

    @Override
    public void onRefresh() {
        // A retry from the loading helper repeats the same mode dispatch as onCreate.
        if (flag == 0) {
            if (!TextUtils.isEmpty(busId)) {
                getBusCanUseCouponData();
            }
        } else if (flag == 1) {
            if (!TextUtils.isEmpty(orderId)) {
                getShuttleBusCanUseCouponData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the pause call so the analytics SDK can time this page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

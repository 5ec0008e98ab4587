/*
 * Lets the user pick a boarding place and a destination, swap them, or rerun a past search, and
 * then posts both places' coordinates and names to the line-search endpoint. The picker screen
 * returns each place through onActivityResult under one of two request codes, and the result is
 * held in upstationEntity or downstationEntity. The title-right search needs both places set; it
 * sends the request, stores the pair in the history kept by AccountManager and refreshes the
 * history list. Tapping a history row sends the same request from the saved values and stores
 * nothing new. A non-empty result opens the results screen, and an empty one shows a toast.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.LineSearchHistoryAdapter;
import com.sysabex.pony.bean.SearchHistoryListEntity;
import com.sysabex.pony.bean.SearchLineListEntity;
import com.sysabex.pony.bean.SearchListEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 线路搜索页面。
 * 
 */

public class Act_LineSearch extends BaseActivity implements View.OnClickListener {

    /**
     * 上车地点功能标识，和Act_SelectStation联合使用。
     */
    public static final int REQUSETCODE_UPSTATION = 353;
    /**
     * 目的地点功能标识，和Act_SelectStation联合使用。
     */
    public static final int REQUSETCODE_DOWNSTATION = 354;
    /**
     * 点选车站列表返回Code
     */
    public static final int RESULTCODE = 352;
    // 顶部控件
    private ImageView returnbtn;
    private TextView titlebar;
    private TextView titleright;

    private ImageView custombtn;

    /**
     * Each stays null until the picker returns a place; a swap can move a null from one side to
     * the other, and the search button needs both to be non-null.
     */
    private SearchListEntity upstationEntity = null;
    private SearchListEntity downstationEntity = null;
    // 历史搜索控件
    private ListView listView_history;
    /**
     * Holds only the history rows; because headView sits at list position 0, a list position is
     * one higher than the adapter index.
     */
    private LineSearchHistoryAdapter adapter_history = null;
    // 页头、页脚
    private LinearLayout upStationBtn;
    private TextView upStationName;
    private LinearLayout downStationBtn;
    private TextView downStationName;
    private ImageView switchBtn;

    /**
     * Tapping it clears the history. Only initViews adds it to the list, so once it has been
     * removed, later history rows show without it.
     */
    private View footView;
    private View headView;

    // 加载框
    private LoadingDialog loadingDialog = null;

    // Activity句柄，方便管理。
    public static Act_LineSearch act_lineSearch_instans = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_linesearch);
        act_lineSearch_instans = Act_LineSearch.this;
        initViews();
    }

    private void initViews() {

        // 头部
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("线路搜索");

        titleright = (TextView) findViewById(R.id.top_title_right);
        titleright.setText("搜索");
        titleright.setTextColor(getResources().getColor(R.color.myorange));
        titleright.setVisibility(View.VISIBLE);

        loadingDialog = new LoadingDialog(this);

        // 页头 上车目的地
        upStationBtn = (LinearLayout) findViewById(R.id.linesearch_upStationbtn);
        upStationBtn.setOnClickListener(this);
        upStationName = (TextView) findViewById(R.id.linesearch_upStationName);

        downStationBtn = (LinearLayout) findViewById(R.id.linesearch_downStationbtn);
        downStationBtn.setOnClickListener(this);
        downStationName = (TextView) findViewById(R.id.linesearch_downStationName);

        switchBtn = (ImageView) findViewById(R.id.linesearch_switchStationbtn);
        switchBtn.setOnClickListener(this);

        // 绑定“搜索历史”页头、页脚相关。
        custombtn = (ImageView) findViewById(R.id.linesearch_custombtn);
        custombtn.setOnClickListener(this);

        // The header and footer are inflated without a parent and added before setAdapter, which
        // older Android versions require for ListView header and footer views.
        headView = LayoutInflater.from(this).inflate(R.layout.linesearch_list_headview, null);
        footView = LayoutInflater.from(this).inflate(R.layout.linesearch_list_footview, null);
        footView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 清空历史
                adapter_history.clearData();
                listView_history.removeFooterView(footView);
                AccountManager.getInstance().clearSearchHistory();
            }
        });
        // 绑定列表
        listView_history = (ListView) findViewById(R.id.linesearch_listview_history);
        listView_history.addHeaderView(headView);
        listView_history.addFooterView(footView);
        adapter_history = new LineSearchHistoryAdapter(Act_LineSearch.this);
        listView_history.setAdapter(adapter_history);
        // 更新搜索历史
        updateSearchHidtoryList();
        listView_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 请求搜索
                if (position > 0 && position <= adapter_history.getCount()) {
                    SearchHistoryListEntity historyListEntity = (SearchHistoryListEntity) adapter_history.getItem(position - 1);
                    getLineSearchListData(historyListEntity.getUpstation_longitude(), historyListEntity.getUpstation_latitue(),
                            historyListEntity.getUpstation_poiname(), historyListEntity.getDownstation_longitude(),
                            historyListEntity.getDownstation_latitue(), historyListEntity.getDownstation_poiname());
                }

            }
        });

    }

    /**
     * Replaces the adapter's rows with the full stored history when there is any, and otherwise
     * hides the list.
     */
    private void updateSearchHidtoryList() {
        if (AccountManager.getInstance().hasSearchHistory()) {
            listView_history.setVisibility(View.VISIBLE);
            List<SearchHistoryListEntity> listEntities = AccountManager.getInstance().getSearchHistory();
            adapter_history.setPositionEntities(listEntities);
        } else {
            // 隐藏整个列表
            listView_history.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying RESULTCODE is accepted, so a picker closed any other way leaves
        // the earlier choice and label unchanged.
        if (requestCode == REQUSETCODE_UPSTATION && resultCode == RESULTCODE) {
            upstationEntity = (SearchListEntity) data.getSerializableExtra("stationData");
            if (upstationEntity != null) {
                upStationName.setText(upstationEntity.getPoiname());
            }
        }
        if (requestCode == REQUSETCODE_DOWNSTATION && resultCode == RESULTCODE) {
            downstationEntity = (SearchListEntity) data.getSerializableExtra("stationData");
            if (downstationEntity != null) {
                downStationName.setText(downstationEntity.getPoiname());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.linesearch_upStationbtn:
            // 上车地点
            Intent upIntent = new Intent(this, Act_SelectStation.class);
            upIntent.putExtra("flag_station", Act_SelectStation.FLAG_LINESEARCH_UPSTATION);
            startActivityForResult(upIntent, REQUSETCODE_UPSTATION);
            break;
        case R.id.linesearch_downStationbtn:
            // 目的地点
            Intent downIntent = new Intent(this, Act_SelectStation.class);
            downIntent.putExtra("flag_station", Act_SelectStation.FLAG_LINESEARCH_DOWNSTATION);
            startActivityForResult(downIntent, REQUSETCODE_DOWNSTATION);
            break;
        case R.id.linesearch_switchStationbtn:
            // 切换上下车
            if (upstationEntity != null || downstationEntity != null) {
                SearchListEntity temp = upstationEntity;
                upstationEntity = downstationEntity;
                downstationEntity = temp;
                if (upstationEntity != null) {
                    upStationName.setText(upstationEntity.getPoiname());
                } else {
                    upStationName.setText("你在哪儿？");
                }
                if (downstationEntity != null) {
                    downStationName.setText(downstationEntity.getPoiname());
                } else {
                    downStationName.setText("你要去哪儿？");
                }
            }
            break;
        case R.id.linesearch_custombtn:
            // 个人定制
            if (JumpActControl.checkLoginStatus(this)) {
                JumpActControl.jumpActivity(this, "CustomLineActivity", null);
            } else {
                JumpActControl.jumpActivity(this, "LoginActivityByMainActivity", null);
            }
            break;
        }
    }

    /**
     * Builds the form parameters for one search. The coordinates become strings by concatenation,
     * so 116.4 is sent as "116.4", and the userId is taken from AccountManager.
     */
    private void getLineSearchListData(double startLng, double startLat, String startAddr, double endLng,
            double endLat, String endAddr) {
        HashMap<String, String> searchParams = new HashMap<String, String>();
        searchParams.put("userId", AccountManager.getInstance().getUserId());
        searchParams.put("startLng", startLng + "");
        searchParams.put("startLat", startLat + "");
        searchParams.put("startAddr", startAddr);
        searchParams.put("endLng", endLng + "");
        searchParams.put("endLat", endLat + "");
        searchParams.put("endAddr", endAddr);

        // getDialog hands the shared loadingDialog to the callback; a failure shows the server's
        // message as a toast.
        HttpRequestManager.postRequest(URLConstant.SHUTTLEBUS_LINESEARCH_LIST, searchParams,
                new NetWorkCallBack<SearchLineListEntity>(SearchLineListEntity.class) {

                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int statusCode, String errorcode, String message) {
                        Toast.makeText(Act_LineSearch.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doSuccess(SearchLineListEntity result) {
                        // A non-empty list is passed under the key "lineSearchData", which the
                        // results screen reads; an empty list only shows "暂无匹配线路。".
                        ArrayList<SearchLineListEntity.Data.SearchLineEntity> list = result.getData().getRbs();
                        if (list.size() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("lineSearchData", list);
                            JumpActControl.jumpActivity(Act_LineSearch.this, "LineSearchListActivity", bundle);
                        } else {
                            Toast.makeText(Act_LineSearch.this, "暂无匹配线路。", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    public void onTitleViewClick(View v) {
        finish();
    }

    /**
     * With both places set, the request goes out and the history entry is stored straight after
     * it, whatever the outcome of the request; the list is then refreshed so the new entry shows
     * and a hidden list appears. Otherwise only a toast is shown.
     */
    public void onTitleRightClick(View view) {
        if (upstationEntity != null && downstationEntity != null) {
            //调用搜索接口
            getLineSearchListData(upstationEntity.getLongitude(), upstationEntity.getLatitue(),
                    upstationEntity.getPoiname(), downstationEntity.getLongitude(), downstationEntity.getLatitue(),
                    downstationEntity.getPoiname());
            // 缓存查询记录
            SearchHistoryListEntity searchHistoryListEntity = new SearchHistoryListEntity(upstationEntity.getLatitue(), upstationEntity.getLongitude(), upstationEntity.getAddress(), upstationEntity.getPoiname(), downstationEntity.getLatitue(), downstationEntity.getLongitude(), downstationEntity.getAddress(), downstationEntity.getPoiname());
            AccountManager.getInstance().storeSerchHistory(searchHistoryListEntity);
            updateSearchHidtoryList();
        }else{
            Toast.makeText(this, "线路信息不完整。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (act_lineSearch_instans == this) {
            act_lineSearch_instans = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng analytics session calls are paired with onPause so that time on this screen is
        // tracked.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

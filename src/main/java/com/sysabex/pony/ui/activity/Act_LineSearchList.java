/*
 * Shows the lines found by the previous search, which arrive as a parcelable list in the intent
 * extra "lineSearchData", and reacts to a tapped line. A line with saleStatus 1 opens ticket
 * reservation with its rbId; any other status shows a stop-sale notice instead. A static field
 * points at the live instance and is cleared only when that same instance is destroyed.
 */
package com.sysabex.pony.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.SearchLineListAdapter;
import com.sysabex.pony.bean.SearchLineListEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.utils.Constans;

import java.util.ArrayList;

/**
 * 搜索结果列表
 * 
 */
public class Act_LineSearchList extends BaseActivity {

    // 顶部控件
    private ImageView returnbtn;
    private TextView titlebar;

    // 搜索线路列表控件
    private ListView listView;
    private SearchLineListAdapter adapter = null;

    // Activity句柄，方便管理。
    public static Act_LineSearchList act_lineSearchList_instans = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_linesearch_list);
        act_lineSearchList_instans = Act_LineSearchList.this;
        // Read without null checks, so the screen has to be started with this extra; the search
        // screen only starts it with a non-empty list.
        final ArrayList<SearchLineListEntity.Data.SearchLineEntity> searchLineEntities = getIntent().getExtras().getParcelableArrayList("lineSearchData");
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("线路搜索");

        listView = (ListView) findViewById(R.id.linesearch_list_listview);
        adapter = new SearchLineListAdapter(this);
        listView.setAdapter(adapter);
        if (searchLineEntities.size() > 0) {
            adapter.addItems(searchLineEntities);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the position is used directly as the adapter index.
                SearchLineListEntity.Data.SearchLineEntity searchLineEntity = adapter.getItem(position);
                // Only status 1 leads to reservation. The rbId is sent as a string and
                // isEnterprise as 0, and the stop-sale message falls back to a built-in text when
                // Constans.STOP_SALE_MSG is null or empty.
                if(searchLineEntity.getSaleStatus() == 1){
                    Bundle bundle =new Bundle();
                    bundle.putString("rbId", searchLineEntity.getRbId()+"");
                    bundle.putInt("isEnterprise", 0);
                    JumpActControl.jumpActivity(Act_LineSearchList.this, "ReserveTicketActivity", bundle);
                }else{
                    // 停售班次：提示不能购买
                    new AlertDialog.Builder(Act_LineSearchList.this).setMessage((TextUtils.isEmpty(Constans.STOP_SALE_MSG))?"该班次暂停售票，不能购买":Constans.STOP_SALE_MSG).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        
                        // The handler is empty because the AlertDialog closes itself when its
                        // button is pressed.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                }
            }
        });
    }

    public void onTitleViewClick(View view) {
        Act_LineSearchList.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handle only if no newer instance has replaced it.
        if (act_lineSearchList_instans == this) {
            act_lineSearchList_instans = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

/*
 * Loads the seat map for the rbId and ticket choice passed in the extras, lays the seats out in a
 * grid with the server's column count, and lets the user pick one usable seat or none. The extras
 * fill rbId, ticketType, the pay dates or package id, and the seat already chosen. getSeatData
 * sends these, and its callback sorts the positions into grid order before passing them to the
 * adapter with the current seatId. Taps update seatId and seatName, which the back handler returns
 * to the caller.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.SeatSelectListAdapter;
import com.sysabex.pony.bean.SeatSelectListEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.LoadingHelper;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 座位选择：按车辆座位图选择一个空座，返回 seatId / seatName（未选为随机）
 */
public class Act_SeatList extends BaseActivity implements LoadingHelper.LoadingListener {

    private ImageView returnbtn;
    private TextView titlebar;
    private TextView selectedSeatText;
    private GridView gridView;
    private SeatSelectListAdapter adapter;
    private LoadingDialog loadingDialog;
    private LoadingHelper helper;

    private String rbId;
    /**
     * A value of 1 sends the pay dates in the request; any other value sends the package id
     * instead.
     */
    private int ticketType;
    private ArrayList<String> payDateList;
    private long pkgId;
    /**
     * A seatId of 0 with an empty seatName means no seat is chosen. The click handler always
     * changes the two together.
     */
    private int seatId = 0;
    private String seatName = "";

    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("选择座位");
        selectedSeatText = (TextView) findViewById(R.id.seatlist_selectedseat);

        loadingDialog = new LoadingDialog(this);
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);

        gridView = (GridView) findViewById(R.id.seatlist_gridview);
        adapter = new SeatSelectListAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SeatSelectListEntity.Data.SeatPosition seat = (SeatSelectListEntity.Data.SeatPosition) adapter.getItem(position);
                // The adapter draws a taken seat (isBuy 0) with its buyer's picture, so only a
                // usable seat it draws as free can be chosen; tapping the chosen seat again
                // goes back to a random seat.
                if (seat.getUsable() != 1 || seat.getIsBuy() == 0) {
                    return;
                }
                // Tapping the seat already chosen clears the choice. With seatId 12, tapping
                // position 12 sets 0 and "", while tapping 15 takes 15 and its seat number.
                if (seat.getPositionId() == seatId) {
                    seatId = 0;
                    seatName = "";
                } else {
                    seatId = seat.getPositionId();
                    seatName = seat.getSeatNum();
                }
                // The whole grid is redrawn so that both the previous selection and the new one
                // are refreshed.
                adapter.setSelectSeatId(seatId);
                adapter.notifyDataSetChanged();
                showSelectedSeat();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_seatlist);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            rbId = bundle.getString("rbId");
            ticketType = bundle.getInt("ticketType");
            payDateList = bundle.getStringArrayList("payDateList");
            pkgId = bundle.getLong("pkgId");
            // getInt yields 0 when the key is absent, meaning no seat is chosen. The "" default on
            // seatName keeps the label at random even when the extra is missing or null.
            seatId = bundle.getInt("seatId");
            seatName = bundle.getString("seatName", "");
        }
        initViews();
        // The label shows the incoming choice before the seat request returns.
        showSelectedSeat();
        getSeatData();
    }

    private void showSelectedSeat() {
        selectedSeatText.setText("已选座位：" + (TextUtils.isEmpty(seatName) ? "随机" : seatName));
    }

    private void getSeatData() {
        HashMap<String, String> seatParams = new HashMap<>();
        seatParams.put("userId", AccountManager.getInstance().getUserId());
        seatParams.put("rbId", rbId);
        seatParams.put("ticketType", "" + ticketType);
        // Ticket type 1 sends the dates joined with commas, so ["a","b"] becomes "a,b"; a null
        // list sends an empty string.
        if (ticketType == 1) {
            seatParams.put("ticketDates", CommonUtils.appendStr(payDateList));
        } else {
            seatParams.put("packageId", "" + pkgId);
        }
        HttpRequestManager.postRequest(helper, URLConstant.SELECT_SEAT_LIST, seatParams, new NetWorkCallBack<SeatSelectListEntity>(SeatSelectListEntity.class) {
            @Override
            public Dialog getDialog() {
                // Hands the request manager the loading dialog built in initViews.
                return loadingDialog;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {
                Toast.makeText(Act_SeatList.this, message, Toast.LENGTH_SHORT).show();
                helper.hide();
            }

            @Override
            public void doSuccess(SeatSelectListEntity entity) {
                helper.hide();
                SeatSelectListEntity.Data.SeatInfo seatInfo = entity.getData().getSeat();
                // If the seat info is missing or its column count is 0 or less, the grid keeps its
                // current column setting.
                if (seatInfo != null && seatInfo.getColumnNum() > 0) {
                    gridView.setNumColumns(seatInfo.getColumnNum());
                }
                // the grid fills row by row: order the seats by row (y), then column (x)
                List<SeatSelectListEntity.Data.SeatPosition> seats = new ArrayList<>(entity.getData().getPostions());
                // For example, (x2,y1), (x1,y2), (x1,y1) sort to (x1,y1), (x2,y1), (x1,y2).
                // Sorting a copy leaves the entity's own list untouched.
                Collections.sort(seats, new Comparator<SeatSelectListEntity.Data.SeatPosition>() {
                    @Override
                    public int compare(SeatSelectListEntity.Data.SeatPosition s1, SeatSelectListEntity.Data.SeatPosition s2) {
                        return s1.getY() != s2.getY() ? s1.getY() - s2.getY() : s1.getX() - s2.getX();
                    }
                });
                // The current seatId is passed along so the adapter knows which seat was chosen
                // before this screen opened.
                adapter.addItems(seats, seatId);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A retry from the loading helper repeats the same request with the same extras.
        getSeatData();
    }

    /**
     * Both exits return result code 404 with the current choice (seatId 0 and an empty name mean
     * a random seat).
     */
    public void onTitleViewClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intentresult = new Intent();
        // Back always sets a result, so leaving without a tap still hands back the seat that came
        // in.
        intentresult.putExtra("seatId", seatId);
        intentresult.putExtra("seatName", seatName);
        setResult(Act_ReserveTicket.SEAT_RESULT_CODE, intentresult);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking is paired with this screen's visibility.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows a list of breakfast options passed in through the launching Intent and lets the user pick
 * at most one. Tapping the selected row again clears the choice. onCreate first builds the views,
 * then reads the "breakfastList" and "selectedBreakfast" extras, finds the preselected item's
 * index by id and hands the list and that index to the adapter. The click listener and the two
 * exit paths share lastposition and alreadlySelectedBreakfast. Both the title click and back
 * return the current choice, which may be null, under "alreadlySelectedBreakfast" with
 * Act_ReserveTicket.BREAKFAST_RESULT_CODE.
 */
package com.sysabex.pony.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.BreakfastListAdapter;
import com.sysabex.pony.bean.ShuttleBusDetailedEntity;
import com.sysabex.pony.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 文件描述：早餐列表页
 */
public class Act_BreakfastList extends BaseActivity {

    private ImageView returnbtn;
    private TextView titlebar;
    private ListView listView = null;
    private BreakfastListAdapter adapter = null;
    private ArrayList<ShuttleBusDetailedEntity.Data.Details.Breakfasts> arrayList = null;
    private ShuttleBusDetailedEntity.Data.Details.Breakfasts
            alreadlySelectedBreakfast = null;
    /**
     * Index of the selected row, or -1 for none; kept equal to the position last given to
     * adapter.setSelectPosition.
     */
    private int lastposition = -1;

    private void initViews () {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("早餐套餐");

        listView = (ListView) findViewById(R.id.breakfast_list_listview);
        adapter = new BreakfastListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works as a toggle. If row 2 is tapped while nothing is selected, lastposition
                // becomes 2. Tapping row 2 again resets the adapter, the field and lastposition to
                // -1, so leaving now returns no breakfast.
                if (lastposition != position) {
                    adapter.setSelectPosition(position);
                    lastposition = position;
                    // The item is read back through the adapter, so it is the same object the row
                    // displays.
                    alreadlySelectedBreakfast = (ShuttleBusDetailedEntity.Data.Details.
                            Breakfasts) parent.getItemAtPosition(position);
                } else {
                    adapter.setSelectPosition(-1);
                    alreadlySelectedBreakfast = null;
                    lastposition = -1;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_breakfastlist);

        initViews();

        ArrayList<ShuttleBusDetailedEntity.Data.Details.Breakfasts> arrayList =
                getIntent().
                        getParcelableArrayListExtra("breakfastList");

        alreadlySelectedBreakfast
                = (ShuttleBusDetailedEntity.Data.Details.Breakfasts) getIntent()
                .getParcelableExtra("selectedBreakfast");

        // With a missing or empty list the adapter gets no items, and only the incoming selection
        // is kept.
        if (arrayList != null && arrayList.size() > 0) {
            if (alreadlySelectedBreakfast != null) {
                // Matches by breakfast id and does not stop early, so if two rows share the id the
                // later index wins. If none matches, lastposition stays -1 and no row is
                // highlighted, though the incoming selection is still returned.
                for (int i = 0; i < arrayList.size(); i ++) {
                    if (arrayList.get(i).getBreakfastId()
                            == alreadlySelectedBreakfast.getBreakfastId()) {
                        lastposition = i;
                    }
                }

                adapter.addItems(arrayList, lastposition);
            } else {
                adapter.addItems(arrayList, -1);
            }
        }
    }

    /**
     * Same result as onBackPressed: the caller gets the current selection whichever way the screen
     * is left.
     */
    public void onTitleViewClick (View v) {
        Intent intentresult = new Intent();
        intentresult.putExtra("alreadlySelectedBreakfast", alreadlySelectedBreakfast);
        setResult(Act_ReserveTicket.BREAKFAST_RESULT_CODE,intentresult);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back also sets BREAKFAST_RESULT_CODE, so the caller receives the selection rather than a
        // cancelled result.
        Intent intentresult = new Intent();
        intentresult.putExtra("alreadlySelectedBreakfast", alreadlySelectedBreakfast);
        setResult(Act_ReserveTicket.BREAKFAST_RESULT_CODE,intentresult);
        finish();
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

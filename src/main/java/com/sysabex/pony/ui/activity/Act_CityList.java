/*
 * Shows the shared list of open cities sorted by pinyin, with a letter header at each new initial,
 * and hands the tapped city back to the caller as an activity result. onCreate copies
 * Constans.alreadlyOpenCityList, sorts the copy and gives it to CityListAdapter, or shows the
 * empty-state text when there are no cities. The item click builds the result intent and finishes,
 * and each finish plays the slide-out animation.
 */
package com.sysabex.pony.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.BaseListAdapter;
import com.sysabex.pony.bean.AlreadlyOpenCityListEntity;
import com.sysabex.pony.customview.ListViewEmptyHelper;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.utils.Constans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市选择：列出已开通城市（按拼音分组），选中后把城市名和 centerId 返回首页
 */
public class Act_CityList extends BaseActivity {

    private ImageView returnbtn;
    private TextView titlebar;
    private ListView listView;
    private CityListAdapter adapter;
    private ListViewEmptyHelper emptyHelper;

    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("选择城市");

        emptyHelper = new ListViewEmptyHelper(this, findViewById(R.id.list_emptyview));
        listView = (ListView) findViewById(R.id.citylist_listview);
        adapter = new CityListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to an adapter item because this list has no header
                // view.
                AlreadlyOpenCityListEntity.Data.AlreadlyOpenCityEntity city = adapter.getItem(position);
                Intent intentresult = new Intent();
                intentresult.putExtra("selectedcityname", city.getCityname());
                // The centerId goes in as a String extra through concatenation, so the receiver
                // must read it with getStringExtra, not getIntExtra.
                intentresult.putExtra("selectedcity_centerId", "" + city.getCenterId());
                setResult(Act_Main.CITYSELECT_RESULT_CODE, intentresult);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_citylist);
        initViews();

        // Act_Main refreshes the open cities just before opening this screen.
        List<AlreadlyOpenCityListEntity.Data.AlreadlyOpenCityEntity> cityList = new ArrayList<>();
        // Because the sort works on a copy, the shared static list keeps its order. A null shared
        // list gives an empty copy and the empty-state text.
        if (Constans.alreadlyOpenCityList != null) {
            cityList.addAll(Constans.alreadlyOpenCityList);
        }
        Collections.sort(cityList, new Comparator<AlreadlyOpenCityListEntity.Data.AlreadlyOpenCityEntity>() {
            @Override
            public int compare(AlreadlyOpenCityListEntity.Data.AlreadlyOpenCityEntity c1, AlreadlyOpenCityListEntity.Data.AlreadlyOpenCityEntity c2) {
                // This is case-sensitive String order on pinyin, so every city needs a non-null
                // pinyin. The adapter's letter headers depend on this order.
                return c1.getPinyin().compareTo(c2.getPinyin());
            }
        });
        if (cityList.size() > 0) {
            emptyHelper.hide();
            adapter.addItems(cityList);
        } else {
            emptyHelper.setShowText("暂无开通城市").show();
        }
    }

    public void onTitleViewClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish, so the exit animation plays on both ways out of the
        // screen: the item click and the title click.
        overridePendingTransition(0, R.anim.out_from_bottom);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking: onResume and onPause are paired so the analytics agent knows
        // when this screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A row shows its pinyin letter above the name when it is the first city of that letter.
     */
    static class CityListAdapter extends BaseListAdapter<AlreadlyOpenCityListEntity.Data.AlreadlyOpenCityEntity> {

        CityListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapterview_citylist, null);
            }
            TextView letter = (TextView) convertView.findViewById(R.id.adapter_citylist_letter);
            TextView name = (TextView) convertView.findViewById(R.id.adapter_citylist_name);
            // The first character of the pinyin is the group letter, so the pinyin must not be
            // empty.
            String initial = getItem(position).getPinyin().substring(0, 1);
            // Because the list is sorted, a letter appears only where the previous row starts with
            // a different one. For "baoding" then "beijing", only the first row shows "b".
            boolean firstOfLetter = position == 0 || !getItem(position - 1).getPinyin().startsWith(initial);
            letter.setText(initial);
            // Visibility is set on every bind because a recycled row may still show the header
            // from its earlier position.
            letter.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
            name.setText(getItem(position).getCityname());
            return convertView;
        }
    }
}

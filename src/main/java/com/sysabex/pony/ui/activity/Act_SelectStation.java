/*
 * An Android screen for picking a pickup or drop-off point on an AMap map, chosen by the
 * "flag_station" intent extra. Once the map loads, a timer draws the user's position from the
 * Constans values and then keeps it updated. Each time the camera stops moving, a POI search runs
 * within 1000 m of the map centre; it fills the lower list with the first row preselected. Typing
 * in the search box runs a city-limited keyword search into a dropdown, and picking an entry pans
 * the map, which in turn refreshes the nearby list. The right-hand button returns the selected row
 * to the caller, with a result code that depends on the flag.
 */
package com.sysabex.pony.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.PoiListAdapter;
import com.sysabex.pony.bean.SearchListEntity;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.utils.Constans;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Act_SelectStation extends BaseActivity implements AMap.OnMapLoadedListener,View.OnClickListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener, Inputtips.InputtipsListener {


    /**
     * Stays 0, which equals FLAG_UPSTATION, when the intent carries no "flag_station" extra.
     */
    private int flag = 0;
    /**
     * These four values arrive as the "flag_station" extra; they pick the search hint and the
     * result code used by onClick.
     */
    public static int FLAG_UPSTATION = 0;
    public static int FLAG_DOWNSTATION = 1;
    public static int FLAG_LINESEARCH_UPSTATION = 2;
    public static int FLAG_LINESEARCH_DOWNSTATION = 3;

    private static final String LOCATION_MARKER_FLAG = "mylocation";

    private MapView mMapView = null;
    private AMap aMap = null;
    private Marker mLocMarker;

    private Circle mCircle;
    /**
     * False until the first timer tick, which creates the circle and marker; later ticks only move
     * them.
     */
    private boolean isFirstLoc = false;

    private ListView listView;
    private PoiListAdapter adapter;
    private PoiListAdapter adapter_search;

    private ImageView returnbtn;
    private RelativeLayout myloctionbtn;
    private TextView completebtn;

    private EditText editSearch;


    /**
     * Mirrors the adapter's selected row so that tapping the same row again does nothing; -1 means
     * no row is selected.
     */
    private int lastposition = -1;

    private ListView editSearchListView;
    private LinearLayout editSearch_bg;

    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * While true, the right-hand button only dismisses the keyboard instead of returning a result.
     */
    private boolean isEditFouse = false;

    private boolean isChangeMap = true;//防止地图滑动回调多次
    @Override
    public void onMapLoaded() {
        // Ticks start at once and repeat every 8000 ms; starting them here means aMap is ready
        // before the first tick adds overlays.
        timer.schedule(timerTask, 0, 8000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_selectstation);

        // Falls back to the field's current value, 0, if the extra is missing.
        flag = getIntent().getIntExtra("flag_station", flag);
        mMapView = (MapView) findViewById(R.id.selectstation_mapview);
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);


        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        initViews();

    }

    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        returnbtn.setOnClickListener(this);

        editSearch = (EditText) findViewById(R.id.top_title_search);
        completebtn = (TextView) findViewById(R.id.top_title_right);
        completebtn.setOnClickListener(this);
        // Flags outside 0 to 3 leave the hint unset.
        if (flag == FLAG_UPSTATION || flag == FLAG_LINESEARCH_UPSTATION) {
            editSearch.setHint("选择上车地址");
        } else if (flag == FLAG_DOWNSTATION || flag == FLAG_LINESEARCH_DOWNSTATION) {
            editSearch.setHint("选择下车地址");
        }
        editSearch_bg = (LinearLayout) findViewById(R.id.selectstation_editSearchbg);
        editSearchListView = (ListView) findViewById(R.id.selectstation_editSearch_ListvIew);
        // Keyword and dropdown results go to adapter_search; nearby results for the main list go
        // to adapter.
        adapter_search = new PoiListAdapter(this, false);
        editSearchListView.setAdapter(adapter_search);

        myloctionbtn = (RelativeLayout) findViewById(R.id.selectstation_location_btn);
        myloctionbtn.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.selectstation_listview);
        adapter = new PoiListAdapter(this, true);
        listView.setAdapter(adapter);
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The map is drawn on the main thread, so the timer hands each tick to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LatLng latlng = new LatLng(Constans.MYLAT, Constans.MYLNG);
                        // The first tick adds the circle and marker and zooms to level 16. Each
                        // later tick reuses mCircle and mLocMarker, so addCircle and addMarker run
                        // only once.
                        if (!isFirstLoc) {
                            isFirstLoc = true;
                            addCircle(latlng, Constans.MYACCURACY);
                            addMarker(latlng);
                            aMap.animateCamera(CameraUpdateFactory
                                    .newLatLngZoom(latlng, 16.0f));

                        } else {
                            mCircle.setCenter(latlng);
                            mCircle.setRadius(Constans.MYACCURACY);
                            mLocMarker.setPosition(latlng);
                        }
                    }
                });
            }
        };

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit starts its own keyword search, including one for an empty box after
                // deleting. Each reply clears the dropdown before filling it, so the last reply to
                // arrive is what shows.
                String newText = s.toString();
                keyWordPoiListData(newText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isEditFouse = hasFocus;
                // Focus on the box opens the dropdown and relabels the right-hand button as
                // cancel; losing focus hides it and restores the done label.
                if (hasFocus) {
                    editSearch_bg.setVisibility(View.VISIBLE);
                    completebtn.setText("取消");
                } else {
                    editSearch_bg.setVisibility(View.GONE);
                    completebtn.setText("完成");
                }
            }
        });
        editSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read before clearData empties the adapter. isChangeMap is left true,
                // so when the pan finishes, onCameraChangeFinish searches around the chosen place
                // and refills the main list.
                SearchListEntity entity = adapter_search.getItem(position);
                adapter_search.clearData();
                editSearch_bg.setVisibility(View.GONE);
                editSearch.clearFocus();
                hideSystemKeyBoard(view);
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(entity.getLatitue(), entity.getLongitude())));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Because onPoiSearched sets lastposition to 0, tapping the preselected first row
                // is ignored.
                if (lastposition == i) {
                    return;
                } else {
                    adapter.setSelectPosition(i);
                    adapter.notifyDataSetChanged();
                    lastposition = i;
                    SearchListEntity entity = adapter.getItem(i);
                    // Clearing the flag stops the pan's camera-finish callback from starting a
                    // nearby search that would replace the list being picked from; onFinish sets
                    // it back.
                    isChangeMap = false;
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(entity.getLatitue(), entity.getLongitude())), new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            isChangeMap = true;
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });


    }


    private void searchPoiListData() {
        // The empty keyword is limited only by city code, the 1000 m bound and the first page of
        // 20 items. Results go to this activity's onPoiSearched, not to poiSearchListener.
        PoiSearch.Query query = new PoiSearch.Query("", "", Constans.CITYCODE);
        query.setCityLimit(true);
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // The search centre is the camera target at call time, which is the spot where the camera
        // just stopped.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(aMap.getCameraPosition().target.latitude, aMap.getCameraPosition().target.longitude), 1000));
        poiSearch.searchPOIAsyn();
    }

    /**
     * A separate listener keeps keyword results in the dropdown and away from the main nearby
     * list.
     */
    private PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult poiResult, int rCode) {
            // Cleared before the code check, so a failed or empty reply leaves the dropdown empty.
            adapter_search.clearData();
            if (rCode == 1000) {
                if (poiResult != null) {
                    ArrayList<PoiItem> items = poiResult.getPois();
                    if (items != null) {
                        List<SearchListEntity> list = new ArrayList<SearchListEntity>();
                        for (PoiItem item : items) {
                            SearchListEntity searchListEntity = new SearchListEntity(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), item.getSnippet(), item.getTitle());
                            list.add(searchListEntity);
                        }
                        adapter_search.addItems(list);
                    }
                }
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {
        }
    };


    private void keyWordPoiListData(String keyWord) {
        // Unlike searchPoiListData, this search has no distance bound, only the city limit, with
        // up to 20 results.
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "", Constans.CITYCODE);
        query.setCityLimit(true);
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(poiSearchListener);
        poiSearch.searchPOIAsyn();
    }


    private void addMarker(LatLng latlng) {
        // The null check keeps a single position marker; the 0.5/0.5 anchor centres the icon on
        // the coordinate.
        if (mLocMarker == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.mylocation_map_img);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MarkerOptions options = new MarkerOptions();
            options.icon(descriptor);
            options.anchor(0.5F, 0.5F);
            options.draggable(false);
            options.position(latlng);
            options.title(LOCATION_MARKER_FLAG);
            options.infoWindowEnable(false);
            this.mLocMarker = this.aMap.addMarker(options);
            this.mLocMarker.setClickable(false);
        }
    }


    /**
     * Each call adds a new circle and overwrites mCircle; the timer calls it only on its first
     * tick.
     */
    private void addCircle(LatLng latlng, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1.0F);
        options.fillColor(this.getResources().getColor(R.color.locaitonfillcolor));
        options.strokeColor(this.getResources().getColor(R.color.locaitonstrokecolor));
        options.center(latlng);
        options.radius(radius);
        this.mCircle = this.aMap.addCircle(options);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Cancelling the timer and task stops ticks from posting map updates after the MapView is
        // destroyed.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView requires its lifecycle calls to be forwarded; onCreate, onPause,
        // onSaveInstanceState and onDestroy do the same.
        mMapView.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outStates) {
        super.onSaveInstanceState(outStates);
        mMapView.onSaveInstanceState(outStates);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_title_back:
                finish();
                break;
            case R.id.top_title_right:
                // While the box has focus, this button acts as cancel: focus leaves, the focus
                // listener hides the dropdown, and nothing is returned.
                if (isEditFouse) {
                    editSearch.clearFocus();
                    hideSystemKeyBoard(view);
                } else {
                    // With no selected row the activity finishes without setResult, so the caller
                    // gets Android's default cancelled result.
                    if (adapter.getSelectPosition() != -1) {
                        Intent intent = new Intent();
                        intent.putExtra("stationData", adapter.getItem(adapter.getSelectPosition()));

                        // For example, flag 2 or 3 answers Act_LineSearch with its RESULTCODE,
                        // while flags 0 and 1 use Act_AddCustomLine's up- or down-station codes.
                        if (flag == FLAG_UPSTATION) {
                            setResult(Act_AddCustomLine.UPSTATION_RESULTCODE, intent);
                        } else if (flag == FLAG_DOWNSTATION) {
                            setResult(Act_AddCustomLine.DOWNSTATION_RESULTCODE, intent);
                        } else if (flag == FLAG_LINESEARCH_UPSTATION || flag == FLAG_LINESEARCH_DOWNSTATION) {
                            setResult(Act_LineSearch.RESULTCODE, intent);
                        }
                    }
                    finish();
                }

                break;
            case R.id.selectstation_location_btn:
                // A move with no animation; since isChangeMap is normally true, the camera-finish
                // callback then lists places around the user's own position.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Constans.MYLAT, Constans.MYLNG)));
                break;

        }
    }


    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        //列表结果回调
        adapter.clearData();
        // The selection resets before the code check, so a failed search leaves nothing selected,
        // and Done then returns no result.
        adapter.setSelectPosition(-1);
        lastposition = -1;
        if (rCode == 1000) {
            if (poiResult != null) {
                ArrayList<PoiItem> items = poiResult.getPois();
                if (items != null && !items.isEmpty()) {
                    // Each fresh result set marks the first row as selected, and lastposition is
                    // kept equal to it, so Done returns the nearest match without any tap. With
                    // no rows nothing stays selected, so Done closes without a result.
                    lastposition = 0;
                    adapter.setSelectPosition(0);
                    List<SearchListEntity> list = new ArrayList<SearchListEntity>();
                    for (PoiItem item : items) {
                        SearchListEntity searchListEntity = new SearchListEntity(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), item.getSnippet(), item.getTitle());
                        list.add(searchListEntity);
                    }
                    adapter.addItems(list);

                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // False only while a list-tap pan is running, so only user drags, dropdown picks and the
        // location button trigger a new nearby search.
        if (isChangeMap) {
            searchPoiListData();
        }
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        //输入提示回调
        adapter_search.clearData();
        // Any code other than 1000 leaves the dropdown empty, because it was cleared just above.
        if (rCode == 1000) {
            List<SearchListEntity> searchListEntities = new ArrayList<SearchListEntity>();
            for (Tip tip : list) {
                // Tips without an address or a coordinate are dropped, because each entity needs a
                // point to pan the map to.
                if (!TextUtils.isEmpty(tip.getAddress()) && tip.getPoint() != null) {
                    SearchListEntity searchListEntity = new SearchListEntity(tip.getPoint().getLatitude(), tip.getPoint().getLongitude(), tip.getAddress(), tip.getName());
                    searchListEntities.add(searchListEntity);
                }
            }
            adapter_search.addItems(searchListEntities);
        }
    }

}

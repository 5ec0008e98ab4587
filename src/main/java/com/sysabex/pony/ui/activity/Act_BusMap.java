/*
 * Shows an AMap map with the user's position and the stations of running bus lines, and lets the
 * user open a bus's ticket popup and see its route. onCreate sets up the map and makes this
 * activity the listener for map load, info windows, map clicks and marker clicks. onStart fetches
 * the running lines; only the first successful response adds station markers, each tagged with its
 * bus id. Later responses just replace the list that the popup and marker clicks read. After the
 * map loads, a timer moves a location circle and marker from Constans.MYLAT/MYLNG/MYACCURACY every
 * 8 seconds. A marker click highlights the station and fetches the route of its line when that
 * line's route is not already drawn.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.bean.BusRunLineListEntity;
import com.sysabex.pony.bean.LineMapDataEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.BusETicketDialog;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.Constans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_BusMap extends BaseActivity implements AMap.OnMapLoadedListener,
                                                                AMap.InfoWindowAdapter,
                                                                AMap.OnMapClickListener,
                                                                AMap.OnMarkerClickListener {

    private MapView mMapView = null;
    private AMap aMap = null;
    /**
     * False until the first timer tick creates the location circle and marker; later ticks only
     * move them.
     */
    private boolean isFirstLoc = false;
    /**
     * Title given to the user's own location marker.
     */
    private static final String LOCATION_MARKER_FLAG = "mylocation";
    /**
     * Static reference to the live screen, set in onCreate and cleared in onDestroy.
     */
    public static Act_BusMap act_busMap_instance = null;
    private ImageView returnbtn;
    private ImageView titleright;
    private TextView titlebar;
    private RelativeLayout mylocationbtn;
    private Marker mLocMarker;
    private Circle mCircle;
    /**
     * The timer and its task are created in initViews, started in onMapLoaded and cancelled in
     * onDestroy.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Null until the first successful line-list response; that null check decides whether station
     * markers get drawn.
     */
    private List<BusRunLineListEntity.Data.BusRunLineEntity>
            busRunLineEntityList = null;
    /**
     * Station marker currently shown with the selected icon, or null when none is highlighted.
     */
    private Marker recordLastMarker = null;
    /**
     * Route currently drawn; at most one is kept on the map.
     */
    private Polyline maplinedataPolyline = null;
    /**
     * Line id of the route drawn by the last successful request; empty when no route is counted as
     * drawn.
     */
    private String recordLineId = "";
    private LoadingDialog loadingDialog = null;

    private void initViews () {
        returnbtn = (ImageView) findViewById(R.id.top_title_back1);
        titlebar = (TextView) findViewById(R.id.top_title_title1);
        titlebar.setText("小马巴士");

        titleright = (ImageView) findViewById(R.id.top_title_right1);
        titleright.setImageResource(R.mipmap.listbtn_img);
        titleright.setVisibility(View.VISIBLE);

        loadingDialog = new LoadingDialog(this);
        mylocationbtn = (RelativeLayout) findViewById(R.id.bus_map_location_btn);

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The map is drawn on the main thread, so the timer hands each tick to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LatLng location = new LatLng(Constans.MYLAT, Constans.MYLNG);
                        // The else branch relies on mCircle and mLocMarker, which exist only after
                        // this first pass.
                        if (!isFirstLoc) {
                            isFirstLoc = true;
                            addCircle(location, Constans.MYACCURACY);// 添加定位精度圆
                            addMarker(location);// 添加定位图标
                            // The camera is zoomed to level 14 on the first fix only, so later
                            // ticks never pull the view away from where the user panned.
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 14));
                        } else {
                            // Later ticks update the existing overlays instead of adding new ones.
                            mCircle.setCenter(location);
                            mCircle.setRadius(Constans.MYACCURACY);
                            mLocMarker.setPosition(location);
                        }
                    }
                });
            }
        };

        mylocationbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeLatLng recentres on the latest stored position without changing the zoom.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Constans.MYLAT, Constans.MYLNG)));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_bus_map);
        // The static reference is set before anything else on this screen is built.
        act_busMap_instance = this;
        initViews();
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bus_map_mapView);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);

        // On a new instance aMap is still null here, so this takes the map from the view.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        aMap.setOnMapLoadedListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);

        // Zoom buttons, rotation and tilt are turned off, leaving a flat, north-up map.
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);
    }

    /**
     * 添加Marker到地图中。
     */
    private void addMarker(LatLng latlng) {
        // At most one location marker is made; later calls return at once.
        if (mLocMarker != null) {
            return;
        }
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.mylocation_map_img);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        // Centre anchor puts the icon's middle on the position, matching the accuracy circle's
        // centre.
        options.anchor(0.5f,0.5f);
        options.draggable(false);
        options.position(latlng);
        options.title(LOCATION_MARKER_FLAG);
        // The location marker has no info window and cannot be clicked, so it never reaches
        // getInfoWindow or onMarkerClick.
        options.infoWindowEnable(false);
        mLocMarker = aMap.addMarker(options);
        mLocMarker.setClickable(false);
    }

    /**
     * Each call adds a new circle; the isFirstLoc check limits it to one call.
     */
    private void addCircle(LatLng latlng, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(getResources().getColor(R.color.locaitonfillcolor));
        options.strokeColor(getResources().getColor(R.color.locaitonstrokecolor));
        options.center(latlng);
        options.radius(radius);
        mCircle = aMap.addCircle(options);
    }

    /**
     * {@link BusRunLineListEntity.Data.BusRunLineEntity}
     * 获取所有运行中的线路数据
     */
    private void getBusRunLineListData () {
        HashMap<String,String> runlineParams = new HashMap<>();
        runlineParams.put("userId", AccountManager.getInstance().getUserId());
        HttpRequestManager.postRequest(URLConstant.BUSRUNLINE_LIST, runlineParams,
                new NetWorkCallBack<BusRunLineListEntity>(BusRunLineListEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return null;
                    }

                    @Override
                    public void doFailure(int status, String errorcode, String message) {
                        Toast.makeText(Act_BusMap.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doSuccess(BusRunLineListEntity entity) {
                        // Markers are added only while the list is still null. After a refresh,
                        // for example after a ticket check, only the list is swapped, so popups
                        // show fresh ticket state while the markers stay as first drawn.
                        if (busRunLineEntityList == null) {
                            busRunLineEntityList = entity.getData().getLineList();
                            if (busRunLineEntityList.size() > 0) {
                                for (int i = 0; i < busRunLineEntityList.size(); i ++) {
                                    addBusLineStationMarker(busRunLineEntityList
                                            .get(i));
                                }
                            }
                        } else {
                            busRunLineEntityList = entity.getData().getLineList();
                        }
                    }
                });
    }

    private void addBusLineStationMarker (BusRunLineListEntity.Data.BusRunLineEntity
                                                  busRunLineEntity) {
        List<BusRunLineListEntity.Data.BusRunLineEntity.Stations> stationsList =
                busRunLineEntity.getStations();

        // One marker per station. Its title is the station name, shown in the popup, and it
        // carries the bus id that links it back to its line.
        if (stationsList.size() > 0) {
            for (int i = 0; i < stationsList.size(); i ++) {
                MarkerOptions stationOpt = new MarkerOptions();
                stationOpt.anchor(0.5f,0.5f);
                stationOpt.position(new LatLng(stationsList.get(i).getLatitude(),
                        stationsList.get(i).getLongitude()));

                stationOpt.icon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_noselected_img));
                stationOpt.title(stationsList.get(i).getStationName());
                Marker marker = aMap.addMarker(stationOpt);
                // The bus id is stored as the marker object and cast back to Long in getInfoWindow
                // and onMarkerClick.
                marker.setObject(busRunLineEntity.getBusId());
            }
        }
    }

    public void onTitleimgViewClick(View view) {
        finish();
    }

    public void onTitleRightimgClick (View v) {
        // Opens the running-line list screen through JumpActControl with no extras.
        JumpActControl.jumpActivity(this, "BusRunLineActivity", null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, such as after returning from payment or
        // login, so ticket state is refetched.
        getBusRunLineListData();
    }

    /**
     * 地图加载完成事件回调
     */
    @Override
    public void onMapLoaded() {
        // First tick at once, then every 8000 ms.
        timer.schedule(timerTask, 0, 8000);
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        View infowindowView = LayoutInflater.from(this).inflate(R.layout.infowindow_bus_payticket,
                null);
        TextView busNo = (TextView) infowindowView.findViewById(R.id.infowindow_bus_busNo);
        TextView stationName =(TextView) infowindowView.findViewById(R.id.infowindow_bus_currentStationName);
        TextView runTime = (TextView) infowindowView.findViewById(R.id.infowindow_bus_runTime);
        RelativeLayout paybtn = (RelativeLayout) infowindowView.findViewById(R.id.infowindow_bus_paybtn);
        TextView paybtnText = (TextView) infowindowView.findViewById(R.id.infowindow_bus_paybtn_text);

        // A marker without an object leaves the popup unfilled.
        Long busId = (Long) marker.getObject();
        if (busId != null) {
            for (final BusRunLineListEntity.Data.BusRunLineEntity busRunLineEntity : busRunLineEntityList) {
                // Every line with this bus id is applied in turn, so if several match, the last
                // one's data shows.
                if (busRunLineEntity.getBusIdLong() == busId.longValue()) {
                    // A ticket with an id gets the check-ticket label on the red background. No
                    // ticket, or a ticket without an id, gets the buy label on the orange
                    // background.
                    if (busRunLineEntity.getTicketInfo() != null) {
                        if (busRunLineEntity.getTicketInfo().getTicketId() != null) {
                            paybtnText.setText("验票");
                            paybtn.setBackgroundResource(R.drawable.redsolid_rightcorner_selector);
                        } else {
                            paybtnText.setText("购票");
                            paybtn.setBackgroundResource(R.drawable.orangesolid_rightcorner_selector);
                        }
                    } else {
                        paybtnText.setText("购票");
                        paybtn.setBackgroundResource(R.drawable.orangesolid_rightcorner_selector);
                    }

                    busNo.setText(busRunLineEntity.getBusName());
                    stationName.setText(marker.getTitle());
                    runTime.setText(busRunLineEntity.getRunStartTime() + "-" + busRunLineEntity.getRunEndTime());

                    // The button first clears the highlighted station. Without login it opens the
                    // login screen. With a ticket id it shows the e-ticket dialog; otherwise it
                    // opens the payment screen with this line passed as a Serializable.
                    paybtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (recordLastMarker != null) {
                                recordLastMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_noselected_img));
                                recordLastMarker.hideInfoWindow();
                                recordLastMarker = null;
                            }

                            if (JumpActControl.checkLoginStatus(Act_BusMap.this)) {
                                if (busRunLineEntity.getTicketInfo() != null) {
                                    if (busRunLineEntity.getTicketInfo().getTicketId() != null) {

                                        BusETicketDialog busETicketDialog = new BusETicketDialog(Act_BusMap.this,
                                                busRunLineEntity.getTicketInfo());

                                        busETicketDialog.setOnCheckTicketSucListener(new BusETicketDialog.OnCheckTicketSucListener() {
                                            @Override
                                            public void onCheckTicketSuc() {
                                                 // A successful check refetches the line list, so the
                                                 // next popup shows the updated ticket state.
                                                 getBusRunLineListData();
                                            }
                                        });

                                        busETicketDialog.show();
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("busRunLineEntity", busRunLineEntity);
                                        JumpActControl.jumpActivity(Act_BusMap.this, "PayBusTicketActivity", bundle);
                                    }
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("busRunLineEntity", busRunLineEntity);
                                    JumpActControl.jumpActivity(Act_BusMap.this, "PayBusTicketActivity", bundle);
                                }
                            } else {
                                JumpActControl.jumpActivity(Act_BusMap.this, "LoginActivityByMainActivity",
                                        null);
                            }
                        }
                    });
                }
            }
        }

        return infowindowView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // All popup content comes from getInfoWindow.
        return null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map restores the highlighted station's normal icon and closes its popup.
        if (recordLastMarker != null) {
            recordLastMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_noselected_img));
            recordLastMarker.hideInfoWindow();
            recordLastMarker = null;
        }
    }

    /**
     * Requests the route of one line, keyed by its id. recordLineId is set only on success, so
     * after a failure the next tap on that line asks again.
     */
    private void getLineMapData (final String lineId) {
        HashMap<String, String> lineParams = new HashMap<>();
        lineParams.put("userId", AccountManager.getInstance().getUserId());
        lineParams.put("pType", "3");
        lineParams.put("pValue", lineId);

        HttpRequestManager.postRequest(URLConstant.GET_LINE_MAPDATA, lineParams,
                new NetWorkCallBack<LineMapDataEntity>(LineMapDataEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return null;
                    }

                    @Override
                    public void doFailure(int status, String errorcode, String message) {
                        Toast.makeText(Act_BusMap.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doSuccess(LineMapDataEntity entity) {
                        recordLineId = lineId;
                        if (entity.getData() != null) {
                            drawLineToMap(entity.getData().getMapData());
                        }
                    }
                });
    }

    /**
     * mapData is a JSON array of objects with "lat" and "lng". A parse error stops the loop but
     * keeps earlier points: for [{"lat":1,"lng":2},{"lat":3}], the second entry lacks "lng", so
     * only one point is drawn.
     */
    private void drawLineToMap (String mapData) {
        List<LatLng> latLngList = new ArrayList<LatLng>();
        try {
            JSONArray jsonArray = new JSONArray(mapData);
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LatLng latLng = new LatLng(jsonObject.getDouble("lat"), jsonObject.getDouble("lng"));
                latLngList.add(latLng);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no points the current route is left as it is.
        if (latLngList.size() > 0) {
            // 绘制线路轨迹
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.setUseTexture(true);
            polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.polyline_texture_default_img));
            polylineOptions.width(32);
            polylineOptions.setPoints(latLngList);

            // An earlier request's route is taken off first, so only one route shows.
            if (maplinedataPolyline != null) {
                maplinedataPolyline.remove();
            }
            maplinedataPolyline = aMap.addPolyline(polylineOptions);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view must be destroyed along with the activity to release its resources.
        mMapView.onDestroy();
        // The static reference is cleared only if it still points to this instance, so a newer
        // screen's reference survives.
        if (act_busMap_instance == this) {
            act_busMap_instance = null;
        }
        // Cancelling stops ticks that would otherwise keep updating overlays on a destroyed map.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The map view is resumed and paused in step with the activity.
        mMapView.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its own state with the activity's.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The previous station only gets its normal icon back here; the map replaces its popup
        // with the new marker's.
        if (recordLastMarker != null) {
            recordLastMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_noselected_img));
            recordLastMarker = null;
        }

        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_selected_img));
        recordLastMarker = marker;

        Long busId = (Long) marker.getObject();
        if (busId != null) {
            for (BusRunLineListEntity.Data.BusRunLineEntity busRunLineEntity : busRunLineEntityList) {
                if (busRunLineEntity.getBusIdLong() == busId.longValue()) {
                    if (busRunLineEntity.getLineId() != null
                            && !busRunLineEntity.getLineId().toString().equals(recordLineId)) {
                        recordLineId = "";
                        if (maplinedataPolyline != null) {
                            maplinedataPolyline.remove();
                            maplinedataPolyline = null;
                        }
                        getLineMapData(busRunLineEntity.getLineId().toString());
                    }
                }
            }
        }

        // Returning false keeps the map's default marker-click handling, which opens the popup
        // built by getInfoWindow.
        return false;
    }
}

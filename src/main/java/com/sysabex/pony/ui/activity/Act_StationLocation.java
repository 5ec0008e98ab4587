/*
 * Shows a shuttle-bus route on an AMap map, starting from the stations, selected station, route id
 * and car id passed in the launching Intent. Nothing is drawn until the map reports it has loaded.
 * The screen then centres on the selected station, adds a marker for each station, fetches and
 * draws the route line, and, unless flagged as enterprise, either polls the car's live position or
 * parks a car marker on the first station. One shared selection, selectedMarker, is moved by
 * marker and map taps. Its info window also fills a bottom details panel, and the navigation and
 * panorama buttons read the station attached to that selection.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.dd.ShadowLayout;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.bean.CarRealTimePositionEntity;
import com.sysabex.pony.bean.LineMapDataEntity;
import com.sysabex.pony.bean.ShuttleBusDetailedEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.controller.JumpMapControl;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.MapSelectDialog;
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

/**
 * 站点定位
 */
public class Act_StationLocation extends BaseActivity implements
        AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, AMap.OnMapClickListener, MapSelectDialog.OnMapSelectClickListener {
    private ImageView returnbtn;
    private TextView titlebar;
    private ShadowLayout stationInfo;
    private TextView stationnumber, stationName, stationAddr, navibtn, realImgbtn;
    private MapView mMapView = null;
    private AMap aMap = null;
    /**
     * Route stations from the Intent; when null, onMapLoaded skips marker creation, and
     * startLat/startLng stay 0.
     */
    private ArrayList<ShuttleBusDetailedEntity.Data.Details.Stations> stationsList = null;
    /**
     * Station chosen on entry; it sets the first camera position and which marker starts
     * highlighted.
     */
    private ShuttleBusDetailedEntity.Data.Details.Stations selectedStation = null;
    /**
     * Currently highlighted marker, shared by the click handlers, the panorama button and the
     * navigation callbacks, which cast its attached object to Stations.
     */
    private Marker selectedMarker = null;
    private String rbId = "";
    /**
     * A value of 1 stops onMapLoaded from showing any car marker at all.
     */
    private int isEnterprise = 0;
    /**
     * 0 means there is no car to track: the timer task then does nothing, and onMapLoaded places
     * the car marker on the start station instead.
     */
    private long carId = 0;
    /**
     * Coordinates of the station with sequence 1, filled in by addViaStationMarker; 0 in either
     * value is treated as "no start station found".
     */
    private double startLat = 0, startLng = 0;
    /**
     * Single car marker, created on first use and then only moved, so repeated position updates
     * never stack markers.
     */
    private Marker carLoaction = null;
    /**
     * Created in initViews, started only from onMapLoaded, and cancelled in onDestroy so polling
     * stops with the screen.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_stationlocation);
        stationsList = getIntent().getParcelableArrayListExtra("Stations");
        selectedStation = getIntent().getParcelableExtra("selectedStation");
        rbId = getIntent().getStringExtra("rbId");
        carId = getIntent().getLongExtra("carId", 0);
        isEnterprise = getIntent().getIntExtra("isEnterprise", 0);
        initViews();
        mMapView = (MapView) findViewById(R.id.stationlocation_mapView);
        // The MapView needs each lifecycle call forwarded: onCreate here with the saved state, and
        // onResume, onPause, onSaveInstanceState and onDestroy below.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // All drawing waits for this callback, because markers, camera moves and the route line
        // are only issued from onMapLoaded.
        aMap.setOnMapLoadedListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);
    }

    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("站点位置");
        stationInfo = (ShadowLayout) findViewById(R.id.stationlocation_info);
        stationnumber = (TextView) findViewById(R.id.stationlocation_Serialnumber);
        stationName = (TextView) findViewById(R.id.stationlocation_Name);
        stationAddr = (TextView) findViewById(R.id.stationlocation_Address);
        navibtn = (TextView) findViewById(R.id.stationlocation_Navi);
        realImgbtn = (TextView) findViewById(R.id.stationlocation_RealImg);
        timer = new Timer();
        // The task reads the carId field on every run, and Timer runs it on its own background
        // thread, not the UI thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (carId != 0) {
                    getCarRealTimePosition(carId);
                }
            }
        };

        navibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection dialog opens only when a map app is present; the user's choice
                // comes back through the three navigation callbacks at the end of this class.
                if (JumpMapControl.isInstallMapAPP(Act_StationLocation.this)) {
                    MapSelectDialog mapselectdialog = new MapSelectDialog(Act_StationLocation.this);
                    mapselectdialog.setOnMapSelectClickListener(Act_StationLocation.this);
                    mapselectdialog.show();
                } else {
                    Toast.makeText(Act_StationLocation.this, "您的手机没有地图APP,暂无法进行导航！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        realImgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the panorama page URL from the selected marker's station, with its
                // longitude, latitude, name and address as query parameters, and opens it in
                // WebViewActivity under "key_url".
                ShuttleBusDetailedEntity.Data.Details.Stations selStation = (ShuttleBusDetailedEntity.Data.Details.Stations) selectedMarker.getObject();
                if (selStation != null) {
                    String shareUrl = URLConstant.BASE_URL + "/pages/panorama.html?lng=" + selStation.getLongitude() + "&lat=" + selStation.getLatitude() + "&stationName=" + selStation.getStationName() + "&stationAddr=" + selStation.getStationAddr();
                    Log.w("mmmmmmm", shareUrl);
                    Bundle urlBundle = new Bundle();
                    urlBundle.putString("key_url", shareUrl);
                    JumpActControl.jumpActivity(Act_StationLocation.this, "WebViewActivity", urlBundle);
                }
            }
        });
    }

    /**
     * Adds one marker per station and picks its icon by position in the route. Sequence 1 gets the
     * start icon, a sequence equal to the list size gets the end icon, and the selected middle
     * station is highlighted while the rest are plain. For example, with 5 stations and station 3
     * selected, seq 1 is start, seq 5 is end, seq 3 is highlighted, and seqs 2 and 4 are plain.
     * Every marker carries its Stations object, which the info window, panorama and navigation
     * code read back.
     */
    private void addViaStationMarker() {

        for (int i = 0; i < stationsList.size(); i++) {
            if (1 == stationsList.get(i).getStationSeq()) {
                MarkerOptions myMarktOpt = new MarkerOptions();
                myMarktOpt.icon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_start_img));
                myMarktOpt.anchor(0.5f, 0.5f);
                // The title acts as a tag: the click handlers compare it to "startstationinfo" and
                // "endstationinfo" to avoid replacing the start and end icons.
                myMarktOpt.title("startstationinfo");
                myMarktOpt.position(new LatLng(stationsList.get(i).getLatitude(), stationsList.get(i).getLongitude()));
                Marker startMarker = aMap.addMarker(myMarktOpt);
                startMarker.setObject(stationsList.get(i));
                if (stationsList.get(i).getStationId() == selectedStation.getStationId()) {
                    startMarker.showInfoWindow();
                    selectedMarker = startMarker;
                }

                // Remembered so onMapLoaded can put the car marker here when no carId was given.
                startLat = stationsList.get(i).getLatitude();
                startLng = stationsList.get(i).getLongitude();
            } else if (stationsList.get(i).getStationSeq() == stationsList.size()) {
                MarkerOptions myMarktOpt = new MarkerOptions();
                myMarktOpt.icon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_end_img));
                myMarktOpt.anchor(0.5f, 0.5f);
                myMarktOpt.title("endstationinfo");
                myMarktOpt.position(new LatLng(stationsList.get(i).getLatitude(), stationsList.get(i).getLongitude()));
                Marker endMarker = aMap.addMarker(myMarktOpt);
                endMarker.setObject(stationsList.get(i));
                if (stationsList.get(i).getStationId() == selectedStation.getStationId()) {
                    endMarker.showInfoWindow();
                    selectedMarker = endMarker;
                }

            } else if (stationsList.get(i).getStationId() == selectedStation.getStationId()) {
                // Start and end are checked first, so a selected start or end station keeps its
                // own icon and only has its info window opened.
                MarkerOptions myMarktOpt = new MarkerOptions();
                myMarktOpt.icon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_selected_img));
                myMarktOpt.anchor(0.5f, 0.5f);
                myMarktOpt.title("stationinfo");
                myMarktOpt.position(new LatLng(stationsList.get(i).getLatitude(), stationsList.get(i).getLongitude()));
                Marker upMarker = aMap.addMarker(myMarktOpt);
                upMarker.setObject(stationsList.get(i));
                upMarker.showInfoWindow();
                selectedMarker = upMarker;
            } else {
                MarkerOptions myMarktOpt = new MarkerOptions();
                myMarktOpt.icon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_noselected_img));
                myMarktOpt.anchor(0.5f, 0.5f);
                myMarktOpt.title("stationinfo");
                myMarktOpt.position(new LatLng(stationsList.get(i).getLatitude(), stationsList.get(i).getLongitude()));
                Marker centerMarker = aMap.addMarker(myMarktOpt);
                centerMarker.setObject(stationsList.get(i));
            }

        }
    }

    /**
     * The map calls this to build a marker's info window, and the method also fills the bottom
     * panel (sequence plus "站", name, address) and makes it visible. Opening any marker's info
     * window therefore refreshes that panel as a side effect.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        ShuttleBusDetailedEntity.Data.Details.Stations stations = (ShuttleBusDetailedEntity.Data.Details.Stations) marker.getObject();
        View infowindowView = LayoutInflater.from(this).inflate(R.layout.infowindow_stationlocation, null);
        TextView windowstationName = (TextView) infowindowView.findViewById(R.id.infowindow_stationLocation_Name);
        TextView windowstationAddr = (TextView) infowindowView.findViewById(R.id.infowindow_stationLocation_Addr);
        windowstationName.setText(stations.getStationName());
        windowstationAddr.setText(stations.getStationAddr());
        stationnumber.setText(stations.getStationSeq() + "站");
        stationName.setText(stations.getStationName());
        stationAddr.setText(stations.getStationAddr());
        stationInfo.setVisibility(View.VISIBLE);
        return infowindowView;
    }

    /**
     * Returning null here is fine because getInfoWindow already supplies the whole custom view.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Centres at zoom 14 on the selected station, or on Constans.MYLAT/MYLNG when none was passed.
     * It then adds markers, requests the route line when rbId is non-empty, and decides how to
     * show the car.
     */
    @Override
    public void onMapLoaded() {
        if (selectedStation != null) {
            aMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(selectedStation.getLatitude(), selectedStation.getLongitude()), 14));
        } else {
            aMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(Constans.MYLAT, Constans.MYLNG), 14));
        }

        if (stationsList != null) {
            addViaStationMarker();
        }

        if (!TextUtils.isEmpty(rbId)) {
            getLineMapData();
        }
        if (isEnterprise != 1) {
            if (carId != 0) {
                // Runs immediately (delay 0) and then every 30 * 1000 = 30,000 ms, that is every
                // 30 seconds, until onDestroy cancels the timer.
                timer.schedule(timerTask, 0, 30 * 1000);
            } else {
                // With no car id, the car icon is placed on the first station; if no station had
                // sequence 1, both coordinates are still 0 and no car marker is added.
                if (startLat != 0 && startLng != 0) {
                    if (carLoaction == null) {
                        MarkerOptions myMarktOpt = new MarkerOptions();
                        myMarktOpt.icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_location_img));
                        myMarktOpt.anchor(0.5f, 1f);
                        // zIndex 1 stacks the car above markers that have a lower z-index.
                        myMarktOpt.zIndex(1);
                        myMarktOpt.position(new LatLng(startLat, startLng));
                        carLoaction = aMap.addMarker(myMarktOpt);
                        carLoaction.setClickable(false);
                    } else {
                        carLoaction.setPosition(new LatLng(startLat, startLng));
                        carLoaction.setClickable(false);
                    }
                }
            }
        }

    }

    /**
     * Cancelling the timer and its task stops further position requests once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    public void onTitleViewClick(View v) {
        finish();
    }

    /**
     * marker标注的点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Clears the previous selection by hiding its window and restoring the plain icon unless
        // it is start or end, then highlights the tapped marker. Returning false lets the map
        // apply its default click handling, which shows the tapped marker's info window and so
        // refreshes the panel through getInfoWindow.
        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
            if (!selectedMarker.getTitle().equals("startstationinfo") && !selectedMarker.getTitle().equals("endstationinfo")) {
                selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_noselected_img));
            }
            selectedMarker = null;
        }
        if (!marker.getTitle().equals("startstationinfo") && !marker.getTitle().equals("endstationinfo")) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_selected_img));
        }

        selectedMarker = marker;
        return false;
    }

    /**
     * 地图的点击事件
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map hides the details panel and clears the selection the same way
        // onMarkerClick does, leaving selectedMarker null.
        stationInfo.setVisibility(View.GONE);
        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
            if (!selectedMarker.getTitle().equals("startstationinfo") && !selectedMarker.getTitle().equals("endstationinfo")) {
                selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_noselected_img));
            }
            selectedMarker = null;
        }
    }


    /**
     * Parses a JSON array of {"lat","lng"} objects into points and draws one textured polyline 32
     * wide. Points added before a parse error are kept. For example, if the third of three entries
     * lacks "lng", the first two points are still drawn. An empty or fully unparsable string draws
     * nothing.
     */
    private void drawLineToMap(String maplatLong) {

        List<LatLng> pathlist = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(maplatLong);
            for (int i = 0; i < data.length(); i++) {
                JSONObject latlng = data.getJSONObject(i);
                LatLng pathdata = new LatLng(latlng.getDouble("lat"), latlng.getDouble("lng"));
                pathlist.add(pathdata);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (pathlist.size() > 0) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.setUseTexture(true); //设置使用纹理贴图
            polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.polyline_texture_default_img)); //设置polyline的纹理图片
            polylineOptions.width(32); //设置线宽
            polylineOptions.setPoints(pathlist);
            aMap.addPolyline(polylineOptions);
        }

    }

    /**
     * 获取线路坐标数据
     */
    private void getLineMapData() {
        // Requests the route coordinates with pType "1" and the route id as pValue; on failure the
        // server message is shown as a toast, and on success the map data is passed to
        // drawLineToMap.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("pType", "1");
        map.put("pValue", rbId);
        HttpRequestManager.postRequest(URLConstant.GET_LINE_MAPDATA, map, new NetWorkCallBack<LineMapDataEntity>(LineMapDataEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {
                Toast.makeText(Act_StationLocation.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(LineMapDataEntity entity) {
                if (entity.getData() != null)
                    drawLineToMap(entity.getData().getMapData());
            }
        });
    }

    /**
     * 获取车辆当前的位置
     *
     * @param carId 车辆ID
     */
    private void getCarRealTimePosition(long carId) {
        // Called on each timer tick; failures are ignored, so the marker stays at its last
        // position until a later tick succeeds.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.getInstance().getUserId());
        map.put("carId", carId + "");
        HttpRequestManager.postRequest(URLConstant.CAR_REALTIEM_POSITON, map, new NetWorkCallBack<CarRealTimePositionEntity>(CarRealTimePositionEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {
            }

            @Override
            public void doSuccess(CarRealTimePositionEntity entity) {
                if (entity.getData() != null) {
                    LatLng carlatlng = new LatLng(entity.getData().getgLatitude(), entity.getData().getgLongitude());
                    // The first successful response creates the car marker, and later ones only
                    // move it.
                    if (carLoaction == null) {
                        MarkerOptions myMarktOpt = new MarkerOptions();
                        myMarktOpt.icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_location_img));
                        myMarktOpt.anchor(0.5f, 1f);
                        myMarktOpt.position(carlatlng);
                        myMarktOpt.zIndex(1);
                        carLoaction = aMap.addMarker(myMarktOpt);
                        carLoaction.setClickable(false);
                    } else {
                        carLoaction.setPosition(carlatlng);
                        carLoaction.setClickable(false);
                    }
                }
            }
        });


    }

    /**
     * Each navigation callback sends the selected marker's position (longitude first, then
     * latitude) and its station name to the chosen map app; the three callbacks differ only in the
     * target app and the mode value passed.
     */
    @Override
    public void onGaodeNaviClick() {
        String place = ((ShuttleBusDetailedEntity.Data.Details.Stations) selectedMarker.getObject()).getStationName();
        JumpMapControl.jumpGaodeMap(Act_StationLocation.this, "", "" + selectedMarker.getPosition().longitude, "" + selectedMarker.getPosition().latitude, place, "2", false);
    }

    /**
     * Same inputs as the callback above, with "walking" as the mode value.
     */
    @Override
    public void onBaiduNaviClick() {
        String place = ((ShuttleBusDetailedEntity.Data.Details.Stations) selectedMarker.getObject()).getStationName();
        JumpMapControl.jumpBaiduMap(Act_StationLocation.this, "", "" + selectedMarker.getPosition().longitude, "" + selectedMarker.getPosition().latitude, place, "walking", false);
    }

    /**
     * Unlike the other two callbacks, this one passes the coordinates as numbers rather than
     * strings, with "walk" as the mode value.
     */
    @Override
    public void onTencentNaviClick() {
        String place = ((ShuttleBusDetailedEntity.Data.Details.Stations) selectedMarker.getObject()).getStationName();
        JumpMapControl.jumpQQMap(Act_StationLocation.this, "", selectedMarker.getPosition().longitude, selectedMarker.getPosition().latitude, place, "walk", false);
    }
}

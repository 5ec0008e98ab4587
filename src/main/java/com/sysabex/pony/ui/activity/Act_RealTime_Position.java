/*
 * Shows a shuttle bus's route, its stations, the user's own position and the bus's live position
 * on an AMap map, and labels the boarding station with an estimated arrival time. Once the map has
 * loaded, the station list is fetched; it fits the camera, places the station markers and then
 * triggers the route-line fetch. A 30-second timer refreshes the user's location marker on the
 * main thread and, when a car id was passed, polls the car position. Each car position starts a
 * driving-route search whose result rewrites expectArriveTIme and redraws the boarding station's
 * info window through getInfoWindow.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.bean.CarRealTimePositionEntity;
import com.sysabex.pony.bean.LineMapDataEntity;
import com.sysabex.pony.bean.ViaStationListEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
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

/**
 * 实时位置页面
 */
public class Act_RealTime_Position extends BaseActivity implements AMap.OnMapLoadedListener, AMap.InfoWindowAdapter {
    private MapView mMapView = null;
    private AMap aMap = null;
    /**
     * Accuracy circle and location marker are both created on the first timer tick, when
     * isFirstLoc flips to true, and only moved on later ticks; the else branch relies on that
     * first tick having run.
     */
    private Circle mCircle;
    private boolean isFirstLoc = false;
    private Marker mLocMarker;
    /**
     * Title given to the user's own location marker, which tells it apart from the station marker
     * titled "upstation".
     */
    private static final String LOCATION_MARKER_FLAG = "mylocation";

    private RelativeLayout mylocationbtn;//返回我的位置btn
    private ImageView returnbtn;//返回btn
    private TextView titlebar;//标题栏

    /**
     * Stays null until the station request succeeds, so calculationArriveTime returns early for
     * any car positions that arrive before then.
     */
    private List<ViaStationListEntity.Data.ViaStationEntity> viaStationlist = null;//沿线站点列表
    /**
     * Station whose id equals upStationId, found while adding markers; its stationSeq decides
     * whether the car is still ahead of it.
     */
    private ViaStationListEntity.Data.ViaStationEntity upStationEntity = null;//上车站点
    private Marker upstationMarker = null;//上车站点marker
    /**
     * Text shown under the station name in the info window; "---" until the first route result or
     * the "passed" case replaces it.
     */
    private String expectArriveTIme = "---";

    //infowindow dom
    private TextView infowindow_upStationName;
    /**
     * Both views are reassigned on every inflate in getInfoWindow, so they always point at the
     * newest info window.
     */
    private TextView infowindow_expectTime;

    /**
     * Created on the first successful car position response and moved on later ones.
     */
    private Marker carLoaction = null;//车位置

    /**
     * Scheduled in onMapLoaded and cancelled in onDestroy.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;

    private LoadingDialog loadingDialog = null;

    private String shuttlebusId = "";//班车id
    private String carId = "";//车id

    /**
     * Compared with each station's id; Bundle.getInt yields 0 when the extra is absent.
     */
    private int upStationId = -1;//上车站点id

    /**
     * One shared search object, so results from every poll arrive through the single listener set
     * in initViews.
     */
    private RouteSearch routeSearch = null;//路线规划对象


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_realtime_position);
        // Route, car and boarding station ids come from the launching intent; an empty
        // shuttlebusId or carId turns off the station fetch or the car polling.
        Bundle bundle = getIntent().getExtras();
        shuttlebusId = bundle.getString("shuttlebusId");
        carId = bundle.getString("carId");
        upStationId = bundle.getInt("upstationId");
        mMapView = (MapView) findViewById(R.id.realtime_position_mapview);
        // The MapView must receive onCreate with the saved state before getMap is used, and the
        // lifecycle methods below forward onResume, onPause, onSaveInstanceState and onDestroy to
        // it in the same way.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.setOnMapLoadedListener(this);//地图加载回调
        // Makes this activity build every info window, including the boarding station label.
        aMap.setInfoWindowAdapter(this);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//不显示地图放大缩小按钮
        uiSettings.setRotateGesturesEnabled(false);//不允许手势旋转地图
        uiSettings.setTiltGesturesEnabled(false);//不允许手势倾斜地图
        initViews();
    }


    /**
     * 初始化自有控件
     */
    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("实时位置");
        loadingDialog = new LoadingDialog(this);
        mylocationbtn = (RelativeLayout) findViewById(R.id.realtime_position_location_btn);

        // The task is only created here; it starts running when onMapLoaded schedules it.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The map is drawn on the main thread, so the timer hands each tick to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the current position from the shared Constans fields on every
                        // tick; this page only displays it and does not compute it.
                        LatLng myLaglng = new LatLng(Constans.MYLAT, Constans.MYLNG);
                        if (!isFirstLoc) {
                            isFirstLoc = true;
                            addCircle(myLaglng, Constans.MYACCURACY);//添加定位精度圆
                            addMarker(myLaglng);//添加定位图标
                        } else {
                            mCircle.setCenter(myLaglng);
                            mCircle.setRadius(Constans.MYACCURACY);
                            mLocMarker.setPosition(myLaglng);
                        }

                        // Without a car id there is nothing to poll, so only the user's own
                        // location is refreshed.
                        if (!TextUtils.isEmpty(carId)) {
                            getCarRealTimePosition();//获取车实时位置
                        }
                    }
                });
            }
        };
        /**返回我的位置**/
        mylocationbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recenters on the last known position without changing the zoom level.
                LatLng myLatLng = new LatLng(Constans.MYLAT, Constans.MYLNG);
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(myLatLng));
            }
        });


        //路线规划对象
        routeSearch = new RouteSearch(Act_RealTime_Position.this);
        // Only driving routes are requested, so the bus, walk and ride callbacks stay empty.
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
                // 1000 is the search service's success code; any other code leaves the previous
                // arrival text unchanged.
                if (errorCode == 1000) {
                    if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                        //规划成功
                        DrivePath drivePath = driveRouteResult.getPaths().get(0);
                        // The duration is in seconds and is rounded up to whole minutes, for
                        // example 61 s gives ceil(1.017) = 2, so the text reads 2分钟.
                        String time = (int) Math.ceil(drivePath.getDuration()/60.0)+"分钟";
                        expectArriveTIme = "预计"+time+"后到达";
                        // Hiding and then showing the window makes the map call getInfoWindow
                        // again, which picks up the new expectArriveTIme.
                        if(upstationMarker!=null){
                            upstationMarker.hideInfoWindow();
                            upstationMarker.showInfoWindow();
                        }
                    }
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

            }
        });

    }

    /**
     * 地图加载回调方法
     */
    @Override
    public void onMapLoaded() {
        // Stations are fetched only when a bus id exists, and the refresh timer starts right away
        // with a 30000 ms period; both wait for the map to load so that markers and the camera
        // move have a map to act on.
        if (!TextUtils.isEmpty(shuttlebusId)) {
            //获取班车沿线站点
            getViaStationData();
        }

        //定时刷新我的位置和车位置
        timer.schedule(timerTask, 0, 30000L);
    }

    /**
     * 获取路径图数据
     */
    private void getLineMapData() {
        // pType 1 with the bus id as pValue asks for the line's path; this is called only after
        // the stations have been drawn.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("pType", "1");
        params.put("pValue", shuttlebusId);
        HttpRequestManager.postRequest(URLConstant.GET_LINE_MAPDATA, params, new NetWorkCallBack<LineMapDataEntity>(LineMapDataEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int status, String code, String message) {
                Toast.makeText(Act_RealTime_Position.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(LineMapDataEntity lineMapDataEntity) {
                // The map data is a JSON array string that drawLineToMap parses into points.
                if (lineMapDataEntity.getData() != null) {
                    drawLineToMap(lineMapDataEntity.getData().getMapData());
                }
            }
        });
    }


    /**
     * 绘制线路
     *
     * @param mapData
     */
    private void drawLineToMap(String mapData) {
        // Each element must carry numeric lat and lng fields; a bad element throws, stops the loop
        // and keeps only the points parsed before it.
        List<LatLng> mLatLngList = new ArrayList<LatLng>();
        try {
            JSONArray jsonArray = new JSONArray(mapData);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LatLng mLatLng = new LatLng(jsonObject.getDouble("lat"), jsonObject.getDouble("lng"));
                mLatLngList.add(mLatLng);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty or unparseable array draws nothing rather than an empty polyline.
        if (mLatLngList.size() > 0) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.setUseTexture(true); //使用纹理贴图绘制线段
            polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.polyline_texture_default_img));  //线段的纹理
            // A width of 32 pixels with the texture bitmap gives the thick textured route line.
            polylineOptions.width(32);
            polylineOptions.setPoints(mLatLngList);
            aMap.addPolyline(polylineOptions);
        }
    }


    /**
     * 获取班车沿线站点
     */
    private void getViaStationData() {
        // busType 1 with the bus id returns the ordered stations; the camera fit, the markers and
        // the line fetch all depend on this reply.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("busType", "1");
        params.put("busId", shuttlebusId);
        HttpRequestManager.postRequest(URLConstant.BUS_STATION_LIST, params, new NetWorkCallBack<ViaStationListEntity>(ViaStationListEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int status, String code, String message) {
                Toast.makeText(Act_RealTime_Position.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(ViaStationListEntity viaStationListEntity) {
                // The list is kept in the field so later car positions can look up stations by id
                // and sequence.
                viaStationlist = viaStationListEntity.getData().getStationList();
                if (viaStationlist.size() > 0) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int i = 0; i < viaStationlist.size(); i++) {
                        builder.include(new LatLng(viaStationlist.get(i).getLatitude(), viaStationlist.get(i).getLongitude()));
                    }
                    // Fits every station into view with 100 px of padding; with one station the
                    // bounds shrink to a single point.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));

                    addViaStationMarker(viaStationlist);//添加沿线标志
                    // The line is drawn only when at least one station exists, since this call
                    // sits inside the size check.
                    getLineMapData();//获取线路图数据
                }
            }
        });
    }

    /**
     * 添加沿线站点的标志marker，上车站点的marker title为upstation，object值存的是沿线对象
     *
     * @param viaStationlist
     */
    private void addViaStationMarker(List<ViaStationListEntity.Data.ViaStationEntity> viaStationlist) {
        // Chooses each marker's icon from stationSeq: 1 is the start, a seq equal to the list size
        // is the end, and all others are intermediate, so sequences are assumed to run from 1 to
        // the list size.
        for (int i = 0; i < viaStationlist.size(); i++) {
            //起点站
            if (viaStationlist.get(i).getStationSeq() == 1) {
                // The start marker can also be the boarding station; it keeps the start icon but
                // gets the info window.
                MarkerOptions sMarkerOptions = new MarkerOptions();
                sMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_start_img));
                sMarkerOptions.anchor(0.5f, 0.5f);
                sMarkerOptions.position(new LatLng(viaStationlist.get(i).getLatitude(), viaStationlist.get(i).getLongitude()));
                Marker mStartMarker = aMap.addMarker(sMarkerOptions);
                mStartMarker.setClickable(false);

                // Only the boarding station marker gets the "upstation" title, a station object
                // for getInfoWindow, and an open info window.
                if (viaStationlist.get(i).getStationId()==upStationId) {
                    upStationEntity = viaStationlist.get(i);
                    upstationMarker = mStartMarker;
                    mStartMarker.setTitle("upstation");
                    mStartMarker.setObject(viaStationlist.get(i));
                    mStartMarker.setInfoWindowEnable(true);
                    mStartMarker.showInfoWindow();
                }
            } else {
                // An end station whose id matches upStationId gets no info window and leaves
                // upStationEntity unset, so no arrival text is shown for it.
                if (viaStationlist.get(i).getStationSeq() == viaStationlist.size()) {
                    MarkerOptions eMarkerOptions = new MarkerOptions();
                    eMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_end_img));
                    eMarkerOptions.anchor(0.5f, 0.5f);
                    eMarkerOptions.position(new LatLng(viaStationlist.get(i).getLatitude(), viaStationlist.get(i).getLongitude()));
                    Marker mEndMarker = aMap.addMarker(eMarkerOptions);
                    mEndMarker.setClickable(false);
                } else {
                    // The boarding station between start and end gets the selected icon and the
                    // open info window.
                    if (viaStationlist.get(i).getStationId()==upStationId) {//选中站点
                        upStationEntity = viaStationlist.get(i);
                        MarkerOptions mOptions = new MarkerOptions();
                        mOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_selected_img));
                        mOptions.anchor(0.5f, 0.5f);
                        mOptions.position(new LatLng(viaStationlist.get(i).getLatitude(), viaStationlist.get(i).getLongitude()));
                        upstationMarker = aMap.addMarker(mOptions);

                        upstationMarker.setTitle("upstation");
                        upstationMarker.setObject(viaStationlist.get(i));
                        upstationMarker.setInfoWindowEnable(true);
                        upstationMarker.setClickable(false);
                        upstationMarker.showInfoWindow();
                    } else {//不选中站点
                        // Other intermediate stations get a plain, non-clickable marker.
                        MarkerOptions mOptions = new MarkerOptions();
                        mOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.line_station_noselected_img));
                        mOptions.anchor(0.5f, 0.5f);
                        mOptions.position(new LatLng(viaStationlist.get(i).getLatitude(), viaStationlist.get(i).getLongitude()));
                        Marker mMarker = aMap.addMarker(mOptions);
                        mMarker.setClickable(false);
                    }
                }
            }
        }
    }


    /**
     * 在地图上添加圆
     *
     * @param myLaglng 中心点
     * @param radius   精度
     */
    private void addCircle(LatLng myLaglng, double radius) {
        // Fill and stroke colors come from resources; the circle's radius is the location accuracy
        // in meters.
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);//设置圆形的边框粗细
        options.fillColor(getResources().getColor(R.color.locaitonfillcolor));//设置圆形的填充颜色
        options.strokeColor(getResources().getColor(R.color.locaitonstrokecolor));// 设置圆形的边框颜色

        options.center(myLaglng);
        options.radius(radius);
        mCircle = aMap.addCircle(options);
    }


    /**
     * 添加定位图标
     *
     * @param mylatlng
     */
    private void addMarker(LatLng mylatlng) {
        // The null check keeps a second call from adding a duplicate location marker.
        if (mLocMarker == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mylocation_map_img);
            BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bitmap);
            MarkerOptions option = new MarkerOptions();
            option.icon(des);
            option.anchor(0.5f, 0.5f);
            option.draggable(false);
            option.position(mylatlng);
            option.title(LOCATION_MARKER_FLAG);
            // Turning the info window off keeps the getInfoWindow adapter, which expects a station
            // object, from running for this marker.
            option.infoWindowEnable(false);
            mLocMarker = aMap.addMarker(option);
            mLocMarker.setClickable(false);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Cancelling the timer stops future ticks so no map updates are posted after the map view
        // is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Pause and resume are also reported to the analytics agent for page statistics.
        MobclickAgent.onResume(Act_RealTime_Position.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPause(Act_RealTime_Position.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    /**
     * 标题栏点击，关闭页面
     *
     * @param v
     */
    public void onTitleViewClick(View v) {
        // Closes this page and returns to the previous screen.
        finish();
    }

    /**
     * 获取车的实时位置
     */
    private void getCarRealTimePosition() {
        // Fetches the latest position of the passed car id; failures are ignored, and the next
        // tick simply tries again.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("carId", carId);
        HttpRequestManager.postRequest(URLConstant.CAR_REALTIEM_POSITON, params, new NetWorkCallBack<CarRealTimePositionEntity>(CarRealTimePositionEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int status, String code, String message) {
            }

            @Override
            public void doSuccess(CarRealTimePositionEntity carRealTimePositionEntity) {
                if (carRealTimePositionEntity.getData() != null) {
                    LatLng mLatLng = new LatLng(carRealTimePositionEntity.getData().getgLatitude(), carRealTimePositionEntity.getData().getgLongitude());
                    // The first response creates the car marker and later ones just move it.
                    if (carLoaction == null) {
                        MarkerOptions mMarkerOptions = new MarkerOptions();
                        mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_location_img));
                        // An anchor of (0.5, 1) puts the bottom center of the car icon on the
                        // reported coordinate.
                        mMarkerOptions.anchor(0.5f, 1);
                        mMarkerOptions.position(mLatLng);
                        carLoaction = aMap.addMarker(mMarkerOptions);
                        carLoaction.setClickable(false);
                    } else {
                        carLoaction.setPosition(mLatLng);
                    }
                    //  计算达到时间
                    calculationArriveTime(carRealTimePositionEntity.getData().getStationId(), carRealTimePositionEntity);
                }
            }
        });
    }


    /**
     * 计算达到时间
     *
     * @param currentStationId 车当前站点id
     */
    private void calculationArriveTime(int currentStationId, CarRealTimePositionEntity carRealTimePositionEntity) {
        List<LatLonPoint> passedByPoints = new ArrayList<>();//查询路线点集合
        // 沿线站点尚未加载
        if (viaStationlist == null) {
            return;
        }
        // Finds the reported station by id, and only a matching id leads to an estimate; an
        // unknown id leaves the text unchanged.
        for (int i = 0; i < viaStationlist.size(); i++) {
            if (currentStationId == viaStationlist.get(i).getStationId()) {
                // A car reported at the last station has finished the run, so the boarding station
                // is marked as passed.
                if (viaStationlist.get(i).getStationSeq()==viaStationlist.size()){
                    expectArriveTIme = "车辆已经过该站";
                    if (upstationMarker != null) {
                        upstationMarker.hideInfoWindow();
                        upstationMarker.showInfoWindow();
                    }
                    break;
                }
                // Without a known boarding station no estimate is made.
                if (upStationEntity != null) {
                    // Takes the list entry after the car's station as its next stop; the car is
                    // still ahead if the boarding seq is at least that stop's seq, for example car
                    // at seq 2, next stop seq 3, boarding seq 5 gives an estimate, and boarding
                    // seq 2 counts as passed.
                    if (upStationEntity.getStationSeq() >= viaStationlist.get(i + 1).getStationSeq()) {
                        //计算车当前站点到上车站中间途径的站点
                        for (ViaStationListEntity.Data.ViaStationEntity item : viaStationlist) {
                            // Waypoints are the stations from the next stop up to, but not
                            // including, the boarding station, for example seqs 3 and 4 when
                            // boarding at 5, or none when boarding at 3.
                            if (item.getStationSeq() >= viaStationlist.get(i + 1).getStationSeq() && item.getStationSeq() < upStationEntity.getStationSeq()) {
                                passedByPoints.add(new LatLonPoint(item.getLatitude(), item.getLongitude()));
                            }
                        }

                        // The route starts at the car's actual coordinates, not at its station, so
                        // the estimate covers the remaining distance.
                        LatLonPoint parkfrom = new LatLonPoint(carRealTimePositionEntity.getData().getgLatitude(), carRealTimePositionEntity.getData().getgLongitude());
                        LatLonPoint parkto = new LatLonPoint(upStationEntity.getLatitude(), upStationEntity.getLongitude());
                        RouteSearch.FromAndTo parkFromAndTo = new RouteSearch.FromAndTo(
                                parkfrom, parkto);

                        // 参数依次为：起点和终点、驾车模式、途经点、避让区域、避让道路
                        RouteSearch.DriveRouteQuery parkquery = new RouteSearch.DriveRouteQuery(parkFromAndTo, 0, passedByPoints, null, "");


                        // The search runs asynchronously; the result arrives in
                        // onDriveRouteSearched, which updates the text.
                        routeSearch.calculateDriveRouteAsyn(parkquery);
                    } else {
                        // A boarding station behind the car's next stop is treated as already
                        // passed, and the info window is redrawn with that text.
                        expectArriveTIme = "车辆已经过该站";
                        if (upstationMarker != null) {
                            upstationMarker.hideInfoWindow();
                            upstationMarker.showInfoWindow();
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds the whole window (so getInfoContents is unused); it casts the marker's object to a
     * station, which only the boarding station marker is given.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infowindow = LayoutInflater.from(this)
                .inflate(R.layout.infowindow_realtime_location, null);
        infowindow_upStationName = (TextView) infowindow.findViewById(R.id.infowindow_upstationName);
        infowindow_expectTime = (TextView) infowindow.findViewById(R.id.infowindow_expectTime);

        ViaStationListEntity.Data.ViaStationEntity object = (ViaStationListEntity.Data.ViaStationEntity) marker.getObject();
        infowindow_upStationName.setText(object.getStationName());
        // Shows the latest arrival text, so each hide and show pair refreshes it.
        infowindow_expectTime.setText(expectArriveTIme);
        return infowindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}

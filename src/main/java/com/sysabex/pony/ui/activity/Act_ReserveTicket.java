/*
 * Shows one shuttle bus route's details and lets the user assemble and submit a ticket order for
 * it. onCreate reads rbId and isEnterprise from the launching intent, builds the views, then
 * requests the route detail; the answer is kept in `details` and feeds the header, station list,
 * day-ticket date grid, package pager and breakfast option. Each user choice updates shared fields
 * (ticketType, viewpagerPosition, upStationId, downStationId, seatId, selectedBreakfast), and
 * updatePrice recomputes the totals from them. Paying first asks the server for an unpaid order
 * and places a new one only when none comes back. Enterprise routes (isEnterprise 1) show the
 * station list directly and hide pricing and payment.
 */
package com.sysabex.pony.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.MyPagerAdapter;
import com.sysabex.pony.adapter.ReserveTicketDateListAdapter;
import com.sysabex.pony.adapter.ShuttleBusLineAdapter;
import com.sysabex.pony.bean.PlaceAnOrderEntity;
import com.sysabex.pony.bean.ProvinceBean;
import com.sysabex.pony.bean.ShuttleBusDetailedEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.customview.MyGridView;
import com.sysabex.pony.customview.NewViewPager;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.ui.dialog.ShareDialog;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener for the buttons that register this activity as their listener,
 * and ShareDialog.OnShareClickListener so the share dialog reports the chosen platform back
 * through onShareClick.
 */
public class Act_ReserveTicket extends BaseActivity implements View.OnClickListener,ShareDialog.OnShareClickListener{

    private ImageView returnbtn,titleright;
    private TextView titlebar;
    private TextView busNo,startTime,originalTicketPrice,ticketPrice,startStationName,endStationName;
    private ShareDialog shareMoreDialog;
    /**
     * Share thumbnail built from a drawable resource in initViews and attached to every web share
     * in shareMethod.
     */
    private UMImage umImage = null;
    /**
     * Shown by the share callback's onStart and dismissed by its result, error and cancel paths,
     * or by onResume if it is still up when the user returns.
     */
    private LoadingDialog shareWaitDialog = null;
    /**
     * Handed to every network callback through getDialog, so one dialog instance serves the
     * detail, favorite, order, unpaid-check and cancel requests.
     */
    private LoadingDialog loadingDialog = null;

    private static final int Day_Ticket_Type = 1;//日票类型
    private static final int Pkg_Ticket_Type = 2;//套票类型
    /**
     * Starts as the day type, so day-ticket pricing and validation apply until the package tab is
     * chosen.
     */
    private int ticketType = Day_Ticket_Type;

    /**
     * The order fixes the tab positions: onTabSelect maps position 0 to day tickets and 1 to
     * package tickets.
     */
    private String[] mTitles = {"日票","套票"};

    /**
     * Route id from the intent extras; it identifies the route in every request and in the share
     * link, and when empty no detail request is made.
     */
    private String rbId = "";
    private LinearLayout collectionbtn;//收藏
    private ImageView collectionImg;//收藏图标
    private TextView collectionText;//收藏/ 取消

    private LinearLayout seeLinebtn;//查看路线
    private ImageView seeLineImg;//查看路线图标
    private LinearLayout lineListbg;//站点列表
    private LinearLayout dayTicketBg;//日票区域
    private RelativeLayout pkgTicketBg;//套票区域

    private LinearLayout personalBusBg;//私人定制汽车
    private ListView lineListView;//线路列表
    private SegmentTabLayout tabLayout;//日票/套票
    private MyGridView myGridView;//日票可选日期列表
    private NewViewPager viewPager;//套票信息点vp

    private RelativeLayout upStationbtn;
    private TextView upStationText;
    private RelativeLayout downStationbtn;
    private TextView downStationText;
    private RelativeLayout seatbtn;
    private TextView seatText;

    private RelativeLayout breakfastbtn;
    private TextView breakfastText;

    private TextView ticketPriceAndNum,totalFee,isHasBreakfast;

    private LinearLayout payViewBg;
    private TextView paybtn;

    /**
     * Read from the intent; 1 selects the enterprise title and layout and sends favorite type "2",
     * any other value is handled as a normal route.
     */
    private int isEnterprise = 0;
    /**
     * Records which button opened the shared station picker, 0 for boarding and 1 for alighting,
     * so the picker's select callback knows which id and label to set.
     */
    private int stationFlag = 0;
    /**
     * -1 means no station chosen; submitPay will not place an order while either id is -1, and the
     * picker list builders use -1 to decide whether to trim by the other side.
     */
    private long upStationId = -1;
    private long downStationId = -1;
    /**
     * Stays 0 until the seat screen returns one; the current value is passed back to that screen
     * and sent as postionId when ordering.
     */
    private int seatId = 0;//座位id
    private String seatName = "";
    /**
     * Null means no breakfast: updatePrice then leaves breakfast out of the total and getOrderData
     * sends no breakfastId.
     */
    private ShuttleBusDetailedEntity.Data.Details.Breakfasts selectedBreakfast = null;//已选择早餐

    private ShuttleBusLineAdapter lineAdapter = null;
    private ReserveTicketDateListAdapter adapter = null;
    /**
     * Index of the package page on screen; it indexes details.getPkgs() for pricing, the seat
     * request and the order, and stays 0 until the pager reports a page change.
     */
    private int viewpagerPosition = 0;
    /**
     * Filled in route order from the detail response's stations; the boarding and alighting picker
     * lists are slices of this list.
     */
    private List<ProvinceBean> stationList = new ArrayList<>();

    /**
     * One picker serves both boarding and alighting; its data is replaced with setPicker before
     * each show.
     */
    private OptionsPickerView pvOptions_Station; //站点信息

    /**
     * Looks up and wires every view, creates the dialogs and adapters, and installs the tab, grid,
     * pager and station listeners; it runs before the detail request is sent, so `details` is
     * still null when it finishes.
     */
    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back1);

        titlebar = (TextView) findViewById(R.id.top_title_title1);

        titleright = (ImageView) findViewById(R.id.top_title_right1);
        titleright.setImageResource(R.mipmap.shareline_img);

        // isEnterprise must already be read from the intent here; enterprise routes get their own
        // title and no share button.
        if (isEnterprise == 1){
            titlebar.setText("企业班车");
            titleright.setVisibility(View.GONE);
        }else{
            titlebar.setText("预定车票");
            titleright.setVisibility(View.VISIBLE);
        }

        umImage = new UMImage(this, R.mipmap.share_logo_img);
        shareMoreDialog = new ShareDialog(this);
        shareMoreDialog.setOnShareClickListener(this);
        shareWaitDialog = new LoadingDialog(this);
        loadingDialog = new LoadingDialog(this);

        busNo = (TextView) findViewById(R.id.reserveticket_busNo);
        startTime = (TextView) findViewById(R.id.reserveticket_startTime);
        originalTicketPrice = (TextView) findViewById(R.id.reserveticket_originalTicketPrice);
        // setFlags replaces the paint's whole flag set, so anti-aliasing is set again alongside
        // the strike-through that marks the original price as crossed out.
        originalTicketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        ticketPrice = (TextView) findViewById(R.id.reserveticket_ticketPrice);
        startStationName = (TextView) findViewById(R.id.reserveticket_startStation);
        endStationName = (TextView) findViewById(R.id.reserveticket_endStation);


        collectionbtn = (LinearLayout) findViewById(R.id.reserveticket_Collectionbtn);
        collectionbtn.setOnClickListener(this);
        collectionImg = (ImageView) findViewById(R.id.reserveticket_CollectionImg);
        collectionText = (TextView) findViewById(R.id.reserveticket_CollectionText);


        seeLinebtn = (LinearLayout) findViewById(R.id.reserveticket_SeeLinebtn);
        seeLinebtn.setOnClickListener(this);

        seeLineImg = (ImageView) findViewById(R.id.reserveticket_SeeLineImg);
        lineListbg = (LinearLayout) findViewById(R.id.reserveticket_lineListbg);

        lineListView = (ListView) findViewById(R.id.reserveticket_lineListinfo);
        lineAdapter = new ShuttleBusLineAdapter(Act_ReserveTicket.this);
        lineListView.setAdapter(lineAdapter);

        personalBusBg = (LinearLayout) findViewById(R.id.reserveticket_personalShuttlebus_bg);

        tabLayout = (SegmentTabLayout) findViewById(R.id.reserveticket_switchbtn);
        // The titles must be set before the listener below can report positions 0 and 1.
        tabLayout.setTabData(mTitles);

        dayTicketBg = (LinearLayout) findViewById(R.id.reserveticket_dayTicketbg);
        myGridView = (MyGridView)findViewById(R.id.reserveticket_gridView);
        adapter = new ReserveTicketDateListAdapter(Act_ReserveTicket.this);
        myGridView.setAdapter(adapter);


        pkgTicketBg = (RelativeLayout) findViewById(R.id.reserveticket_pkgTicketbg);
        viewPager = (NewViewPager) findViewById(R.id.reserveticket_pkgViewPager);
        // Keeps up to three pages on each side of the current one built, so neighbouring package
        // cards are not recreated while swiping.
        viewPager.setOffscreenPageLimit(3);
        // 10 dp converted to pixels separates adjacent package cards.
        viewPager.setPageMargin(CommonUtils.dp2px(Act_ReserveTicket.this, 10.0f));

        upStationbtn = (RelativeLayout) findViewById(R.id.reserveticket_upStationbtn);
        upStationbtn.setOnClickListener(this);
        upStationText = (TextView) findViewById(R.id.reserveticket_upStationText);

        downStationbtn = (RelativeLayout) findViewById(R.id.reserveticket_downStationbtn);
        downStationbtn.setOnClickListener(this);
        downStationText = (TextView) findViewById(R.id.reserveticket_downStationText);

        seatbtn = (RelativeLayout) findViewById(R.id.reserveticket_seatbtn);
        seatbtn.setOnClickListener(this);
        seatText = (TextView) findViewById(R.id.reserveticket_seatText);

        breakfastbtn = (RelativeLayout) findViewById(R.id.reserveticket_breakfastbtn);
        // This button gets its click listener later in updateViews, and only when the route offers
        // breakfasts.
        breakfastText = (TextView) findViewById(R.id.reserveticket_breakfastText);

        ticketPriceAndNum = (TextView) findViewById(R.id.reserveticket_ticket_PriceAndNum);
        totalFee = (TextView) findViewById(R.id.reserveticket_ticket_TotalFee);
        isHasBreakfast = (TextView) findViewById(R.id.reserveticket_ticket_isHasBreakfast);

        payViewBg = (LinearLayout) findViewById(R.id.reserveticket_paybottombg);
        paybtn = (TextView) findViewById(R.id.reserveticket_ticket_paybtn);
        paybtn.setOnClickListener(this);

        // Switching tabs swaps the day and package areas and re-prices, since the totals depend on
        // ticketType.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position){
                    case 0:
                        ticketType = Day_Ticket_Type;
                        dayTicketBg.setVisibility(View.VISIBLE);
                        pkgTicketBg.setVisibility(View.GONE);
                        updatePrice();
                        break;
                    case 1:
                        ticketType = Pkg_Ticket_Type;
                        dayTicketBg.setVisibility(View.GONE);
                        pkgTicketBg.setVisibility(View.VISIBLE);
                        updatePrice();
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // A tap toggles a date in the adapter's selected set and restyles the tapped cell
        // directly; dates the adapter reports as not selectable ignore taps.
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (adapter.getIsCanSelected(position)){
                    LinearLayout linearbg = (LinearLayout) view.findViewById(R.id.adapter_reserveticket_date_bg);
                    TextView datetext = (TextView) view.findViewById(R.id.adapter_reserveticket_date_text);
                    TextView dateSelected = (TextView) view.findViewById(R.id.adapter_reserveticket_date_select);
                    String currentDate = CommonUtils.getCurrentDate();
                    // Deselecting clears the cell background; today's cell keeps its marker as an
                    // orange dot so it stays recognisable, other cells hide the marker.
                    if (adapter.getIsSelected(position)){//取消选中
                        linearbg.setBackgroundColor(getResources().getColor(R.color.transparent));
                        datetext.setTextColor(getResources().getColor(R.color.textblack));
                        if (currentDate.equals(adapter.getItem(position))){
                            dateSelected.setText("●");
                            dateSelected.setVisibility(View.VISIBLE);
                            dateSelected.setTextColor(getResources().getColor(R.color.myorange));
                        }else{
                            dateSelected.setVisibility(View.INVISIBLE);
                        }
                        adapter.setNoSelected(position);
                    }else{//选中
                        // Selecting gives the orange rounded background and shows the marker; only
                        // today's cell has its marker text set to "已选" in white.
                        linearbg.setBackgroundResource(R.drawable.date_orangesolid_corner_shape);
                        datetext.setTextColor(getResources().getColor(R.color.white));
                        dateSelected.setVisibility(View.VISIBLE);
                        if (currentDate.equals(adapter.getItem(position))){
                            dateSelected.setText("已选");
                            dateSelected.setTextColor(getResources().getColor(R.color.white));
                        }
                        adapter.setSelected(position);
                    }
                    // The number of chosen dates changed either way, so the totals are recomputed.
                    updatePrice();
                }
            }
        });

        // The selected page decides which package is priced and which package id the seat screen
        // and order request receive.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewpagerPosition = position;
                updatePrice();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens the station location screen with the full station list, the tapped station, the
        // route id, the car id when extInfo is present, and the enterprise flag.
        lineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent stastionLocationIntent = new Intent(Act_ReserveTicket.this,Act_StationLocation.class);
                stastionLocationIntent.putParcelableArrayListExtra("Stations",details.getStations());
                stastionLocationIntent.putExtra("selectedStation",(Parcelable) lineAdapter.getItem(position));
                stastionLocationIntent.putExtra("rbId",rbId);
                if (details.getExtInfo() != null){
                    stastionLocationIntent.putExtra("carId",details.getExtInfo().getCarId());
                }
                stastionLocationIntent.putExtra("isEnterprise",isEnterprise);
                startActivity(stastionLocationIntent);
            }
        });

    }

    /**
     * Rebuilds the price line and the total from ticketType, the selected dates or package page,
     * and selectedBreakfast. Day tickets cost the route price per selected date with breakfast
     * charged per ticket; packages cost the current page's discount price with breakfast charged
     * per package day.
     */
    private void updatePrice() {
        if (ticketType == Day_Ticket_Type){
            if (adapter.getSelectedDate().size() > 0){
                double ticketprice = details.getInfo().getTicketPrice();
                int ticketnum = adapter.getSelectedDate().size();
                // Plain double concatenation; for example 3 dates at 5.0 gives 15.0 and shows
                // "票价15.0元，共3张".
                ticketPriceAndNum.setText("票价" + ticketnum * ticketprice + "元，共" + ticketnum + "张");

                if (selectedBreakfast != null){
                    // Totals go through CommonUtils.add; with 3 dates at 5.0 and a 2.0 breakfast
                    // the call is add(15.0, 6.0), one breakfast per ticket.
                    totalFee.setText(CommonUtils.add(ticketnum * ticketprice,selectedBreakfast.getBreakfastPrice() * ticketnum) + "元");
                    isHasBreakfast.setVisibility(View.VISIBLE);
                }else{
                    totalFee.setText(ticketnum * ticketprice + "元");
                    isHasBreakfast.setVisibility(View.GONE);
                }

            }else{
                // With no dates the line reads zero tickets, and a chosen breakfast's single price
                // alone becomes the total.
                ticketPriceAndNum.setText("票价0元，共0张");
                if (selectedBreakfast != null){
                    totalFee.setText(selectedBreakfast.getBreakfastPrice() + "元");
                    isHasBreakfast.setVisibility(View.VISIBLE);
                }else{
                    totalFee.setText("0元");
                    isHasBreakfast.setVisibility(View.GONE);
                }
            }

        }else if(ticketType == Pkg_Ticket_Type){
            // With no packages nothing is written, so the previous texts stay on screen.
            if (details.getPkgs().size() > 0){
                double pkgPrice = details.getPkgs().get(viewpagerPosition).getDiscountPrice();
                int pkgDays = details.getPkgs().get(viewpagerPosition).getDays();

                ticketPriceAndNum.setText("票价" + pkgPrice + "元，共1张");
                if (selectedBreakfast != null){
                    // Breakfast is charged once per package day, so a 90.0 package of 20 days with
                    // a 2.0 breakfast gives add(90.0, 40.0).
                    totalFee.setText(CommonUtils.add(pkgPrice,selectedBreakfast.getBreakfastPrice() * pkgDays) + "元");
                    isHasBreakfast.setVisibility(View.VISIBLE);
                }else{
                    totalFee.setText(pkgPrice + "元");
                    isHasBreakfast.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Route detail from the last successful detail response; null until one arrives, and
     * getFavoriteData checks for that before toggling.
     */
    private ShuttleBusDetailedEntity.Data.Details details = null;

    /**
     * Share lifecycle callbacks: the wait dialog appears on start, and each ending path dismisses
     * it if still showing and toasts the outcome.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            shareWaitDialog.show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (shareWaitDialog.isShowing()){
                shareWaitDialog.dismiss();
            }
            Log.d("plat","platform"+platform);
            Toast.makeText(Act_ReserveTicket.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (shareWaitDialog.isShowing()){
                shareWaitDialog.dismiss();
            }
            Toast.makeText(Act_ReserveTicket.this, "分享失败", Toast.LENGTH_SHORT).show();
            // The throwable can be null, so its message is logged only when one is present.
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (shareWaitDialog.isShowing()){
                shareWaitDialog.dismiss();
            }
            Toast.makeText(Act_ReserveTicket.this, "您已取消操作", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Order matters here: the static instance is published, the extras are read before initViews
     * because the title depends on isEnterprise, then the detail request is sent and the station
     * picker is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_reserveticket);
        // Publishes this instance through the static field so other code can reach the booking
        // screen.
        reserveTicket_instance = this;

        Bundle bundle = getIntent().getExtras();
        rbId = bundle.getString("rbId");
        isEnterprise = bundle.getInt("isEnterprise");

        initViews();
        // Without a route id no detail is requested, so details stays null and the detail-driven
        // sections stay unfilled.
        if (!TextUtils.isEmpty(rbId)){
            getShuttleBusDetailedData(true);
        }
        initStationOptionPicker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session resume, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        // Returning from a share target can leave the wait dialog up, so it is dismissed here.
        if (shareWaitDialog.isShowing()){
            shareWaitDialog.dismiss();
        }
    }



    /**
     * Posts userId, rbId and isEnterprise to the detail endpoint and stores the answer in details.
     * With isUpdateView true (the first load) every view is filled and stationList is built; with
     * false (after a favorite toggle) only the favorite star and label colour are refreshed.
     * Failures toast the server message and leave details unchanged.
     */
    private void getShuttleBusDetailedData(final boolean isUpdateView){
        HashMap<String ,String> detailedParams = new HashMap<>();
        detailedParams.put("userId",AccountManager.getInstance().getUserId());
        detailedParams.put("rbId",rbId);
        detailedParams.put("isEnterprise",""+isEnterprise);

        HttpRequestManager.postRequest(URLConstant.SHUTTLEBUS_DETAILED, detailedParams, new NetWorkCallBack<ShuttleBusDetailedEntity>(ShuttleBusDetailedEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {
                Toast.makeText(Act_ReserveTicket.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(ShuttleBusDetailedEntity entity) {
                // A response without data changes nothing on screen.
                if (entity.getData() != null) {
                    details = entity.getData().getDetail();
                    if (isUpdateView){
                        updateViews();
                        // Each station becomes a picker entry of id, name and arrival time in
                        // parentheses, e.g. arrival 07:30 gives "(07:30)"; entries are appended to
                        // stationList, not replacing it.
                        for(ShuttleBusDetailedEntity.Data.Details.Stations stations: details.getStations()){
                            stationList.add(new ProvinceBean(stations.getStationId(),stations.getStationName(),"(" + stations.getArriveTime() + ")"));
                        }
                    }else {
                        // After a toggle the fresh detail carries the server's new isFavo, so only
                        // the star and label colour need repainting.
                        if (details.getInfo().getIsFavo() == 1) {
                            collectionImg.setImageResource(R.mipmap.fivestartselected_img);
                            collectionText.setTextColor(getResources().getColor(R.color.myorange));
                        } else {
                            collectionImg.setImageResource(R.mipmap.fivestart_noselected_img);
                            collectionText.setTextColor(getResources().getColor(R.color.textgray));
                        }
                    }
                }
            }
        });
    }

    /**
     * Fills the header, favorite state and station rows from details, which must be non-null. The
     * enterprise branch shows the station list and hides pricing, payment and the custom bus
     * section; otherwise the route line toggle, prices, tabs, date grid, package pages and
     * breakfast option are set up.
     */
    private void updateViews(){
        busNo.setText(details.getInfo().getBusnumName());
        startTime.setText(details.getInfo().getStartTime()+"发车");
        startStationName.setText(details.getInfo().getStartStationName());
        endStationName.setText(details.getInfo().getEndStationName());

        if (details.getInfo().getIsFavo() == 1){
            collectionImg.setImageResource(R.mipmap.fivestartselected_img);
            collectionText.setTextColor(getResources().getColor(R.color.myorange));
        }else{
            collectionImg.setImageResource(R.mipmap.fivestart_noselected_img);
            collectionText.setTextColor(getResources().getColor(R.color.textgray));
        }

        List<ShuttleBusDetailedEntity.Data.Details.Stations> stationsList = details.getStations();
        // An empty station list leaves the adapter's previous rows in place.
        if (stationsList.size() > 0){
            lineAdapter.clearData();
            lineAdapter.addItems(stationsList);
        }

        if (isEnterprise == 1){
            lineListbg.setVisibility(View.VISIBLE);
            seeLinebtn.setVisibility(View.GONE);
            personalBusBg.setVisibility(View.GONE);
            payViewBg.setVisibility(View.GONE);
            ticketPrice.setVisibility(View.GONE);
            originalTicketPrice.setVisibility(View.GONE);
        }else {
            lineListbg.setVisibility(View.GONE);
            seeLinebtn.setVisibility(View.VISIBLE);
            personalBusBg.setVisibility(View.VISIBLE);
            payViewBg.setVisibility(View.VISIBLE);
            ticketPrice.setVisibility(View.VISIBLE);

            ticketPrice.setText(details.getInfo().getTicketPrice() + "元");
            // The struck-through original price is shown only when it is positive; otherwise it is
            // cleared and hidden.
            if (details.getInfo().getOriginalTicketPrice() > 0) {
                originalTicketPrice.setText(details.getInfo().getOriginalTicketPrice() + "元");
                originalTicketPrice.setVisibility(View.VISIBLE);
            } else {
                originalTicketPrice.setText("");
                originalTicketPrice.setVisibility(View.GONE);
            }

            // Without packages the tab bar is hidden, so ticketType stays on day tickets.
            if (details.getPkgs().size()>0){
                tabLayout.setVisibility(View.VISIBLE);
            }else{
                tabLayout.setVisibility(View.GONE);
            }

            // setDayTicketDate reads the list's first and last entries, so it is called only with
            // a non-empty list.
            if (details.getDays().size()>0){
                setDayTicketDate(details.getDays());
            }

            // One card per package in getPkgs() order, so pager position i matches package i
            // wherever viewpagerPosition indexes the list.
            List<View> viewList = new ArrayList<>();
            for(int i = 0;i < details.getPkgs().size();i ++){
                viewList.add(pkgInfoShowView(details.getPkgs().get(i)));
            }
            MyPagerAdapter myPagerAdapter = new MyPagerAdapter(viewList);
            viewPager.setAdapter(myPagerAdapter);

            // With no breakfasts the button never gets a listener, so tapping it does nothing.
            if (details.getBreakfasts().size() > 0){
                breakfastbtn.setOnClickListener(this);
                breakfastText.setText("可选");
            }else{
                breakfastText.setText("暂不提供早餐");
            }

        }

    }

    /**
     * Widens the bookable dates to whole weeks for the grid: it takes the week start of the first
     * date and the week end of the last date, parses both as "yyyy-MM-dd" timestamps, and lists
     * every day between them. The adapter receives that full range together with today and the
     * bookable list; the first and last entries are treated as the earliest and latest dates.
     */
    private void setDayTicketDate(List<String> stringList){
        String currentDate = CommonUtils.getCurrentDate();
        String weekFirst = CommonUtils.getWeekFirst(stringList.get(0));
        String weekLast = CommonUtils.getWeekLast(stringList.get(stringList.size()-1));
        List<String> allDateList = CommonUtils.betweenDays(CommonUtils.date2TimeStamp(weekFirst,"yyyy-MM-dd"),CommonUtils.date2TimeStamp(weekLast,"yyyy-MM-dd"));
        adapter.setPositionEntities(allDateList,currentDate,stringList);
    }

    /**
     * Inflates one package card without a parent. Package type 1, 2 and 3 label it as a week,
     * month or quarter ticket, any other type as "未知"; the struck-through list price is hidden
     * when it equals the discount price.
     */
    private View pkgInfoShowView(ShuttleBusDetailedEntity.Data.Details.PkgTickets pkgTickets){
        View pkgShowView = LayoutInflater.from(Act_ReserveTicket.this).inflate(R.layout.adapter_pkgticket_viewpage,null);
        TextView pkgName = (TextView) pkgShowView.findViewById(R.id.adapter_pkgticket_pkgName);
        TextView priceMoney = (TextView) pkgShowView.findViewById(R.id.adapter_pkgticket_Price);
        priceMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        TextView discountPrice = (TextView) pkgShowView.findViewById(R.id.adapter_pkgticket_discountPrice);
        TextView dateInfo = (TextView) pkgShowView.findViewById(R.id.adapter_pkgticket_dateinfo);

        switch (pkgTickets.getPackageType()){
            case 1:
                pkgName.setText("周票");
                break;
            case 2:
                pkgName.setText("月票");
                break;
            case 3:
                pkgName.setText("季票");
                break;
            default:
                pkgName.setText("未知");
        }
        priceMoney.setText(pkgTickets.getPrice() + "元");
        // When price and discount price are equal the card shows the discount price alone.
        if (pkgTickets.getPrice() == pkgTickets.getDiscountPrice()){
            priceMoney.setVisibility(View.GONE);
        }else{
            priceMoney.setVisibility(View.VISIBLE);
        }

        discountPrice.setText(pkgTickets.getDiscountPrice()+"元");
        dateInfo.setText(pkgTickets.getRemark());

        return pkgShowView;
    }

    /**
     * Toggles the favorite on the server: isFav is sent as the opposite of the current isFavo (1
     * sends "0", anything else sends "1"), with type "2" for enterprise routes and "1" otherwise.
     * Success re-fetches the detail with isUpdateView false, so the star reflects the server's
     * state instead of being flipped locally.
     */
    private void getFavoriteData(){
        // Until the detail request has answered (or when it failed) there is no state to toggle.
        if (details == null){
            return;
        }
        HashMap<String ,String> favParams = new HashMap<>();
        favParams.put("userId",AccountManager.getInstance().getUserId());
        favParams.put("rbId",rbId);

        if (isEnterprise == 1){
            favParams.put("type","2");
        }else{
            favParams.put("type","1");
        }

        if (details.getInfo().getIsFavo() == 1){
            favParams.put("isFav","0");
        }else{//当前没有选中
            favParams.put("isFav","1");
        }

        HttpRequestManager.postRequest(URLConstant.FAVORITE_BUS, favParams, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {
                Toast.makeText(Act_ReserveTicket.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                getShuttleBusDetailedData(false);
            }
        });
    }

    /**
     * The breakfast list answers request 401 with result 402 and the seat list answers 403 with
     * 404; onActivityResult acts only on these exact pairs.
     */
    public static final int BREAKFAST_REQUEST_CODE = 401;
    public static final int BREAKFAST_RESULT_CODE = 402;
    public static final int SEAT_REQUEST_CODE = 403;
    public static final int SEAT_RESULT_CODE = 404;

    /**
     * Set in onCreate to the most recently created booking screen.
     */
    public static Act_ReserveTicket reserveTicket_instance = null;

    /**
     * Results are forwarded to UMShareAPI first so the share library can finish its own flows,
     * then breakfast and seat results are handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(Act_ReserveTicket.this).onActivityResult(requestCode, resultCode, data);

        if (requestCode == BREAKFAST_REQUEST_CODE && resultCode == BREAKFAST_RESULT_CODE){
            // The breakfast screen may return none, which clears the choice and resets the label
            // to "可选"; prices are recomputed either way.
            selectedBreakfast = (ShuttleBusDetailedEntity.Data.Details.Breakfasts) data.getParcelableExtra("alreadlySelectedBreakfast");
            if (selectedBreakfast != null){
                breakfastText.setText(selectedBreakfast.getBreakfastName());
            }else{
                breakfastText.setText("可选");
            }
            updatePrice();
        }

        if (requestCode == SEAT_REQUEST_CODE && resultCode == SEAT_RESULT_CODE){
            // seatId falls back to 0 when the extra is missing, and an empty seat name labels the
            // seat as "随机".
            seatId = data.getIntExtra("seatId",0);
            seatName = data.getStringExtra("seatName");
            if (!TextUtils.isEmpty(seatName)){
                seatText.setText(seatName);
            }else{
                seatText.setText("随机");
            }
        }

    }

    /**
     * Opens the share dialog; the chosen platform comes back through onShareClick.
     */
    public void onTitleRightimgClick(View view) {
        shareMoreDialog.show();
    }

    /**
     * Closes the booking screen.
     */
    public void onTitleimgViewClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for every button registered with this activity; the breakfast button
        // only reaches here once updateViews has found breakfasts.
        switch (v.getId()){
            case R.id.reserveticket_Collectionbtn://收藏/取消收藏
                // Favoriting needs a logged-in user; otherwise the login screen is opened through
                // JumpActControl.
                if (JumpActControl.checkLoginStatus(this)){
                    getFavoriteData();
                }else{
                    JumpActControl.jumpActivity(Act_ReserveTicket.this,"LoginActivityByMainActivity",null);
                }
                break;
            case R.id.reserveticket_SeeLinebtn://查看线路
                // Toggles the station list and flips the arrow image; with no detail or no
                // stations a toast is shown instead.
                if (details != null && details.getStations().size() > 0) {
                    if (lineListbg.isShown()){
                        lineListbg.setVisibility(View.GONE);
                        seeLineImg.setImageResource(R.mipmap.pull_down_img);
                    }else{
                        lineListbg.setVisibility(View.VISIBLE);
                        seeLineImg.setImageResource(R.mipmap.pull_up_img);
                    }
                }else{
                    Toast.makeText(Act_ReserveTicket.this,"暂无站点信息",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.reserveticket_upStationbtn://上车点选择
                // The flag is set before the picker opens so its select callback fills the
                // boarding side.
                stationFlag = 0;
                // At least two stations are required, because the boarding list drops the last
                // station and the alighting list drops the first.
                if (stationList.size() > 1) {
                    pvOptions_Station.setPicker(getUpStationList());
                    pvOptions_Station.show();
                }else{
                    Toast.makeText(Act_ReserveTicket.this,"暂无站点信息",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.reserveticket_downStationbtn://下车点选择
                stationFlag = 1;
                if (stationList.size() > 1) {
                    pvOptions_Station.setPicker(getDownStationList());
                    pvOptions_Station.show();
                }else{
                    Toast.makeText(Act_ReserveTicket.this,"暂无站点信息",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.reserveticket_seatbtn://座位选择
                // Day tickets need at least one date before seat selection and send the chosen
                // dates; package tickets send the current package id instead. The current seat is
                // passed either way so the seat screen can show it.
                if (ticketType == Day_Ticket_Type){
                    if (adapter.getSelectedDate().size() > 0) {
                        Bundle seatbundle = new Bundle();
                        seatbundle.putString("rbId", rbId);
                        seatbundle.putStringArrayList("payDateList", adapter.getSelectedDate());
                        seatbundle.putInt("ticketType", Day_Ticket_Type);
                        seatbundle.putInt("seatId", seatId);
                        seatbundle.putString("seatName", seatName);
                        Intent seatIntent = new Intent(Act_ReserveTicket.this, Act_SeatList.class);
                        seatIntent.putExtras(seatbundle);
                        startActivityForResult(seatIntent, SEAT_REQUEST_CODE);
                    } else {
                        Toast.makeText(Act_ReserveTicket.this, "请选择购票日期", Toast.LENGTH_SHORT).show();
                    }
                }else if (ticketType == Pkg_Ticket_Type){
                    Bundle seatpkgBundle = new Bundle();
                    seatpkgBundle.putString("rbId",rbId);
                    seatpkgBundle.putInt("ticketType",Pkg_Ticket_Type);
                    seatpkgBundle.putInt("seatId",seatId);
                    seatpkgBundle.putString("seatName",seatName);
                    seatpkgBundle.putLong("pkgId",details.getPkgs().get(viewpagerPosition).getPackageId());
                    Intent seatpkgIntent = new Intent(Act_ReserveTicket.this, Act_SeatList.class);
                    seatpkgIntent.putExtras(seatpkgBundle);
                    startActivityForResult(seatpkgIntent, SEAT_REQUEST_CODE);
                }
                break;
            case R.id.reserveticket_breakfastbtn://早餐选择
                // Passes the current breakfast if any plus the full list; the choice returns
                // through BREAKFAST_REQUEST_CODE.
                Intent bfIntent = new Intent(Act_ReserveTicket.this,Act_BreakfastList.class);
                if (selectedBreakfast != null){
                    bfIntent.putExtra("selectedBreakfast",selectedBreakfast);
                }
                bfIntent.putParcelableArrayListExtra("breakfastList",details.getBreakfasts());
                startActivityForResult(bfIntent,BREAKFAST_REQUEST_CODE);
                break;
            case R.id.reserveticket_ticket_paybtn://去支付
                if (JumpActControl.checkLoginStatus(this)){
                    // An existing unpaid order is checked for first; a new order is placed only
                    // when the server reports none.
                    checkNoPay(rbId,isEnterprise);
                }else{
                    JumpActControl.jumpActivity(Act_ReserveTicket.this,"LoginActivityByMainActivity",null);
                }
                break;
        }
    }

    /**
     * Boarding options from stationList: with no alighting station, every station but the last;
     * otherwise the stations before the chosen alighting station. With stations A, B, C, D and
     * alighting C the result is A, B.
     */
    private List<ProvinceBean> getUpStationList(){
        List<ProvinceBean> upStationList = new ArrayList<>();
        if (downStationId == -1){
            for(int i = 0;i< stationList.size() - 1;i ++){
                upStationList.add(stationList.get(i));
            }
        }else{
            // The flag flips to false on reaching downStationId, so that station and all later
            // ones are left out; an id missing from the list keeps every station.
            boolean isNoAdd = true;
            for(int i = 0;i<stationList.size();i ++){
                if (downStationId == stationList.get(i).getId()){
                    isNoAdd = false;
                }
                if (isNoAdd){
                    upStationList.add(stationList.get(i));
                }
            }
        }

        return upStationList;
    }

    /**
     * Alighting options, the mirror of getUpStationList: with no boarding station, every station
     * but the first; otherwise the stations after the chosen boarding station. With A, B, C, D and
     * boarding B the result is C, D.
     */
    private List<ProvinceBean> getDownStationList(){
        List<ProvinceBean> downStationList = new ArrayList<>();
        if (upStationId == -1){
            for(int i = 1;i < stationList.size();i ++){
                downStationList.add(stationList.get(i));
            }
        }else{
            // The flag flips after the add check, so the boarding station itself is excluded; an
            // id missing from the list yields an empty list.
            boolean isNoAdd= false;
            for(int i = 0;i < stationList.size();i ++){
                if (isNoAdd){
                    downStationList.add(stationList.get(i));
                }
                if (upStationId == stationList.get(i).getId()){
                    isNoAdd = true;
                }
            }
        }

        return downStationList;
    }


    /**
     * Posts the order with user, both station ids, seat, route and optional breakfast; day tickets
     * add ticketDates joined by CommonUtils.appendStr, packages add the current page's packageId.
     * Success opens the payment screen with the returned order id as a string; a response without
     * data does nothing.
     */
    private void getOrderData(){
        HashMap<String,String> orderParams = new HashMap<>();
        orderParams.put("userId",AccountManager.getInstance().getUserId());
        orderParams.put("upStationId",""+upStationId);
        orderParams.put("downStationId",""+downStationId);
        orderParams.put("postionId",""+seatId);
        orderParams.put("rbId",rbId);
        if (selectedBreakfast != null){
            orderParams.put("breakfastId",""+selectedBreakfast.getBreakfastId());
        }

        if (ticketType == Day_Ticket_Type){
            // "1" and "2" mirror Day_Ticket_Type and Pkg_Ticket_Type.
            orderParams.put("ticketType","1");
            orderParams.put("ticketDates", CommonUtils.appendStr(adapter.getSelectedDate()));
        }else if(ticketType == Pkg_Ticket_Type){
            orderParams.put("ticketType","2");
            orderParams.put("packageId",""+details.getPkgs().get(viewpagerPosition).getPackageId());
        }

        HttpRequestManager.postRequest(URLConstant.SHUTTLEBUS_PLACE_AN_ORDER, orderParams, new NetWorkCallBack<PlaceAnOrderEntity>(PlaceAnOrderEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {
                Toast.makeText(Act_ReserveTicket.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(PlaceAnOrderEntity entity) {
                if (entity.getData() != null) {
                    Intent orderIntent = new Intent(Act_ReserveTicket.this,Act_ShuttleBus_PayTicket.class);
                    orderIntent.putExtra("orderId",""+entity.getData().getOrderId());
                    startActivity(orderIntent);
                }
            }
        });

    }

    /**
     * Asks the server for an unpaid order on this route with busType "1" and busId set to the
     * route id.
     */
    private void checkNoPay(String rbId,int isEnterprise){
        HashMap<String ,String> checkParams = new HashMap<>();
        checkParams.put("userId",AccountManager.getInstance().getUserId());
        checkParams.put("busType","1");
        checkParams.put("busId",rbId);
        HttpRequestManager.postRequest(URLConstant.CHECK_NO_PAY, checkParams, new NetWorkCallBack<PlaceAnOrderEntity>(PlaceAnOrderEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {
                Toast.makeText(Act_ReserveTicket.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(PlaceAnOrderEntity entity) {
                // No data means no unpaid order, so submitPay validates the choices and orders;
                // otherwise the user must deal with the pending order first.
                if (entity.getData() == null) {
                    submitPay();
                }else{
                    goPayOrderShow(""+entity.getData().getOrderId());
                }
            }
        });
    }

    //取消订单
    private void cancleOrder(String orderId){
        // Cancels the pending order and toasts the server's message on success; the new order is
        // not retried, so the user taps pay again.
        HashMap<String ,String> cancleParams = new HashMap<>();
        cancleParams.put("userId",AccountManager.getInstance().getUserId());
        cancleParams.put("orderId",orderId);

        HttpRequestManager.postRequest(URLConstant.SHUTTLEBUS_ORDER_CANCLE, cancleParams, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {
                Toast.makeText(Act_ReserveTicket.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                Toast.makeText(Act_ReserveTicket.this, entity.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a non-cancelable dialog, so back cannot dismiss it: one button opens payment for the
     * existing order, the other cancels it.
     */
    private void goPayOrderShow(final String orderId){
        AlertDialog.Builder cancleBuilder=new AlertDialog.Builder(Act_ReserveTicket.this).setCancelable(false)
                .setTitle("提示") .setMessage("您还有未支付订单")
                .setPositiveButton("去支付",new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent orderIntent = new Intent(Act_ReserveTicket.this,Act_ShuttleBus_PayTicket.class);
                        orderIntent.putExtra("orderId",orderId);
                        startActivity(orderIntent);
                    }
                })
                .setNegativeButton("取消订单",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancleOrder(orderId);
                    }
                });
        cancleBuilder.create().show();
    }

    /**
     * Validates before ordering: day tickets need dates plus both stations, packages need both
     * stations. Only the first missing item is toasted, checked in the order dates, boarding,
     * alighting.
     */
    private void submitPay(){
        if (ticketType == Day_Ticket_Type){
            if (adapter.getSelectedDate().size() > 0 && upStationId != -1 && downStationId != -1) {
                getOrderData();
            } else {
                if (adapter.getSelectedDate().size() <= 0){
                    Toast.makeText(Act_ReserveTicket.this,"请选择购票日期",Toast.LENGTH_SHORT).show();
                }else if(upStationId == -1){
                    Toast.makeText(Act_ReserveTicket.this,"请选择上车站点",Toast.LENGTH_SHORT).show();
                }else if(downStationId == -1){
                    Toast.makeText(Act_ReserveTicket.this,"请选择下车站点",Toast.LENGTH_SHORT).show();
                }
            }
        }else if(ticketType == Pkg_Ticket_Type){
            if (upStationId != -1 && downStationId != -1) {
                getOrderData();
            } else {
                if(upStationId == -1){
                    Toast.makeText(Act_ReserveTicket.this,"请选择上车站点",Toast.LENGTH_SHORT).show();
                }else if(downStationId == -1){
                    Toast.makeText(Act_ReserveTicket.this,"请选择下车站点",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Built once; the selected index is read against the list currently set on the picker, so it
     * must match the list given to setPicker just before show.
     */
    private void initStationOptionPicker() {//条件选择器初始化
        //条件选择器
        pvOptions_Station = new OptionsPickerView.Builder(Act_ReserveTicket.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                List<ProvinceBean> provinceBeanList = pvOptions_Station.getPicker();
                // options1 indexes that list; stationFlag decides whether the boarding or
                // alighting label and id are set.
                if (stationFlag == 0){//上车站点
                    upStationText.setText(provinceBeanList.get(options1).getName());
                    upStationId = provinceBeanList.get(options1).getId();
                }else if(stationFlag == 1){//下车站点
                    downStationText.setText(provinceBeanList.get(options1).getName());
                    downStationId = provinceBeanList.get(options1).getId();
                }
            }
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setSubCalSize(18)//确定和取消文字大小
                .setLineSpacingMultiplier(1.8f)
                .setDividerColor(getResources().getColor(R.color.themefengegray))
                .setTextColorCenter(0xFF000000)//设置选中项文字颜色
                .setContentTextSize(20)//滚轮文字大小
                .setSelectOptions(0,0,0)  //设置默认选中项
                .isDialog(false)//是否弹出到Dialog中
                .build();
    }

    /**
     * Share base URL; shareMethod appends the route id as the busId query parameter.
     */
    private final String shuttleBusIP = URLConstant.URL_SHUTTLEBUS_LINE_SHARE;
    /**
     * Builds a web share of the route link with a fixed title, description and the thumbnail, and
     * sends it to the given platform; progress and outcome arrive at umShareListener.
     */
    private void shareMethod(SHARE_MEDIA platform){
        UMWeb umWeb = new UMWeb(shuttleBusIP+"?busId="+rbId);
        umWeb.setTitle("畅行班车邀请您的加入");//标题
        umWeb.setThumb(umImage);  //缩略图
        umWeb.setDescription("畅行班车，定义新的出行生活。");//描述

        new ShareAction(Act_ReserveTicket.this)
                .setPlatform(platform)
                .withMedia(umWeb)
                .setCallback(umShareListener)
                .share();
    }

    @Override
    public void onShareClick(ShareDialog.ShareMode shareMode) {
        // Each share mode maps to one SHARE_MEDIA platform; any mode not listed does nothing.
        switch (shareMode){
            case WX:
                shareMethod(SHARE_MEDIA.WEIXIN);
                break;
            case WXCIRCLE:
                shareMethod(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case QQ:
                shareMethod(SHARE_MEDIA.QQ);
                break;
            case QQZone:
                shareMethod(SHARE_MEDIA.QZONE);
                break;
            case WB:
                shareMethod(SHARE_MEDIA.SINA);
                break;
            case SMS://发送短信
                shareMethod(SHARE_MEDIA.SMS);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics session pause, paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }
}

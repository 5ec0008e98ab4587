/*
 * Lets the user create a custom commuter line, or edit or delete an existing one, chosen by the
 * CustomLineFlag extra: 0 for a new line, 1 for editing the MyLineEntity passed as CustomLineData.
 * Pickup and drop-off stations come back from Act_SelectStation through onActivityResult as
 * SearchListEntity objects, and the two times come from HH:mm wheel pickers. flag and myLineEntity
 * must be read before initViews, which uses them to set the title and prefill the fields. submit
 * checks the four shown texts and both station entities, then posts them with the line's sn in
 * edit mode, and closes the screen on success.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.bean.MyLineListEntity;
import com.sysabex.pony.bean.SearchListEntity;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 添加定制路线
 */
public class Act_AddCustomLine extends BaseActivity implements View.OnClickListener{

    private ImageView returnbtn;
    private TextView titlebar;
    private TextView titleright;

    private RelativeLayout startStationbtn;
    private TextView startStationName;

    private RelativeLayout endStationbtn;
    private TextView endStationName;

    private RelativeLayout startTimebtn;
    private TextView startTimeName;

    private RelativeLayout endTimebtn;
    private TextView endTimeName;

    private TextView submitbtn;

    /**
     * 0 means add and 1 means edit; any other value matches neither case, so the title text is
     * never set.
     */
    private int flag = 0;
    /**
     * Set only in edit mode; it supplies the prefilled values and the sn sent on save and on
     * delete.
     */
    private MyLineListEntity.Data.MyLineEntity myLineEntity = null;
    /**
     * The chosen stations; submit refuses to post while either is null. In edit mode both are
     * rebuilt from the saved line, so the user need not pick them again.
     */
    private SearchListEntity upstationEntity = null;
    private SearchListEntity downstationEntity = null;

    private LoadingDialog loadingDialog = null;

    /**
     * Each request code has a matching result code. onActivityResult accepts a station only when
     * both match, so a result returned with any other code, such as a cancel, keeps the previous
     * choice.
     */
    public static int UPSTATION_REQUESTCODE = 0x501; // 上车站点请求
    public static int UPSTATION_RESULTCODE = 0x502; // 上车站点响应

    public static int DOWNSTATION_REQUESTCODE = 0x503; // 下站站点请求
    public static int DOWNSTATION_RESULTCODE = 0x504; // 下车站点响应

    private void initViews(){
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titleright = (TextView) findViewById(R.id.top_title_right);

        loadingDialog = new LoadingDialog(this);

        startStationbtn = (RelativeLayout) findViewById(R.id.addcustomline_startStationbg);
        startStationbtn.setOnClickListener(this);
        startStationName = (TextView) findViewById(R.id.addcustomline_startStationText);


        endStationbtn = (RelativeLayout) findViewById(R.id.addcustomline_endStationbg);
        endStationbtn.setOnClickListener(this);
        endStationName = (TextView) findViewById(R.id.addcustomline_endStationText);

        startTimebtn = (RelativeLayout) findViewById(R.id.addcustomline_startTimebg);
        startTimebtn.setOnClickListener(this);
        startTimeName = (TextView) findViewById(R.id.addcustomline_startTimeText);

        endTimebtn = (RelativeLayout) findViewById(R.id.addcustomline_endTimebg);
        endTimebtn.setOnClickListener(this);
        endTimeName = (TextView) findViewById(R.id.addcustomline_endTimeText);

        submitbtn = (TextView) findViewById(R.id.addcustomline_submitbtn);
        submitbtn.setOnClickListener(this);

        // Edit mode shows the orange delete action at the top right and fills all four fields from
        // the saved line; add mode only sets the title.
        switch (flag){
            case 0:
                titlebar.setText("定制线路");
                break;
            case 1:
                titlebar.setText("编辑线路");
                titleright.setText("删除");
                titleright.setTextColor(getResources().getColor(R.color.myorange));
                titleright.setVisibility(View.VISIBLE);

                if(myLineEntity!=null){
                    startStationName.setText(myLineEntity.getStartAddr());
                    endStationName.setText(myLineEntity.getEndAddr());
                    startTimeName.setText(myLineEntity.getOffSendTime());
                    endTimeName.setText(myLineEntity.getToArriveTime());

                    // Coordinates and address come from the saved line, so an edit that leaves a
                    // station unchanged resends the same values.
                    upstationEntity = new SearchListEntity(myLineEntity.getStartLatitude(),myLineEntity.getStartLongitude(),"",myLineEntity.getStartAddr());
                    downstationEntity = new SearchListEntity(myLineEntity.getEndLatitude(),myLineEntity.getEndLongitude(),"",myLineEntity.getEndAddr());
                }else{
                    // Without line data the fields stay empty, so submit reports the line as
                    // incomplete until every field is chosen again.
                    Toast.makeText(this,"获取线路信息失败，请返回重试。",Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }

    private TimePickerView pvStartTime = null;
    private TimePickerView pvEndTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_add_customline);

        // getInt returns 0 when CustomLineFlag is missing, which selects add mode.
        Bundle bundle = getIntent().getExtras();
        flag = bundle.getInt("CustomLineFlag");
        if(flag == 1){
            myLineEntity = (MyLineListEntity.Data.MyLineEntity) bundle.getSerializable("CustomLineData");
        }

        // initViews must run after flag is read. The pickers are built afterwards and write to the
        // time fields only when a time is chosen.
        initViews();
        initTimePickView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stationData extra carries the SearchListEntity; its poiname is what the field shows
        // and what submit sends.
        if (requestCode == UPSTATION_REQUESTCODE && resultCode == UPSTATION_RESULTCODE) {
            // 上车站点
            upstationEntity = (SearchListEntity) data.getSerializableExtra("stationData");
            if (upstationEntity != null) {
                startStationName.setText(upstationEntity.getPoiname());
            }
        }

        if (requestCode == DOWNSTATION_REQUESTCODE && resultCode == DOWNSTATION_RESULTCODE) {
            // 下车站点
            downstationEntity = (SearchListEntity) data.getSerializableExtra("stationData");
            if (downstationEntity != null) {
                endStationName.setText(downstationEntity.getPoiname());
            }
        }
    }

    public void onTitleViewClick(View v) {
        this.finish();
    }

    /**
     * Posts the delete at once with no confirmation dialog; it depends on myLineEntity, which only
     * edit mode sets.
     */
    public void onTitleRightClick(View v) {
        // 删除定制线路
        removeMyLine();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.addcustomline_startStationbg:
                // 上车站点
                Intent upIntent = new Intent(this,Act_SelectStation.class);
                // flag_station tells Act_SelectStation which station is being chosen, and the
                // request code routes the answer back to the right field.
                upIntent.putExtra("flag_station", Act_SelectStation.FLAG_UPSTATION);
                startActivityForResult(upIntent,UPSTATION_REQUESTCODE);
                break;
            case R.id.addcustomline_endStationbg:
                // 下车站点
                Intent downIntent = new Intent(this,Act_SelectStation.class);
                downIntent.putExtra("flag_station", Act_SelectStation.FLAG_DOWNSTATION);
                startActivityForResult(downIntent,DOWNSTATION_REQUESTCODE);
                break;
            case R.id.addcustomline_startTimebg:
                // 上车时间
                pvStartTime.show();
                break;
            case R.id.addcustomline_endTimebg:
                // 下车时间
                pvEndTime.show();
                break;
            case R.id.addcustomline_submitbtn:
                // 提交
                submit();
                break;

        }
    }

    /**
     * 提交操作
     */
    private void submit(){
        // Two checks run in order. First the four shown texts must be non-empty, otherwise the
        // incomplete-line toast appears. Then both station entities must exist, otherwise the
        // retry toast appears.
        if(!TextUtils.isEmpty(startStationName.getText().toString())
                && !TextUtils.isEmpty(endStationName.getText().toString())
                && !TextUtils.isEmpty(startTimeName.getText().toString())
                && !TextUtils.isEmpty(endTimeName.getText().toString())){
            if(upstationEntity!=null && downstationEntity!=null){
                HashMap<String,String> submitParams = new HashMap<String,String>();
                submitParams.put("userId", AccountManager.getInstance().getUserId());
                // Station names are taken from the entities, not the text views; after a selection
                // both hold the same poiname.
                submitParams.put("startAddr",upstationEntity.getPoiname());// 上车地点名称
                submitParams.put("endAddr",downstationEntity.getPoiname());// 下车地点名称
                submitParams.put("offSendTime",startTimeName.getText().toString()); // 上车时间
                submitParams.put("toArriveTime",endTimeName.getText().toString()); // 下车时间
                // The map holds only strings, so each coordinate is turned into text by
                // concatenation before it is put in.
                submitParams.put("startLongitude",""+upstationEntity.getLongitude());// 上车坐标(经度)，以字符串传递
                submitParams.put("startLatitude",""+upstationEntity.getLatitue());// 上车坐标(纬度)，以字符串传递
                submitParams.put("endLongitude",""+downstationEntity.getLongitude());// 下车坐标(经度)，以字符串传递
                submitParams.put("endLatitude",""+downstationEntity.getLatitue());// 下车坐标(纬度)，以字符串传递
                // Edit mode adds sn to identify the line. The same ADD_CUSTOM_LINE endpoint serves
                // both modes, and the sn entry is the only difference in the request.
                if(flag == 1){
                    submitParams.put("sn",""+myLineEntity.getSn());// 编辑的路线 Id
                }

                // loadingDialog reaches the request through getDialog. On success the screen
                // closes; on failure it stays open and shows the server message so the user can
                // try again.
                HttpRequestManager.postRequest(URLConstant.ADD_CUSTOM_LINE,submitParams,new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int statusCode, String errorcode, String message) {
                        Toast.makeText(Act_AddCustomLine.this,message,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doSuccess(BaseEntity response) {
                        Act_AddCustomLine.this.finish();
                    }
                });
            }else{
                Toast.makeText(this,"获取线路信息失败，请重试。",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,"线路信息不完整。",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * 删除路线
     */
    private void removeMyLine(){
        // Only userId and sn are sent. On success the server's message is toasted and then the
        // screen closes.
        HashMap<String,String> removeParams = new HashMap<String,String>();
        removeParams.put("userId", AccountManager.getInstance().getUserId());
        removeParams.put("sn",""+myLineEntity.getSn());// 删除的路线 Id

        HttpRequestManager.postRequest(URLConstant.REMOVE_MYLINE,removeParams,new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int statusCode, String errorcode, String message) {
                Toast.makeText(Act_AddCustomLine.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(BaseEntity response) {
                Toast.makeText(Act_AddCustomLine.this,response.getErrorMessage(),Toast.LENGTH_SHORT).show();
                Act_AddCustomLine.this.finish();
            }
        });


    }

    /**
     * 时间选择器初始化
     */
    private void initTimePickView(){
        // Both pickers offer hours and minutes only and format the chosen Date as 24-hour HH:mm,
        // so 7:05 in the evening becomes 19:05. That text is what submit sends as offSendTime.
        pvStartTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                startTimeName.setText(format.format(date));
            }
        }).setType(TimePickerView.Type.HOURS_MINS)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(20)
                .setTitleSize(20)
                .setTitleText("请选择上班时间")
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setLineSpacingMultiplier(1.5f)
                .setDividerColor(getResources().getColor(R.color.themefengegray))//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setLabel(null, null, null, "时", "分", null)//默认设置为年月日时分秒
                .isDialog(false)//是否显示为对话框样式
                .build();

        // Set up the same way as the start picker; its result fills the arrival field that submit
        // sends as toArriveTime.
        pvEndTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                endTimeName.setText(format.format(date));
            }
        }).setType(TimePickerView.Type.HOURS_MINS)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(20)
                .setTitleSize(20)
                .setTitleText("请选择下班时间")
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setLineSpacingMultiplier(1.5f)
                .setDividerColor(getResources().getColor(R.color.themefengegray))//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setLabel(null, null, null, "时", "分", null)//默认设置为年月日时分秒
                .isDialog(false)//是否显示为对话框样式
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so Umeng can record time spent on this page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

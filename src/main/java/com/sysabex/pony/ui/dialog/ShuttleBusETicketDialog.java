/*
 * A dialog that shows one shuttle bus electronic ticket and lets the rider check it in. The ticket
 * entity given to the constructor is copied into the views by bindData: route, ticket type label,
 * plate, seat, breakfast, ride date and time, and a QR code built from the ticket id. The check
 * button posts the user id and ticket id to CHECK_TICKET. On success the views switch to the
 * checked state and the optional OnCheckedTicketSucClickListener is called. A LoadingDialog
 * created in initViews is given to the request through getDialog.
 */
package com.sysabex.pony.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.ShuttleBusTicketListEntity;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.CommonUtils;

import java.util.HashMap;

/**
 * @Description:班车电子票
 */
public class ShuttleBusETicketDialog extends Dialog {

    private LinearLayout closebtn;
    private TextView busNo;
    private TextView startTime;
    private TextView startStationName;
    private TextView endStationName;
    private TextView pkgname;
    private TextView rideDays;
    private TextView carcard;
    private TextView seatNum;
    private LinearLayout breakfastbg;
    private TextView breakfastName;
    private TextView rideData;
    private TextView rideTime;
    private TextView upStationName;
    private ImageView qrCodeImg;
    private TextView checkTicketbtn;
    private ImageView checkedTicketImg;
    /**
     * May be null. It is read both when binding and when checking in.
     */
    private ShuttleBusTicketListEntity.Data.ShuttleBusTicketEntity shuttleBusTicketEntity = null;
    /**
     * Created in initViews and handed to the network callback through getDialog.
     */
    private LoadingDialog loadingDialog = null;
    private Context context;

    /**
     * The context is kept for the LoadingDialog, toasts and colour lookups.
     */
    public ShuttleBusETicketDialog(Context context, ShuttleBusTicketListEntity.Data.ShuttleBusTicketEntity shuttleBusTicketEntity) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.shuttleBusTicketEntity = shuttleBusTicketEntity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_shuttlebus_eticket);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Must run before bindData, because bindData writes into the views found there.
        initViews();
        // With a null ticket the layout shows its defaults, and the check button sends nothing.
        if (shuttleBusTicketEntity != null) {
            bindData();
        }
    }

    private void initViews() {
        closebtn = (LinearLayout) findViewById(R.id.dialog_shuttlebus_eticket_closebtn);
        busNo = (TextView) findViewById(R.id.dialog_shuttlebus_eticket_busNo);
        startTime = (TextView) findViewById(R.id.dialog_shuttlebus_eticket_startTime);
        startStationName = (TextView) findViewById(R.id.dialog_shuttlebus_eticket_startStation);
        endStationName = (TextView) findViewById(R.id.dialog_shuttlebus_eticket_endStation);
        pkgname = (TextView) findViewById(R.id.dialog_shuttlebus_eticket_pkgname);
        carcard = (TextView) findViewById(R.id.dialog_shuttlebus_eticket_carCard);
        seatNum = (TextView) findViewById(R.id.dialog_shuttlebus_eticket_seatNum);
        rideData = (TextView) findViewById(R.id.dialog_shuttlebus_eticket_rideDate);
        rideDays = (TextView) findViewById(R.id.dialog_shuttlebus_eticket_days);
        rideTime = (TextView) findViewById(R.id.dialog_shuttlebus_eticket_rideTime);
        upStationName = (TextView) findViewById(R.id.dialog_shuttlebus_eticket_upStationName);
        breakfastbg = (LinearLayout) findViewById(R.id.dialog_shuttlebus_eticket_breakfastbg);
        breakfastName = (TextView) findViewById(R.id.dialog_shuttlebus_eticket_breakfastName);
        qrCodeImg = (ImageView) findViewById(R.id.dialog_shuttlebus_eticket_qrCode);
        checkTicketbtn = (TextView) findViewById(R.id.dialog_shuttlebus_eticket_checkTicketbtn);
        checkedTicketImg = (ImageView) findViewById(R.id.dialog_shuttlebus_eticket_checkTicketImg);
        // A new LoadingDialog is built each time onCreate runs.
        loadingDialog = new LoadingDialog(context);
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        checkTicketbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkTicket();
            }
        });
    }

    /**
     * Requires a non-null ticket and views already found by initViews.
     */
    private void bindData() {
        busNo.setText(shuttleBusTicketEntity.getBusnumName());
        startTime.setText(shuttleBusTicketEntity.getStartTime() + "发车");
        startStationName.setText(shuttleBusTicketEntity.getStartStationName());
        endStationName.setText(shuttleBusTicketEntity.getEndStationName());
        // Types 1, 2 and 3 show the labels 周票, 月票 and 季票 with the day count from pkgNum. For
        // example, type 2 with pkgNum 22 shows 月票 and "(22个工作日)". Type 0 and any other value hide
        // both views.
        switch (shuttleBusTicketEntity.getTicketType()) {
            case 0:
                pkgname.setVisibility(View.GONE);
                rideDays.setVisibility(View.GONE);
                break;
            case 1:
                pkgname.setVisibility(View.VISIBLE);
                pkgname.setText("周票");
                rideDays.setVisibility(View.VISIBLE);
                rideDays.setText("(" + shuttleBusTicketEntity.getPkgNum() + "个工作日)");
                break;
            case 2:
                pkgname.setVisibility(View.VISIBLE);
                pkgname.setText("月票");
                rideDays.setVisibility(View.VISIBLE);
                rideDays.setText("(" + shuttleBusTicketEntity.getPkgNum() + "个工作日)");
                break;
            case 3:
                pkgname.setVisibility(View.VISIBLE);
                pkgname.setText("季票");
                rideDays.setVisibility(View.VISIBLE);
                rideDays.setText("(" + shuttleBusTicketEntity.getPkgNum() + "个工作日)");
                break;
            default:
                pkgname.setVisibility(View.GONE);
                rideDays.setVisibility(View.GONE);
                break;
        }
        // isEmpty is true for both null and "", so either one shows the 分配中 placeholder instead of
        // a plate.
        if (!TextUtils.isEmpty(shuttleBusTicketEntity.getLpn())) {
            carcard.setText(shuttleBusTicketEntity.getLpn());
        } else {
            carcard.setText("分配中");
        }
        seatNum.setText(shuttleBusTicketEntity.getSeatNum());
        // The breakfast row appears only when the flag is exactly 1.
        if (shuttleBusTicketEntity.getBuyBreakfast() == 1) {
            breakfastbg.setVisibility(View.VISIBLE);
            breakfastName.setText(shuttleBusTicketEntity.getBreakfastName());
        } else {
            breakfastbg.setVisibility(View.GONE);
        }
        rideData.setText(shuttleBusTicketEntity.getTicketDate());
        rideTime.setText(shuttleBusTicketEntity.getUpArriveTime() + " 乘车");
        upStationName.setText(shuttleBusTicketEntity.getUpStationName());
        // The QR image encodes the ticket id's string form at 400 by 400. Without an id, the image
        // view keeps its layout default.
        if (shuttleBusTicketEntity.getTicketId() != null) {
            qrCodeImg.setImageBitmap(CommonUtils.createImage(shuttleBusTicketEntity.getTicketId().toString(), 400, 400,null));
        }
        //未检票
        if (shuttleBusTicketEntity.getCheckTicket() == 0) {
            rideTime.setTextColor(context.getResources().getColor(R.color.myorange));
            checkTicketbtn.setVisibility(View.VISIBLE);
            checkedTicketImg.setVisibility(View.GONE);
            //已检票
        } else if (shuttleBusTicketEntity.getCheckTicket() == 1) {
            rideTime.setTextColor(context.getResources().getColor(R.color.textgray));
            checkTicketbtn.setVisibility(View.GONE);
            checkedTicketImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the user id and ticket id for check-in; without a ticket or its id nothing is sent
     * and no feedback is shown.
     */
    private void checkTicket() {
        if(shuttleBusTicketEntity != null && shuttleBusTicketEntity.getTicketId()!=null) {
            HashMap<String, String> checkParams = new HashMap<String, String>();
            checkParams.put("userId", AccountManager.getInstance().getUserId());
            checkParams.put("ticketId", shuttleBusTicketEntity.getTicketId().toString());
            // The request needs no response fields beyond the base entity's message.
            HttpRequestManager.postRequest(URLConstant.CHECK_TICKET, checkParams, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                @Override
                public Dialog getDialog() {
                    return loadingDialog;
                }

                @Override
                public void doFailure(int code, String errorcode, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void doSuccess(BaseEntity entity) {
                    Toast.makeText(context, entity.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    rideTime.setTextColor(context.getResources().getColor(R.color.textgray));
                    checkTicketbtn.setVisibility(View.GONE);
                    checkedTicketImg.setVisibility(View.VISIBLE);
                    if (onCheckedTicketSucClickListener != null) {
                        onCheckedTicketSucClickListener.onCheckedTicketSucClick();
                    }
                }
            });
        }
    }

    /**
     * Optional; when it is null, a successful check-in only updates this dialog's views.
     */
    private OnCheckedTicketSucClickListener onCheckedTicketSucClickListener = null;

    public void setOnCheckedTicketSucClickListener(OnCheckedTicketSucClickListener onCheckedTicketSucClickListener) {
        this.onCheckedTicketSucClickListener = onCheckedTicketSucClickListener;
    }

    public interface OnCheckedTicketSucClickListener {
        void onCheckedTicketSucClick();
    }
}
